/*
 * Finds dependency edges between composite assets. An asset's name is matched against the last
 * colon-separated segment of the dependencies declared inside another composite. A copy of the
 * list is kept, so edge indexes are positions in that copy.
 */
package com.zallador.platform.management.asset.sort;

import com.webmethods.deployer.common.acdl.AcdlAsset;
import com.webmethods.deployer.common.acdl.AcdlAssetDependency;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AssetDependencyChecker {

    private List<AcdlCompositeAsset> assets;

    public AssetDependencyChecker(List<AcdlCompositeAsset> assets) {
        this.assets = new ArrayList<>(assets);
    }

    /**
     * True when some inner asset name of asset1 equals a dependency tail of asset2, which means
     * asset2 depends on asset1.
     */
    public boolean compareAssets(AcdlCompositeAsset asset1, AcdlCompositeAsset asset2) {
        List<String> compositeAsset1Assets = asset1
                .getAssets()
                .stream()
                .map(AcdlAsset::getName)
                .collect(Collectors.toList());
        List<AcdlAssetDependency> asset2AcdlDeps = asset2.getAssets()
                .stream()
                .flatMap(asset -> asset.getDependencies().stream())
                .collect(Collectors.toList());
        List<String> asset2Deps = asset2AcdlDeps
                .stream()
                .map(a -> Stream.of(a.getDependency().split(":")).reduce((first, second) -> second).get()).collect(Collectors.toList());
        return !Collections.disjoint(compositeAsset1Assets, asset2Deps);
    }

    public List<Edge> getAssetEdges(AcdlCompositeAsset asset) {
        List<AcdlCompositeAsset> dependencies = assets.stream().filter(ca -> compareAssets(asset, ca)).collect(Collectors.toList());
        // Drops a composite's match on itself, so it gets no self edge.
        dependencies.remove(asset);

        // The source is the dependent composite and the destination is the one it depends on.
        // indexOf uses equals, so equal duplicates map to the first index.
        return dependencies.stream().map(acdlCompositeAsset -> new Edge(assets.indexOf(acdlCompositeAsset), assets.indexOf(asset)))
                .collect(Collectors.toList());
    }
}
