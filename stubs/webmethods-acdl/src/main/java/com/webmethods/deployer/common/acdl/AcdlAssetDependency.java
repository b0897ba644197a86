// Stands in for AcdlAssetDependency of the ACDL descriptor model library, which is not served
// anywhere: one dependsOn entry of an asset, e.g. "IS:otherAsset".
package com.webmethods.deployer.common.acdl;

public class AcdlAssetDependency {

    private final String dependency;

    public AcdlAssetDependency(String dependency) {
        this.dependency = dependency;
    }

    public String getDependency() {
        return dependency;
    }
}
