// Stands in for AcdlCompositeAsset of the ACDL descriptor model library, which is not served
// anywhere: the asset_composite root element of an ACDL descriptor. Two composites are equal when
// name and target namespace are equal.
package com.webmethods.deployer.common.acdl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AcdlCompositeAsset {

    private String name;
    String displayName;
    private String runtimeVersion;
    private String targetNamespace;
    private AcdlImplementation implementation;
    private final List<AcdlNameValuePair> buildData = new ArrayList<>();
    private final List<AcdlAssetProperty> properties = new ArrayList<>();
    private final List<AcdlAsset> assets = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getRuntimeVersion() {
        return runtimeVersion;
    }

    public void setRuntimeVersion(String runtimeVersion) {
        this.runtimeVersion = runtimeVersion;
    }

    /** The full target namespace, e.g. http://namespaces.zallador.com/webMethods/IS. */
    public String getTargetNamespace() {
        return targetNamespace;
    }

    public void setTargetNamespace(AcdlConstants.SAGApplicationNs targetNamespace) {
        this.targetNamespace = targetNamespace.getFullNs();
    }

    void setTargetNamespace(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }

    public AcdlImplementation getImplementation() {
        return implementation;
    }

    void setImplementation(AcdlImplementation implementation) {
        this.implementation = implementation;
    }

    public List<AcdlNameValuePair> getBuildData() {
        return buildData;
    }

    /** Sets the buildInfo entry of that name, replacing an existing one. */
    public void applyBuildDatum(String name, String value) {
        buildData.removeIf(d -> d.getName().equals(name));
        buildData.add(new AcdlNameValuePair(name, value));
    }

    public List<AcdlAssetProperty> getProperties() {
        return properties;
    }

    public void applyProperty(AcdlAssetProperty property) {
        AcdlAssetProperty.apply(properties, property);
    }

    public List<AcdlAsset> getAssets() {
        return assets;
    }

    /** Replaces the asset of the same name in place, or appends it. */
    public void updateAsset(AcdlAsset asset) {
        for (int i = 0; i < assets.size(); i++) {
            if (assets.get(i).getName().equals(asset.getName())) {
                assets.set(i, asset);
                return;
            }
        }
        assets.add(asset);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AcdlCompositeAsset && Objects.equals(name, ((AcdlCompositeAsset) obj).name)
                && Objects.equals(targetNamespace, ((AcdlCompositeAsset) obj).targetNamespace);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, targetNamespace);
    }

    @Override
    public String toString() {
        return targetNamespace + ":" + name;
    }
}
