package com.zallador.platform.management.common.repository;

/**
   Enumeration of artifact types
*/
public enum ArtifactType {
    PRODUCT,
    FIX,
    LANGPACK,
    SUPPORTPATCH,
    /**
     * RepositoryFilter.isEmpty counts any non-null type, ALL included, as a restriction.
     */
    ALL;
}
