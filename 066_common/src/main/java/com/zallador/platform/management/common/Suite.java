package com.zallador.platform.management.common;

import java.io.File;
import java.util.Locale;

public final class Suite {

    /**
     * A scheme needs at least two characters, so a drive letter such as "c:" is never stripped.
     */
    private static final String SCHEME_REGEX = "^[a-zA-Z0-9+.\\-]{2,}:(//)?";

    private Suite() {
    }

    /**
     * Return the given URI without a Scheme (i.e. something preceding ':' or '://')
     *
     * For example: <br/>
     *  /some_path => /some_path <br/>
     *  c:\some_path => c:\some_path <br/>
     *  file:/some_file => /some_file <br/>
     *  file:///some_file => /some_file <br/>
     *  file://blahblah => blahblah <br/>
     *  file://c:\some_path => c:\some_path <br/>
     * On Windows a leading '/' of the result is removed as well.
     *
     * @param in = an URI String
     * @return URI String without Scheme
     */
    private static String stripScheme(final String in) {
        if (null == in) {
            return null;
        }
        final String stripped = in.replaceFirst(SCHEME_REGEX, "");
        // Drops the slash left before a drive letter, e.g. "file:/c:/x" becomes "/c:/x" and then
        // "c:/x".
        if (isWindows() && stripped.startsWith(String.valueOf('/'))) {
            return stripped.substring(1);
        }
        return stripped;
    }

    public static boolean isWindows() {
        final String osName = System.getProperty("os.name"); //$NON-NLS-1$
        return osName.toLowerCase(Locale.ENGLISH).contains("windows"); //$NON-NLS-1$
    }

    public static String getSagInstallDir() {
        return stripScheme(System.getProperty("com.zallador.install.root")); //$NON-NLS-1$
    }

    public static String getProfileDir() {
        return stripScheme(System.getProperty("osgi.install.area")); //$NON-NLS-1$
    }

    public static String getProfileDataDir() {
        // If the property is unset, the result is "null" followed by the data suffix, not null.
        return stripScheme(System.getProperty("osgi.install.area")) + File.separatorChar + "data"; //$NON-NLS-1$
    }

    /**
     * Fixed when the class loads, so later changes to the system properties are not seen. The
     * getters read them on each call.
     */
    @Deprecated
    public static final String SAG_INSTALL_DIR = Suite.getSagInstallDir();
    @Deprecated
    public static final String THIS_PROFILE_DIR = Suite.getProfileDir();
    @Deprecated
    public static final String THIS_PROFILE_DATA_DIR = Suite.getProfileDataDir();



}
