package com.zallador.platform.management.asset.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class AssetDependencyGraph is the structure containing the dependencies between Composite
 * assets. Each composite asset is represented by its asset index and their dependencies with other
 * assets by storing their asset indexes also.
 */

public class AssetDependencyGraph {

    private List<List<Integer>> dependencies = null;

    private List<Integer> indegree = null;

    /**
     * Every edge index must lie in 0..assetsSize-1. indegree[d] counts edges ending at d, and a
     * duplicate edge counts twice.
     */
    public AssetDependencyGraph(List<Edge> edges, int assetsSize) {
        dependencies = new ArrayList<>(assetsSize);
        for (int i = 0; i < assetsSize; i++) {
            dependencies.add(i, new ArrayList<>());
        }
        indegree = new ArrayList<>(Collections.nCopies(assetsSize, 0));
        for (Edge edge : edges) {
            int src = edge.getSourceIndex();
            int dest = edge.getDestIndex();

            dependencies.get(src).add(dest);
            indegree.set(dest, indegree.get(dest) + 1);
        }
    }

    public List<List<Integer>> getDependencies() {
        // Only the outer list is read-only. The inner adjacency lists are live, and the sort's
        // cycle removal edits them.
        return Collections.unmodifiableList(dependencies);
    }

    public List<Integer> getIndegree() {
        // A copy, so the sort can decrement counts without changing the graph.
        return new ArrayList<>(indegree);
    }
}
