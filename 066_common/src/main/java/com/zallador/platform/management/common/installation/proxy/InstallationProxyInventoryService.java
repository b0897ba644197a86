package com.zallador.platform.management.common.installation.proxy;

import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.inventory.RuntimeComponent;

import java.util.Collection;

/**
 * A service for accessing Platform Manager's inventory of products and
 * runtime components.
 *
 * 
 */
public interface InstallationProxyInventoryService {

    /**
     * Returns the collection of Product instances.
     *
     * @return the collection of all Product instances.
     */
    public Collection<Product> getProducts();

    /**
     * @param proxyId The proxy to add the product to.
     *
     * @param product the product to add.
     */
    public void addProduct(String proxyId, Product product);

    /**
     * Removes a product.
     *
     * @param product The product that is to be removed.
     */
    public void deleteProduct(String product);

    /**
     * Returns the collection of all RuntimeComponent instances.
     *
     * @return the collection of all RuntimeComponent instances
     */
    public Collection<RuntimeComponent> getRuntimeComponents();

    /**
     * Adds an component representing the runtime component to the inventory.
     *
     * @param proxyId The proxy to add the component to.
     *
     * @param component the component to add.
     */
    public void addRuntimeComponent(String proxyId, RuntimeComponent component);

    /**
     * Delete a runtimeComponent
     *
     * @param proxyId   The proxy to delete the component from.
     *
     * @param component The runtimeComponent to delete.
     */
    void deleteRuntimeComponent(String proxyId, RuntimeComponent component);

    /**
     * Delete all runtimeComponents
     *
     * @param proxyId   The proxy to delete the components from.
     */
    void deleteAllRuntimeComponents(String proxyId);

    /**
     * Indicates whether the collection of products was updated.
     * 
     * It starts with false and it is reset upon calling this method.
     *
     * @return true if the product collection was updated otherwise false.
     */
    public boolean proxyInstallationProductsUpdated();

    /**
     * Indicates whether the collection of runtime components was updated.
     * 
     * It starts with false and it is reset upon calling this method.
     *
     * @return true if the runtime component collection was updated otherwise
     *         false.
     */
    public boolean proxyInstallationRuntimeComponentsUpdated();
}
