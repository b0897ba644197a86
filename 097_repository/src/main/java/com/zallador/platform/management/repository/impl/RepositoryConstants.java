/*
 * Holds shared message keys and the mirror job timeout setting for the repository implementation.
 */
package com.zallador.platform.management.repository.impl;

public final class RepositoryConstants
{

    public static final String BAD_SCHEME = "SPMREPE0026";

    public static final String WEB_REPO_EX = "SPMREPE0091";

    public static final String ALREADY_PUBLISHED = "SPMREPE0092";

    public static final String NO_PUB_SVC = "SPMREPE0093";

    public static final String BAD_CONTEXT = "SPMREPE0094";

    public static final String NOT_PUB = "SPMREPE0096";

    public static final String WEB_REPO_EX2 = "SPMREPE0097";

    /**
     * Read once, when the class is initialised, from a system property; if the property is unset,
     * it defaults to the string 720.
     */
    public static final String DEFAULT_MIRROR_TIMEOUT = System.getProperty("com.zallador.platform.management.mirror.job.timeout",
                                                                    "720");

    private RepositoryConstants()
    {
    }

}
