package com.zallador.platform.management.common.inventory;

/**
 * Basic interface for Inventory entities. 
 * 
 */
public interface InventoryArtifact {

    /**
     * Retrieve the entity identifier.
     * 
     * <p>
     * <i>Example:</i> 9A82A520-E47D-4E37-AB31-5DA6BA82AAD3.
     *
     * @return The identifier. 
     */
    public String getId();
}
