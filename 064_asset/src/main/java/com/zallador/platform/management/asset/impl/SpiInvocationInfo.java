/*
 * Holds one asset-management SPI together with the assets of one target namespace and the runtime
 * components the SPI should act on. The service builds it for pull jobs, which read it through the
 * getters.
 */
package com.zallador.platform.management.asset.impl;

import com.zallador.platform.management.asset.spi.AssetManagement;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Helper containing information for namespace mapping. Used to store assets,
 * spi and runtime components for respective namespace.
 *
 */
public class SpiInvocationInfo {
    private final AssetManagement spi;
    private final Collection<RuntimeComponentEx> runtimeComponents;
    private final List<AcdlCompositeAsset> assets;
    private final String targetNamespace;

    public SpiInvocationInfo(List<AcdlCompositeAsset> assets,
            AssetManagement spi,
            Collection<RuntimeComponentEx> runtimeComponents,
            String targetNamespace) {
        this.spi = spi;
        // These are unmodifiable views, not copies, so later changes to the caller's collections
        // show through. The getters wrap them again, which adds only another read-only layer.
        this.assets = Collections.unmodifiableList(assets);
        this.runtimeComponents = Collections.unmodifiableCollection(runtimeComponents);
        this.targetNamespace = targetNamespace;
    }

    public AssetManagement getSpi() {
        return spi;
    }

    public Collection<RuntimeComponentEx> getRuntimeComponents() {
        return Collections.unmodifiableCollection(runtimeComponents);
    }

    public List<AcdlCompositeAsset> getAssets() {
        return Collections.unmodifiableList(assets);
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }
}
