/*
 * Keeps an in-memory inventory keyed by installation proxy instance ID: one product per ID, and a
 * list of runtime components per ID. Each map is guarded by synchronizing on the map itself. Add
 * and delete calls raise the matching "updated" flag, and the matching getter clears that flag
 * while it copies the values out. A poller can therefore check proxyInstallationProductsUpdated()
 * or proxyInstallationRuntimeComponentsUpdated() and fetch only after a change. Deleting a single
 * runtime component also drops its status from a lazily created runtime status object.
 */
package com.zallador.platform.management.installation.proxy.impl;

import com.zallador.platform.management.common.installation.proxy.InstallationProxyInventoryService;
import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.installation.proxy.lifecycle.ProxyInstallationRuntimeStatus;
import com.zallador.platform.management.installation.proxy.lifecycle.impl.ProxyInstallationRuntimeStatusFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

@org.osgi.service.component.annotations.Component(service = InstallationProxyInventoryService.class)
public class InstallationProxyInventoryServiceImpl implements InstallationProxyInventoryService {

    /**
     * The proxy installation products, per installation proxy instance ID.
     */
    private Map<String, Product> products;

    /**
     * The proxy installation runtime components, per installation proxy instance ID.
     */
    private Map<String, List<RuntimeComponent>> runtimeComponents;

    /**
     * A flag indicating if the set of proxy installation products has been updated.
     */
    private volatile boolean proxyInstallationProductsUpdated;

    /**
     * A flag indicating if the set of proxy installation runtime components has been updated.
     */
    private volatile boolean proxyInstallationRuntimeComponentsUpdate;

    /**
     * The proxy installation runtime status.
     */
    private ProxyInstallationRuntimeStatus proxyInstallationRuntimeStatus;

    /**
     * Constructor
     */
    public InstallationProxyInventoryServiceImpl() {
        // Neither map is reassigned after this, and each one is also the lock for its own
        // accesses; swapping a map out would let threads lock different objects.
        products = new HashMap<String, Product>();
        runtimeComponents = new HashMap<String, List<RuntimeComponent>>();
        proxyInstallationProductsUpdated = false;
        proxyInstallationRuntimeComponentsUpdate = false;
    }

    /**
     * Returns the runtime status.
     * 
     * @return The runtime status.
     */
    private ProxyInstallationRuntimeStatus getProxyInstallationRuntimeStatus() {
        // Keeps the first non-null status object and returns that same object on every later call;
        // in the shown code it is only reached under the runtimeComponents lock.
        proxyInstallationRuntimeStatus =
            Optional.ofNullable(proxyInstallationRuntimeStatus).orElse(
                ProxyInstallationRuntimeStatusFactory.createProxyInstallationRuntimeStatus());

        return proxyInstallationRuntimeStatus;
    }

    public Collection<Product> getProducts() {

        // Clearing the flag and copying under the same lock means a concurrent add either appears
        // in this copy or raises the flag again afterwards, so a poller misses no change.
        synchronized (products) {
            proxyInstallationProductsUpdated = false;

            // Returns a copy, so callers can iterate without holding the lock; later adds and
            // deletes do not show up in it.
            return new ArrayList<Product>(products.values());
        }
    }

    @Override
    public void addProduct(String installationProxyInstanceId, Product product) {

        synchronized (products) {
            // One product per instance ID: a second add for the same ID replaces the earlier
            // product, and the flag is raised either way.
            products.put(installationProxyInstanceId, product);

            proxyInstallationProductsUpdated = true;
        }
    }

    @Override
    public void deleteProduct(String installationProxyInstanceId) {

        synchronized (products) {
            // Removing an unknown ID leaves the map unchanged, but the flag is still raised.
            products.remove(installationProxyInstanceId);

            proxyInstallationProductsUpdated = true;
        }
    }

    public Collection<RuntimeComponent> getRuntimeComponents() {

        List<RuntimeComponent> allRuntimeComponents;

        synchronized (runtimeComponents) {
            allRuntimeComponents = new ArrayList<RuntimeComponent>();

            // Flattens every per-proxy list into one; the order between proxies follows HashMap
            // iteration and is not stable.
            for (List<RuntimeComponent> installationProxyRuntimeComponents : runtimeComponents.values()) {
                allRuntimeComponents.addAll(installationProxyRuntimeComponents);
            }

            // Cleared under the lock for the same reason as in getProducts.
            proxyInstallationRuntimeComponentsUpdate = false;
        }

        return allRuntimeComponents;
    }

    @Override
    public void addRuntimeComponent(String installationProxyInstanceId, RuntimeComponent runtimeComponent) {

        synchronized (runtimeComponents) {
            List<RuntimeComponent> installationProxyRuntimeComponents =
                runtimeComponents.get(installationProxyInstanceId);

            // The list for a proxy is created on its first component and kept in the map from then
            // on.
            if (installationProxyRuntimeComponents == null) {
                installationProxyRuntimeComponents = new ArrayList<RuntimeComponent>();

                runtimeComponents.put(installationProxyInstanceId, installationProxyRuntimeComponents);
            }

            // Duplicates are detected with equals. The flag is raised only when a component is
            // actually appended, so adding the same component a second time leaves the flag as it
            // was.
            if (!installationProxyRuntimeComponents.contains(runtimeComponent)) {
                installationProxyRuntimeComponents.add(runtimeComponent);

                proxyInstallationRuntimeComponentsUpdate = true;
            }
        }
    }

    @Override
    public void deleteRuntimeComponent(String installationProxyInstanceId, RuntimeComponent runtimeComponent) {

        synchronized (runtimeComponents) {
            // Matching below uses the component ID, not equals as in addRuntimeComponent, so a
            // different object with the same ID still matches.
            String runtimeComponentId = runtimeComponent.getId();

            List<RuntimeComponent> installationProxyRuntimeComponents =
                runtimeComponents.get(installationProxyInstanceId);

            // Unknown proxy instance: returns before the flag or any status is touched.
            if (installationProxyRuntimeComponents == null) {
                return;
            }

            for (Iterator<RuntimeComponent> iterator = installationProxyRuntimeComponents.iterator(); iterator
                .hasNext();) {
                RuntimeComponent installationProxyRuntimeComponent = iterator.next();

                // Only the first entry with this ID is removed; the break stops the scan there.
                if (installationProxyRuntimeComponent.getId().equals(runtimeComponentId)) {
                    iterator.remove();

                    break;
                }
            }

            // Raised whether or not an entry matched, as long as the proxy had a list.
            proxyInstallationRuntimeComponentsUpdate = true;

            // The status is removed by ID even when no list entry matched.
            getProxyInstallationRuntimeStatus().removeRuntimeComponentStatus(runtimeComponentId);
        }
    }

    @Override
    public void deleteAllRuntimeComponents(String installationProxyInstanceId) {

        synchronized (runtimeComponents) {
            // Drops the whole list at once; unlike deleteRuntimeComponent, it does not touch the
            // runtime status object.
            runtimeComponents.remove(installationProxyInstanceId);

            proxyInstallationRuntimeComponentsUpdate = true;
        }
    }

    /**
     * Read without the lock; the field is volatile, so the latest write is visible here.
     */
    public boolean proxyInstallationProductsUpdated() {
        return proxyInstallationProductsUpdated;
    }

    public boolean proxyInstallationRuntimeComponentsUpdated() {
        return proxyInstallationRuntimeComponentsUpdate;
    }

}
