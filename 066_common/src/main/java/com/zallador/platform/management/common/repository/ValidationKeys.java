package com.zallador.platform.management.common.repository;

/**
 * This Class provide constants, this constants can be use while
 * validating dependency on different level, like master repository, mirror
 * repository etc.
 *
 */
public final class ValidationKeys
{

    /**
     * Key for the product repository name
     */
    public static final String PROD_REPO_NAME = "productRepositoryName";
    /**
     * Key for the platform codes
     */
    public static final String PLATFORM_CODES = "platformCodes";
    /**
     * Key for the product ids
     */
    public static final String PROD_IDS = "productIds";

   /**
     * Key for the fix ids
     */
    public static final String FIX_IDS = "fixIds";

    //Private Constructor for this class
    private ValidationKeys(){

    }
}
