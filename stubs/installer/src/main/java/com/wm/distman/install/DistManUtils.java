// Stand-in for com.wm.distman.install.DistManUtils of the installer: installer platform codes
// (LNXAMD64, LNXAARCH64, OSX, W64, W32, WNT...).
package com.wm.distman.install;

import java.util.Locale;

public final class DistManUtils {

    private DistManUtils() {
    }

    /** The installer platform code of this machine. */
    public static String pkgString() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toUpperCase(Locale.ROOT);
        if (os.startsWith("windows")) {
            return arch.contains("64") ? "W64" : "W32";
        }
        if (os.startsWith("mac")) {
            return "OSX";
        }
        if (os.startsWith("linux")) {
            return "LNX" + ("X86_64".equals(arch) ? "AMD64" : arch);
        }
        return os.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "");
    }

    /** The platform of an installer component id "name/.../PLATFORM": its last segment. */
    public static String pkgOS(String component) {
        return component == null ? null : component.substring(component.lastIndexOf('/') + 1);
    }

    public static boolean isWindows(String platform) {
        return "W32".equals(platform) || "WNT".equals(platform);
    }

    public static boolean isWindows64(String platform) {
        return "W64".equals(platform);
    }

    public static boolean isUNIX(String platform) {
        return platform != null && !platform.isEmpty() && !isWindows(platform) && !isWindows64(platform);
    }

    public static String getPlatformDescription(String platform) {
        if (platform == null) {
            return "unknown platform";
        }
        if (isWindows(platform)) {
            return "Windows 32-bit (" + platform + ")";
        }
        if (isWindows64(platform)) {
            return "Windows 64-bit (" + platform + ")";
        }
        if (platform.startsWith("LNX")) {
            return "Linux " + platform.substring(3) + " (" + platform + ")";
        }
        if ("OSX".equals(platform)) {
            return "Mac OS X (" + platform + ")";
        }
        return platform;
    }
}
