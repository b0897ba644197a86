/*
 * Immutable option that names a repository and says whether the latest available version should be
 * used. Products, fixes and patches all share it: the Types value passed in decides which one it
 * is, and getType reports that value back instead of a fixed constant. The static factories fix
 * the type, and the one-argument forms pass false for useLatestVersion.
 */
package com.zallador.platform.management.common.template;

/**
 * Option indicating inventory information is saved in template.
 */
public class InventoryOption implements Option {

    private final String repositoryId;
    private final boolean useLatestVersion;
    /**
     * Supplied by the caller, because the public constructor accepts any Types value, including
     * non-inventory ones such as CONFIGURATION.
     */
    private final Types type;

    /**
     * @param repositoryId     repository to use
     * @param useLatestVersion whether to use the latest available version.
     * @param type             type of the inventory
     */
    public InventoryOption(String repositoryId, boolean useLatestVersion, Types type) {
        this.repositoryId = repositoryId;
        this.useLatestVersion = useLatestVersion;
        this.type = type;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public boolean useLatestVersion() {
        return useLatestVersion;
    }

    @Override
    public Types getType() {
        return type;
    }

    public static InventoryOption createProductsOption(String repositoryId, boolean useLatestVersion) {
        return new InventoryOption(repositoryId, useLatestVersion, Types.PRODUCTS);
    }

    public static InventoryOption createProductsOption(String repositoryId) {
        return createProductsOption(repositoryId, false);
    }

    public static InventoryOption createFixesOption(String repositoryId, boolean useLatestVersion) {
        return new InventoryOption(repositoryId, useLatestVersion, Types.FIXES);
    }

    public static InventoryOption createFixesOption(String repositoryId) {
        return createFixesOption(repositoryId, false);
    }

    public static InventoryOption createPatchesOption(String repositoryId, boolean useLatestVersion) {
        return new InventoryOption(repositoryId, useLatestVersion, Types.PATCHES);
    }
}
