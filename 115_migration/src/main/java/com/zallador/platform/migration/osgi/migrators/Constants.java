package com.zallador.platform.migration.osgi.migrators;

import java.io.File;

/**
 * Constants shared by the platform migration classes.
 */

public class Constants {

    // Repository file names
    public final static String USERS_FILE = "users.txt";
    /**
     * The migrators shown build these file names as literals, so changing a constant here does not
     * change which files they copy.
     */
    public final static String GROUPS_FILE = "groups.txt";
    public final static String ROLES_FILE = "roles.txt";
    
    // Keystore file names
    public final static String KEUSTORE_FILE = "keystore.jks";
    public final static String TRUSTSTORE_FILE = "platform_truststore.jks";

    // Location of the common configuration relative to the installation directory
    public final static String COMMON_CONF_CONFIGURATION_PATH = "common" + File.separator + "conf";
    
    // Repository version and backup constants
    public final static String VERSION_MARKER = "version:";
    public final static String INCOMPATIBLE_REPOSITORY_VERSION = "2.0";
    public final static String BACKUP_EXTENSION = ".original";
    /**
     * This resolves to "users.txt.original", the users file name followed by the backup suffix.
     */
    public final static String USERS_TXT_BACKUP_FILE_PATTERN = USERS_FILE + BACKUP_EXTENSION;
    
}
