package com.zallador.platform.management.asset.sort;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * This class computes the topological sorting of assets.
 */

public final class AssetsTopologicalSort {

    private AssetsTopologicalSort() {
    }

    /**
     * Performs the topological sort of the asset dependency graph.
     * 
     * @param graph
     *            Dependency graph with the assets and their dependencies
     * @param assetsSize
     *            total number of assets in the graph.
     * @return topologically sorted dependencies.
     */
    public static List<Integer> sort(AssetDependencyGraph graph, int assetsSize) {
        List<Integer> sorted = new ArrayList<>(assetsSize);
        List<Integer> indegree = graph.getIndegree();

        // If there are cycles, remove them to avoid an infinite loop in the alg
        removeCyclelsIfAny(graph, assetsSize, indegree);
        // Queue for storing the nodes with no incoming edges
        Deque<Integer> noIncomingEdgesQueue = new ArrayDeque<>();
        // Put the nodes (indexes) with no incoming edges (indegree = 0)
        // into the queue
        for (int i = 0; i < assetsSize; i++) {
            if (indegree.get(i) == 0) {
                noIncomingEdgesQueue.add(i);
            }
        }
        // Run the topological sort
        // The algorithm finishes when we don't have any more nodes with indegree = 0
        // In other words, all the incoming edges were removed.
        while (!noIncomingEdgesQueue.isEmpty()) {
            // add appends at the tail and pop takes from the head, so the deque works first in,
            // first out.
            int n = noIncomingEdgesQueue.pop();
            // Add this node into the sorted list and
            // reduce by 1 the indegree for all its dependencies.
            sorted.add(n);
            // For each edge starting from the node, reduce by 1 the indegree in the dest node
            for (int m : graph.getDependencies().get(n)) {
                indegree.set(m, indegree.get(m) - 1);
                // If the next node doesn't have more incoming nodes add to the queue
                if (indegree.get(m) == 0) {
                    noIncomingEdgesQueue.add(m);
                }
            }
        }
        // The loop emits dependents before their dependencies, and reversing puts dependencies
        // first. Example: A depends on B gives edge A to B; the loop yields A, B, and the result
        // is B, A.
        Collections.reverse(sorted);
        // Finally, append the remaining items not in the array but with indegree > 0
        boolean[] onCycle = new boolean[assetsSize];
        for (int i = 0; i < assetsSize; i++) {
            onCycle[i] = indegree.get(i) != 0 && reaches(graph, i, i, new boolean[assetsSize]);
        }
        boolean[] visited = new boolean[assetsSize];
        for (int i = 0; i < assetsSize; i++) {
            // Nodes on a cycle of three or more, and the assets those nodes depend on, never reach
            // indegree 0. The assets on no cycle are appended first, each after the assets it
            // depends on; the nodes on a cycle follow last, in index order.
            appendDependenciesFirst(graph, indegree, onCycle, i, visited, sorted);
        }
        for (int i = 0; i < assetsSize; i++) {
            if (onCycle[i]) {
                sorted.add(i);
            }
        }
        return sorted;
    }

    private static boolean reaches(AssetDependencyGraph graph, int node, int target, boolean[] seen) {
        for (int dep : graph.getDependencies().get(node)) {
            if (dep == target) {
                return true;
            }
            if (!seen[dep]) {
                seen[dep] = true;
                if (reaches(graph, dep, target, seen)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void appendDependenciesFirst(AssetDependencyGraph graph, List<Integer> indegree, boolean[] onCycle,
            int node, boolean[] visited, List<Integer> sorted) {
        if (visited[node] || indegree.get(node) == 0 || onCycle[node]) {
            return;
        }
        visited[node] = true;
        for (int dep : graph.getDependencies().get(node)) {
            appendDependenciesFirst(graph, indegree, onCycle, dep, visited, sorted);
        }
        sorted.add(node);
    }

    /**
     * Removes cycles form the graph if there are any.
     *
     * @param graph
     *            Dependency graph with the assets and their dependencies
     * @param assetsSize
     *            total number of assets in the graph.
     * @param indegree
     *            graph indegree calculation.
     */
    private static void removeCyclelsIfAny(AssetDependencyGraph graph, int assetsSize, List<Integer> indegree) {
        // Breaks only two-node cycles. When i and dep list each other, the edge from dep to i is
        // dropped and i's indegree is lowered. Because i runs upward, the edge from the lower
        // index survives, so the higher-index asset ends up first.
        for (int i = 0; i < assetsSize; i++) {
            if (!graph.getDependencies().get(i).isEmpty()) {
                for (Integer dep : graph.getDependencies().get(i)) {
                    if (graph.getDependencies().get(dep).contains(i)) {
                        // remove(Integer) removes by value. Passing an int would remove by
                        // position instead.
                        graph.getDependencies().get(dep).remove(Integer.valueOf(i));
                        indegree.set(i, indegree.get(i) - 1);
                    }
                }
            }
        }
    }
}
