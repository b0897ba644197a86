package com.zallador.platform.management.common;

/**
 * A collection of Asset Deployment String constants for global usage throughout the Platform Manager feature
 */
public final class AssetDeploymentConstants {
    /**
     * Each option pairs a string default with a data type name. Restarting runtimes defaults to on
     * and rolling back configurations defaults to off.
     */
    public static final String RESTART_RUNTIMES = "restartRuntimes";
    public static final String RESTART_RUNTIMES_DEFAULT_VALUE = "true";

    public static final String RESTART_RUNTIMES_DATA_TYPE = "boolean";
    public static final String ROLLBACK_CONFIGURATIONS = "rollbackConfigurations";

    public static final String ROLLBACK_CONFIGURATIONS_DEFAULT_VALUE = "false";

    public static final String ROLLBACK_CONFIGURATIONS_DATA_TYPE = "boolean";

    private AssetDeploymentConstants() {

    }
}
