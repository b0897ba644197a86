package com.zallador.platform.management.common.asset.repository;

/**
 * Enum of types of asset repositories.
 *
 */
public enum AssetRepositoryType {

    /**
     * Reordering or inserting constants changes the ordinal of every constant after them.
     */
    GIT,

    FLATFILE,

    NEXUS
}
