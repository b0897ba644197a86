package com.zallador.plm.sd.common;

import java.util.Optional;

/**
 * Stand-in for the installer's com.zallador.plm.sd.common.StringUtils: the members the migration
 * administration calls on a product's canonical id "family/release/PRODUCTCODE_VERSION/group/id".
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The n-th (1-based) "/"-separated group of a canonical id, or null when it has fewer groups.
     */
    public static String getGroup(String canonicalId, int n) {
        if (canonicalId == null || n < 1) {
            return null;
        }
        String[] groups = canonicalId.split("/");
        return n <= groups.length ? groups[n - 1] : null;
    }

    /**
     * The version of a build "PRODUCTCODE_VERSION": the text after the last underscore. With
     * strict, a version that is not dot-separated numbers gives none.
     */
    public static Optional<String> getVersionFromBuild(String build, boolean strict) {
        if (build == null) {
            return Optional.empty();
        }
        String version = build.substring(build.lastIndexOf('_') + 1);
        if (version.isEmpty() || (strict && !version.matches("\\d+(\\.\\d+)*"))) {
            return Optional.empty();
        }
        return Optional.of(version);
    }
}
