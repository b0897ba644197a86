package com.zallador.platform.management.osgi.tools;

import java.io.File;

/**
 * Provides Platform Instance specific functionality/information
 */
public class PlatformProfile {

    public static final String CONFIG_DIR = "configuration";
    public static final String PROPS_LOADER_DIR = "com.zallador.platform.config.propsloader";

    /**
     * Platform Instance directory
     */
    private File profileDir = null;

    public PlatformProfile(File profileDir) {
        // The directory is neither checked nor created; with null, derived paths become relative.
        this.profileDir = profileDir;
    }

    /**
     * Gives the directory where Platform Instance configuration is stored.
     *
     * @return a File instance pointing to a directory
     */
    public File getConfigurationDir() {
        return new File(this.profileDir, CONFIG_DIR);
    }

    /**
     * Gives the directory where properties loader is typically installed
     *
     * @return a File instance pointing to a directory
     */
    public File getPropsLoaderDir() {
        File configDir = getConfigurationDir();
        // For example, <profileDir>/configuration/com.zallador.platform.config.propsloader.
        return new File(configDir, PROPS_LOADER_DIR);
    }

}
