/*
 * Defines installer log file names and their full paths under the install root's install/logs
 * directory.
 */
package com.zallador.platform.management.common;

import java.io.File;

public final class InstallerLogs {
    public static final String INSTALLER_LOG_ALIAS = "installLog.txt";
    public static final String INSTALLER_UNINSTALL_LOG_ALIAS = "uninstallLog.txt";
    public static final String SD_PROVISION_SCRIPT_INSTALL_LOG_ALIAS = "sd-provisioning-from-image.log";
    public static final String SD_PROVISION_LOG_ALIAS = "sd-provisioning.log";

    /**
     * Resolved once at class load from Suite.getSagInstallDir; with root /opt/x on Unix this gives
     * "/opt/x/install/logs/", whose trailing separator lets each alias be appended directly, e.g.
     * "/opt/x/install/logs/installLog.txt".
     */
    private static final String INSTALLER_LOGS_DIR = Suite.getSagInstallDir() + File.separatorChar + "install" + File.separatorChar + "logs" + File.separatorChar;
    public static final String INSTALLER_LOG_FILE_PATH = INSTALLER_LOGS_DIR + INSTALLER_LOG_ALIAS;
    public static final String INSTALLER_UNINSTALL_LOG_FILE_PATH = INSTALLER_LOGS_DIR + INSTALLER_UNINSTALL_LOG_ALIAS;
    public static final String SD_PROVISION_SCRIPT_INSTALL_LOG_FILE_PATH = INSTALLER_LOGS_DIR + SD_PROVISION_SCRIPT_INSTALL_LOG_ALIAS;

    private InstallerLogs() {
        // not to be instantiated
    }
}
