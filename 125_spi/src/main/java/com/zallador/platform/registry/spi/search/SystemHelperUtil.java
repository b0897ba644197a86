package com.zallador.platform.registry.spi.search;

/**
 * System Helper Utility provides common helper functions
 */
public final class SystemHelperUtil {

    /** OS Type for HP-UX systems. */
    public static final String OS_TYPE_HP_UX = "HP-UX"; //$NON-NLS-1$

    public static final String OS_NAME_PROPERTY = "os.name"; //$NON-NLS-1$

    /**
     * Identifies HP UX systems.
     * 
     * @param osName
     *            operating system name
     * @return result of the check, true if platform is Hewlett Packard Unix system otherwise false
     */
    public static boolean isHewlettPackardUnixSystem(final String osName) {
        // The name is upper-cased before matching, so "hp-ux" or "HP-UX 11" both match as
        // substrings.
        return osName.toUpperCase().indexOf(OS_TYPE_HP_UX) >= 0;
    }
}
