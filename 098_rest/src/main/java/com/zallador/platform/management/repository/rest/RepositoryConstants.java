/*
 * Holds string constants for repository request parameters and values; the private constructor
 * prevents instances.
 */
package com.zallador.platform.management.repository.rest;

public final class RepositoryConstants {

    /**
     * This is the default for the artifacts query parameter. MethodCaller.convert checks for the
     * same literal, ignoring case.
     */
    public static final String ALL_VALUE = "ALL";

    public static final String LATEST_VALUE = "LATEST";

    public static final String ALL_TYPES_PARAM = "allTypes";

    public static final String ARTIFACTS_PARAM = "artifacts";

    public static final String PRODUCTS_PARAM = "products";


    private RepositoryConstants() {
        // all static constants
    }

}
