// Stands in for AcdlAsset of the ACDL descriptor model library, which is not served anywhere: an
// asset element inside a composite (name, displayName, isDeployable, implementation, dependsOn
// entries and properties).
package com.webmethods.deployer.common.acdl;

import java.util.ArrayList;
import java.util.List;

public class AcdlAsset {

    private final String name;
    String displayName;
    String isDeployable;
    AcdlImplementation implementation;
    private final List<AcdlAssetDependency> dependencies = new ArrayList<>();
    private final List<AcdlAssetProperty> properties = new ArrayList<>();

    public AcdlAsset(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<AcdlAssetDependency> getDependencies() {
        return dependencies;
    }

    public List<AcdlAssetProperty> getProperties() {
        return properties;
    }

    public void applyProperty(AcdlAssetProperty property) {
        AcdlAssetProperty.apply(properties, property);
    }
}
