package com.zallador.platform.management.asset.sort;

import com.zallador.platform.management.util.LoggerFactory;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * Orders composite assets so each one comes after the assets it depends on. Assets left in
 * unresolved cycles go last.
 */
public final class AssetSorter {

    private AssetSorter() {

    }

    private static final Collector<CharSequence, ?, String> COMMA_DELIMITER = Collectors.joining(",");

    private static final Logger LOGGER = LoggerFactory.getSlf4jLogger(AssetSorter.class);

    /**
     * Sorts the asset in topological order taking into account the dependencies between the acdl assets
     * contained in every composite asset. For this, it generates a graph in which the source is
     * the depending asset and the dest is the asset on which the source depends on. Then, the
     * graph is used to generate the topological order.
     * 
     * @param assets
     *            Composite assets to be sorted
     * @return list of sorted assets
     */
    public static List<AcdlCompositeAsset> sort(Collection<AcdlCompositeAsset> assets) {
        LOGGER.debug("Passed assets to sort: {} ", assets.stream().map(AcdlCompositeAsset::getName).collect(COMMA_DELIMITER));
        // We just need to pass a List<CompositeAssets>
        List<AcdlCompositeAsset> assetsToOrder = new ArrayList<>();
        // Copying into a List gives every asset a fixed index, which the edges and the sorted
        // result refer to.
        assetsToOrder.addAll(assets);

        return order(assetsToOrder);
    }

    private static List<AcdlCompositeAsset> order(List<AcdlCompositeAsset> assetsToOrder) {
        AssetDependencyChecker assetDependencyChecker = new AssetDependencyChecker(assetsToOrder);

        // Build the graph
        // For each Composite asset, we check the dependencies with the other
        // assets and return a list of Edges
        List<Edge> edges = assetsToOrder.stream().flatMap(a -> assetDependencyChecker.getAssetEdges(a).stream()).collect(Collectors.toList());

        edges.stream().forEach(
                e -> LOGGER.debug("{} dependsOn {}", assetsToOrder.get(e.getSourceIndex()).getName(), assetsToOrder.get(e.getDestIndex()).getName()));

        int assetsSize = assetsToOrder.size();

        // Edges point from a dependent to the asset it depends on, so a node's indegree counts how
        // many assets depend on it.
        AssetDependencyGraph graph = new AssetDependencyGraph(edges, assetsSize);

        // Use the graph to run the topological sort
        List<Integer> sorted = AssetsTopologicalSort.sort(graph, assetsSize);

        // Maps the sorted indices back to assets. Each index appears once, so the result has one
        // entry per input asset.
        return sorted.stream().map(assetsToOrder::get).collect(Collectors.toList());
    }
}
