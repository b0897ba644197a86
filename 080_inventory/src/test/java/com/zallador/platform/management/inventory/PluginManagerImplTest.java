/*
 * Tests that PluginManagerImpl, given bundle events by hand, keeps plugin bundles per product,
 * using the product id header of each bundle. The bundles are proxies with identity equality, and
 * an uninstall event must remove only the bundle it names.
 */
package com.zallador.platform.management.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;

/**
 * The product plugin bundles the manager keeps for a product.
 */
class PluginManagerImplTest {

    @Test
    void uninstallingOnePluginKeepsTheProductsOtherPlugin() {
        PluginManagerImpl manager = new PluginManagerImpl();
        // the product is installed
        manager.setProductService((ProductService) Proxy.newProxyInstance(ProductService.class.getClassLoader(),
                new Class<?>[] { ProductService.class }, (p, m, a) -> null));
        Bundle first = plugin("is.plugin.one");
        Bundle second = plugin("is.plugin.two");
        // Both RESOLVED events file their bundle under IS, taken from the PRODUCT_ID_HEADER entry.
        manager.bundleChanged(new BundleEvent(BundleEvent.RESOLVED, first));
        manager.bundleChanged(new BundleEvent(BundleEvent.RESOLVED, second));

        manager.bundleChanged(new BundleEvent(BundleEvent.UNINSTALLED, first));

        // The result is copied into an ArrayList so it compares equal to List.of whatever
        // collection type getBundles returns.
        assertEquals(List.of(second), new ArrayList<>(manager.getBundles("IS")));
    }

    private static Bundle plugin(String symbolicName) {
        Hashtable<String, String> headers = new Hashtable<>();
        headers.put(PluginManagerImpl.PRODUCT_ID_HEADER, "IS");
        return (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class }, (p, m, a) -> {
            switch (m.getName()) {
                case "getHeaders": return headers;
                case "getSymbolicName": case "toString": return symbolicName;
                // A null answer from equals or hashCode would fail when unboxed, so both use
                // identity, which also lets the bundles work as set or map keys.
                case "equals": return p == a[0];
                case "hashCode": return System.identityHashCode(p);
                default: return null;
            }
        });
    }
}
