/*
 * Maps DSL version strings such as "1.1" or "1.2.0" onto the enum's constants and orders constants
 * by number. parse builds a constant name from the major, minor and micro digits, and the
 * comparisons read each constant's three-digit suffix as an integer.
 */
package com.zallador.platform.management.template.composite.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains supported Template DSL versions.
 * 
 */
public enum DslVersion {
    V100, V110, V120;

    public static DslVersion getDefault() {
        return V100;
    }

    public static DslVersion parse(String s) {
        // Minor and micro are optional and default to "0", so "1" and "1.0.0" both give V100.
        // "1.3" gives V130, which has no constant and is reported as unsupported.
        Pattern versionPattern = Pattern.compile("(?<major>\\d+)(\\.(?<minor>\\d+))?(\\.(?<micro>\\d+))?");
        Matcher versionMatcher = versionPattern.matcher(s);
        if (versionMatcher.matches()) {
            String major = versionMatcher.group("major");
            String minor = versionMatcher.group("minor");
            if (null == minor) {
                minor = "0";
            }
            String micro = versionMatcher.group("micro");
            if (micro == null) {
                micro = "0";
            }
            try {
                return DslVersion.valueOf(String.format("V%s%s%s", major, minor, micro));
            } catch (IllegalArgumentException iae) {
                throw new IllegalArgumentException("Unsupported version: " + s, iae);
            }
        }
        throw new IllegalArgumentException("Bad version format: " + s);
    }

    public boolean greaterThan(DslVersion other) {
        return this.toInt() > other.toInt();
    }

    public boolean lessThan(DslVersion other) {
        return this.toInt() < other.toInt();
    }

    private int toInt() {
        String versionStr = this.name();
        if (versionStr.matches(INTERNAL_VERSION_PATTERN)) {
            // Removes every non-digit, so V120 becomes 120 and V110 becomes 110;
            // V120.greaterThan(V110) is therefore true.
            String versionNumberStr = versionStr.replaceAll("\\D*", "");
            return Integer.parseInt(versionNumberStr);
        }
        // All three current constants match the V-plus-three-digits pattern, so this is reached
        // only for a constant named in another shape.
        throw new IllegalArgumentException("Non-version enum entries cannot be compared! " + versionStr);
    }

    private static final String INTERNAL_VERSION_PATTERN = "V\\d{3}";
}
