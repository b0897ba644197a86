package com.zallador.platform.management.monitoring.impl;

import com.zallador.platform.management.common.exceptions.InvalidRuntimeComponentException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Runtime tools utility class.
 *
 */
public final class RuntimeTools {
    private RuntimeTools() {
        // prevent instantiation
    }

    /**
     * Returns all {@link RuntimeComponent}s, that have <code>runtimeComponentId</code> as a parent.
     * 
     * @param runtimeComponentId
     *            id of parent runtime component
     * @param inventoryExService
     *            inventory service used for runtime components extraction
     * @return collection of runtime components having <code>runtimeComponentId</code> as parent
     */
    public static Collection<RuntimeComponent> getRuntimeComponentChildren(String runtimeComponentId, InventoryExService inventoryExService)
            throws PlatformManagerException {
        // Children are only reported for a root component. For a non-root id the result is empty
        // even when other components name that id as their parent. An unknown id throws
        // InvalidRuntimeComponentException instead of returning empty.
        if (!isRootRuntimeComponent(runtimeComponentId, inventoryExService)) {
            return Collections.emptyList();
        }
        // A HashSet removes duplicates by equals and keeps no particular order.
        Collection<RuntimeComponent> result = new HashSet<>();
        // Every component in the inventory is scanned, and only direct children match.
        // Grandchildren are not included.
        Collection<RuntimeComponent> runtimeComponents = inventoryExService.getRuntimeComponents();
        for (RuntimeComponent runtimeComponent : runtimeComponents) {
            if (isParentFor(runtimeComponentId, runtimeComponent)) {
                result.add(runtimeComponent);
            }
        }
        return result;
    }

    /**
     * Returns ID's of all {@link RuntimeComponent}s, that have <code>runtimeComponentId</code> as a parent.
     * 
     * @param runtimeComponentId
     *            id of parent runtime component
     * @param inventoryExService
     *            inventory service used for runtime components extraction
     * @return collection of ID's
     */
    public static Collection<String> getRuntimeComponentChildrenIds(String runtimeComponentId, InventoryExService inventoryExService)
            throws PlatformManagerException {
        if (!isRootRuntimeComponent(runtimeComponentId, inventoryExService)) {
            return Collections.emptyList();
        }
        Collection<String> result = new HashSet<>();
        Collection<RuntimeComponent> runtimeComponents = inventoryExService.getRuntimeComponents();
        for (RuntimeComponent runtimeComponent : runtimeComponents) {
            if (isParentFor(runtimeComponentId, runtimeComponent)) {
                result.add(runtimeComponent.getId());
            }
        }
        return result;
    }

    /**
     * Returns true if the runtimecomponent is a top level runtime component, without parent, signaling it indeed represents a product.
     * 
     * @param runtimeComponentId
     *            Id of the {@link RuntimeComponent} to test.
     * @param inventoryExService
     *            inventory service used for runtime components extraction
     * @return whether the runtime component identified by <code>runtimeComponentId</code> has no parent
     */
    public static boolean isRootRuntimeComponent(String runtimeComponentId, InventoryExService inventoryExService)
            throws PlatformManagerException {
        // The lookup throws for an unknown id, so this overload never returns false for a missing
        // component. The null check below only matters for direct callers.
        RuntimeComponent runtimeComponent = getRuntimeComponent(runtimeComponentId, inventoryExService);
        return isRootRuntimeComponent(runtimeComponent);
    }

    /**
     * Returns true if the runtimecomponent is a top level runtime component, without parent, signaling it indeed represents a product.
     * 
     * @param runtimeComponent
     *            {@link RuntimeComponent} to test.
     * @return whether the runtime component has no parent
     */
    public static boolean isRootRuntimeComponent(RuntimeComponent runtimeComponent) {
        if (runtimeComponent == null) {
            return false;
        }
        String runtimeParentId = runtimeComponent.getRuntimeParentId();
        // An empty parent id counts as having no parent, the same as null.
        return runtimeParentId == null || runtimeParentId.isEmpty();
    }

    /**
     * Returns the runtime component identified by <code>runtimeComponentId</code>.
     * 
     * @param runtimeComponentId
     *            Id of the {@link RuntimeComponent} to retrieve
     * @param inventoryExService
     *            inventory service used for runtime components extraction
     * @return runtime component identified by <code>runtimeComponentId</code>
     * @throws PlatformManagerException
     *             in case of an invalid component id
     */
    public static RuntimeComponentEx getRuntimeComponent(String runtimeComponentId, InventoryExService inventoryExService)
            throws PlatformManagerException {
        // A null from the service becomes an exception, so callers never receive null.
        RuntimeComponentEx rcx = inventoryExService.getRuntimeComponent(runtimeComponentId);
        if (rcx == null) {
            throw new InvalidRuntimeComponentException(runtimeComponentId);
        }
        return rcx;
    }

    private static boolean isParentFor(String runtimeComponentId, RuntimeComponent runtimeComponent) {
        // Null entries from the inventory are skipped. The parent id must match exactly, including
        // case.
        return runtimeComponent != null && runtimeComponentId.equals(runtimeComponent.getRuntimeParentId());
    }
}
