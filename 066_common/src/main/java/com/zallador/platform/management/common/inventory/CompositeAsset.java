package com.zallador.platform.management.common.inventory;

/**
 * Information about a Composite asset artifact.
 * 
 */
public interface CompositeAsset {

    /**
     * The asset name.
     *
     * @return The name.
     */
    public String getName();

    /**
     * The Composite Runtime version compatible with this asset.
     *
     * @return The runtime version.
     */
    public String getRuntimeVersion();

    /**
     * The namespace (Java package) in which this asset resides. 
     *
     * @return The target namespace of the asset.  
     */
    public String getTargetNamespace();

}
