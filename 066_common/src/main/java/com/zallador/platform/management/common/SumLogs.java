/*
 * Defines update-manager log directories and log aliases, with paths built from the install root
 * once at class load.
 */
package com.zallador.platform.management.common;

import java.io.File;

public final class SumLogs {

    private SumLogs() {
        // never to be instantiated
    }

    public static final String SUM_ROOT_DIR = Suite.getSagInstallDir() + File.separatorChar + "SAGUpdateManager";

    /**
     * With root /opt/x on Unix, main logs sit in "/opt/x/SAGUpdateManager/UpdateManager/logs",
     * launcher logs in "/opt/x/SAGUpdateManager/logs", and debug logs in the main logs' "debug"
     * subfolder.
     */
    public static final String SUM_LOG_DIR = SUM_ROOT_DIR + File.separatorChar + "UpdateManager" + File.separatorChar + "logs";
    public static final String SUM_LAUNCHER_LOG_DIR = SUM_ROOT_DIR + File.separatorChar + "logs";
    public static final String SUM_DEBUG_LOG_DIR = SUM_LOG_DIR + File.separatorChar + "debug";
    public static final String SUM_DEBUG_LOG = "debug.log";
    public static final String SUM_LOG_ALIAS_PREFIX = "sum_";
    public static final String SUM_DEBUG_LOG_ALIAS = SUM_LOG_ALIAS_PREFIX + SumLogs.SUM_DEBUG_LOG;
    /**
     * JobDataMappings.getSumDebugLogAccessEntry fills %s with the current correlation id, so id 42
     * gives "sum_debug_42.log".
     */
    public static final String SUM_DEBUG_CORRELATION_LOG_ALIAS_FORMAT = SUM_LOG_ALIAS_PREFIX + "debug_%s.log";
    public static final String SUM_LAUNCHER_LOG = "launcher.log";
    public static final String SUM_LAUNCHER_LOG_ALIAS = SUM_LOG_ALIAS_PREFIX + SumLogs.SUM_LAUNCHER_LOG;

    public static final String SUM_PROVISIONING_LOG_ALIAS = "sum-provisioning.log";

}
