/*
 * Holds the shared string keys of the Artifactory repository module: the configuration PID, the
 * repository type, configuration property names, the URL scheme and the component factory name.
 */
package com.zallador.platform.repository.artifactory;

public final class ArtifactoryRepositoryConstants 
{
    public static final String PID = "com.zallador.repository.artifactory.pid";

    public static final String TYPE_ARTIFACTORY = "artifactory";
    public static final String REMOTE_STORE_REPOSITORY = "remoteStoreRepository";
    /**
     * The URL scheme is the type string itself, so public URIs and the stream handler's protocol
     * both use artifactory.
     */
    public static final String URL_SCHEME = TYPE_ARTIFACTORY;

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    public static final String FACTORY_REF = "artifactory.factory";

    private ArtifactoryRepositoryConstants() {}
}
