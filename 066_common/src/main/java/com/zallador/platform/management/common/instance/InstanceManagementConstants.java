package com.zallador.platform.management.common.instance;

/**
 * This class gathers constants for instance management.
 * 
 */
public final class InstanceManagementConstants {

    // Parameters
    public static final String FIX_REPOSITORY_ID_PARAM = "fixRepository";

    /**
     * Private constructor: this class only holds constants and is never instantiated.
     */
    private InstanceManagementConstants() {
    }
}
