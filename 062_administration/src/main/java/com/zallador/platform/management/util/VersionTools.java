package com.zallador.platform.management.util;

import java.util.Arrays;

/**
 * Version strings of the installer metadata.
 */
public final class VersionTools {

    private VersionTools() {
    }

    /**
     * The version cut or padded with zeros to the given number of dot-separated parts: "10.5.0.0"
     * with 3 gives "10.5.0", "10.5" gives "10.5.0".
     */
    public static String transformVersion(String version, int parts) {
        String[] given = version.split("\\.");
        String[] result = new String[parts];
        Arrays.fill(result, "0");
        System.arraycopy(given, 0, result, 0, Math.min(parts, given.length));
        return String.join(".", result);
    }
}
