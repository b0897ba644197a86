/*
 * Static helpers that read typed values from a configuration map, each working on the trimmed
 * string form of the stored object. Optional readers fall back to a default when the key is absent
 * or blank. The one-argument string reader and the file reader treat absence or blankness as an
 * error and throw ConfigurationException naming the key. The number and enum readers throw the
 * same exception for text they cannot parse.
 */
package com.zallador.platform.bundle.watchdog.internal;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.osgi.service.cm.ConfigurationException;

public class Utils {
    private Utils() {}

    /**
     * The default is passed on as its name, so a missing key comes back as def through valueOf.
     * Case is ignored by upper-casing, so "managed" gives MANAGED. On a bad value, the message
     * lists the constants obtained reflectively through values(), and if that lookup fails the
     * list prints as null.
     */
    public static <T extends Enum<T> > T readEnumFromConfigDictionary(Map<String, ?> config, Class<T> type, String key, T def) throws ConfigurationException {
        String value = readStringFromConfigDictionary(config, key, def.toString());
        try {
            return Enum.valueOf(type, value.toUpperCase());
        } catch (IllegalArgumentException e) {
            String values = null;
            try {
                values = Arrays.toString((Object[]) type.getMethod("values").invoke(null));
            } catch (Exception ignored) {
            }
            throw new ConfigurationException(key, value + " is not one of " + values);
        }
    }

    /**
     * The key is required, and the path is made canonical, so a relative path resolves against the
     * working directory. An IOException is wrapped with the key.
     */
    public static File readFileFromConfigDictionary(Map<String, ?> config, String key) throws ConfigurationException {
        String value = readStringFromConfigDictionary(config, key);
        try {
            return new File(value).getCanonicalFile();
        } catch (IOException e) {
            throw new ConfigurationException(key, "Failed to get canonical path from: " + value, e);
        }
    }

    /**
     * A missing or blank value yields def, while text such as "12a" or a number outside int range
     * throws ConfigurationException.
     */
    public static int readIntFromConfigDictionary(Map<String, ?> config, String key, int def) throws ConfigurationException {
        String value = readStringFromConfigDictionary(config, key, null);
        if (value == null) {
            return def;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ConfigurationException(key, "Failed to parse an integer number from: " + value, e);
        }
    }

    public static long readLongFromConfigDictionary(Map<String, ?> config, String key, long def) throws ConfigurationException {
        String value = readStringFromConfigDictionary(config, key, null);
        if (value == null) {
            return def;
        }

        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ConfigurationException(key, "Failed to parse long number from: " + value, e);
        }
    }

    /**
     * This reader never throws: any text other than "true" in any case reads as false, and only a
     * missing or blank value gives def.
     */
    public static boolean readBooleanFromConfigDictionary(Map<String, ?> config, String key, boolean def) {
        String value = readStringFromConfigDictionary(config, key, null);
        return value != null ? Boolean.parseBoolean(value) : def;
    }

    /**
     * Whitespace-only text counts as empty and throws here, whereas the overload below returns its
     * default.
     */
    public static String readStringFromConfigDictionary(Map<String, ?> config, String key) throws ConfigurationException {
        Object raw = config.get(key);
        if (raw == null) {
            throw new ConfigurationException(key, "Required property missing");
        }

        // toString lets non-string values such as an Integer be read as text.
        String text = raw.toString().trim();
        if (text.isEmpty()) {
            throw new ConfigurationException(key, "Required property is empty");
        }
        return text;
    }

    public static String readStringFromConfigDictionary(Map<String, ?> config, String key, String def) {
        Object raw = config.get(key);
        if (raw == null) {
            return def;
        }

        String text = raw.toString().trim();
        return text.isEmpty() ? def : text;
    }
}
