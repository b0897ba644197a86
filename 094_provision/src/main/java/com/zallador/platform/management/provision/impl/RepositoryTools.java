/*
 * Treats repository properties as remote when their "location" value starts with "http"; null
 * properties or a missing location count as local.
 */
package com.zallador.platform.management.provision.impl;

import java.util.Properties;

final class RepositoryTools {

    private RepositoryTools() {
    }

    static boolean isRemote(Properties repoProps) {

        if (repoProps == null) {
            return false;
        }

        String path = repoProps.getProperty("location");
        return path != null && path.startsWith("http");
    }
}
