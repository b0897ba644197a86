package com.zallador.platform.management.asset.sort;

/**
 * A dependency between two composite assets, by their indexes in the list being sorted: the
 * source depends on the destination.
 */
public class Edge {

    private final int sourceIndex;

    private final int destIndex;

    public Edge(int sourceIndex, int destIndex) {
        this.sourceIndex = sourceIndex;
        this.destIndex = destIndex;
    }

    public int getSourceIndex() {
        return sourceIndex;
    }

    public int getDestIndex() {
        return destIndex;
    }
}
