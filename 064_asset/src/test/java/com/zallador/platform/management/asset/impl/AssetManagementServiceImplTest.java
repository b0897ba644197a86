/*
 * Tests how AssetManagementServiceImpl picks an asset management SPI for a runtime component and
 * checks the namespace of pushed assets. The constructor wires proxies: the inventory returns
 * component "OSGI-SPM" of product "OSGI", monitoring reports a non-legacy runtime, and runtime
 * status answers ONLINE. register adds an SPI whose properties give a product, an ACDL target
 * namespace and a component id pattern that matches every id.
 */
package com.zallador.platform.management.asset.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.management.asset.Asset;
import com.zallador.platform.management.asset.exceptions.AssetManagementSpiNotFoundByPropertyException;
import com.zallador.platform.management.asset.exceptions.DifferentAssetNamespaceException;
import com.zallador.platform.management.asset.sort.AssetSorterTest;
import com.zallador.platform.management.asset.spi.AssetManagement;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.common.monitoring.RuntimeStatusService;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AssetManagementServiceImplTest {

    static final String CC = "http://namespaces.zallador.com/webMethods/CC";

    /**
     * Proxy answering each method from the map by method name, with null for names not in it.
     * hashCode and equals go by identity, so each proxy equals only itself.
     */
    @SuppressWarnings("unchecked")
    static <T> T fake(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(AssetManagementServiceImplTest.class.getClassLoader(), new Class<?>[] { type },
                (p, m, a) -> "hashCode".equals(m.getName()) ? System.identityHashCode(p)
                        : "equals".equals(m.getName()) ? p == a[0] : answers.get(m.getName()));
    }

    final AssetManagementServiceImpl service = new AssetManagementServiceImpl();

    AssetManagementServiceImplTest() {
        RuntimeComponentEx component = fake(RuntimeComponentEx.class, Map.of("getId", "OSGI-SPM", "getProductId", "OSGI"));
        service.setInventoryExService(fake(InventoryExService.class, Map.of("getRuntimeComponent", component)));
        service.setMonitoringService(fake(BasicMonitoringService.class, Map.of("isLegacy", false)));
        service.setRuntimeStatusService(fake(RuntimeStatusService.class, Map.of("sleepUntilOnline", RuntimeStatus.ONLINE)));
    }

    void register(String productId, String namespace) {
        // The SPI's list returns an empty list; the other SPI methods answer null.
        service.addAssetManagementSpi(fake(AssetManagement.class, Map.of("list", Collections.emptyList())),
                Map.of("productId", productId, "acdlTargetNamespace", namespace, "runtimeComponentIdRegex", ".*"));
    }

    @Test
    void pushedAssetsMustHaveTheNamespaceOfTheProductsSpi() {
        register("OSGI", CC);
        AcdlCompositeAsset other = AssetSorterTest.composite("x");
        // Only this second asset is given the IS namespace, which differs from the CC namespace of
        // the OSGI SPI.
        other.setTargetNamespace(com.webmethods.deployer.common.acdl.AcdlConstants.SAGApplicationNs.IS);
        DifferentAssetNamespaceException e = assertThrows(DifferentAssetNamespaceException.class,
                () -> service.install("OSGI-SPM", List.of(new Asset(AssetSorterTest.composite("ok"), () -> null), new Asset(other, () -> null))));
        // The refusal is expected to carry the message key SPMSAME0007.
        assertEquals("SPMSAME0007", e.getMessageKey());
    }

    @Test
    void aProductWithoutSpiOrAnIncompleteSpiIsRefused() {
        // The complete SPI belongs to product IS, and the OSGI SPI has an empty namespace. The
        // test expects no usable SPI to be found for OSGI-SPM on either install or uninstall.
        register("IS", CC);
        register("OSGI", "");
        assertThrows(AssetManagementSpiNotFoundByPropertyException.class,
                () -> service.install("OSGI-SPM", List.of(new Asset(AssetSorterTest.composite("a"), () -> null))));
        assertThrows(AssetManagementSpiNotFoundByPropertyException.class, () -> service.uninstall("OSGI-SPM", List.of("a")));
    }
}
