package com.zallador.platform.management.common.inventory;

/**
 * Enumeration of runtime component categories
 * 
 */
public enum Category {
    /**
     * Reordering these constants changes ordinal() values and the natural order used by compareTo
     * and EnumMap.
     */
    PROCESS,
    ENGINE,
    ASSET,
    PROCESS_PROXY
}
