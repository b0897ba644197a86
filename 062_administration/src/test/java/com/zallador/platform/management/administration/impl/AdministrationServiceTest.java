/*
 * Tests how ProductAdministrationService registers Administration SPIs by product id and
 * namespace, lists namespaces and callable methods, and invokes a method by name. The inventory
 * proxy returns a product proxy whose getId answers "SPM". StatusAdministration.status joins that
 * id with an argument, so the result of an invocation shows that both the entity and the arguments
 * reached the method.
 */
package com.zallador.platform.management.administration.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.management.administration.spi.Administration;
import com.zallador.platform.management.common.exceptions.AdministrationMethodNotFoundException;
import com.zallador.platform.management.common.exceptions.AdministrationNotFound;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.ProductEx;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class AdministrationServiceTest {

    /**
     * status has the (product, arguments) signature the service is expected to list; notCallable
     * takes a single String and so should not be callable.
     */
    public static class StatusAdministration implements Administration {
        public String status(ProductEx product, Map<String, String> arguments) {
            return product.getId() + " " + arguments.get("detail");
        }

        public String notCallable(String text) {
            return text;
        }
    }

    /**
     * Proxy answering "SPM" to getId and the given answer to every other call.
     */
    private static <T> T proxy(Class<T> type, Object answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
            (p, m, a) -> m.getName().equals("getId") ? "SPM" : answer));
    }

    private ProductAdministrationService service() {
        ProductAdministrationService service = new ProductAdministrationService();
        // Any call on the inventory proxy returns the product proxy, so every lookup resolves to
        // the SPM product.
        service.setInventoryService(proxy(InventoryExService.class, proxy(ProductEx.class, null)));
        // Registers the SPM SPI under "status" and another product under "other"; the third
        // registration has no namespace.
        service.addAdministrationSpi(new StatusAdministration(), Map.of("productId", "SPM", "namespace", "status"));
        service.addAdministrationSpi(new StatusAdministration(), Map.of("productId", "OTHER", "namespace", "other"));
        // without a namespace an SPI is not registered
        service.addAdministrationSpi(new StatusAdministration(), Map.of("productId", "SPM"));
        return service;
    }

    @Test
    void listsTheNamespacesOfTheEntityAndTheMethodsTakingEntityAndArguments() throws Exception {
        ProductAdministrationService service = service();
        // Only SPM's own namespace is listed, not the one registered for OTHER.
        assertEquals(List.of("status"), service.getNamespaces("SPM"));
        // neither the operations Administration declares for others nor other signatures are listed
        assertEquals(List.of("status"), service.getMethods("SPM", "status").stream().map(Method::getName).collect(Collectors.toList()));
        // invoke takes the entity id, namespace, method name and arguments: "SPM" plus the detail
        // "full" gives "SPM full".
        assertEquals("SPM full", service.invoke("SPM", "status", "status", Map.of("detail", "full")));
    }

    @Test
    void unknownNamespaceOrMethodIsNotFound() {
        ProductAdministrationService service = service();
        // "other" belongs to product OTHER, so looking it up for SPM is expected to fail.
        assertThrows(AdministrationNotFound.class, () -> service.getMethods("SPM", "other"));
        // notCallable exists but has the wrong signature, while create does not exist on the SPI
        // class; both are expected to be reported as not found.
        assertThrows(AdministrationMethodNotFoundException.class, () -> service.getMethod("SPM", "status", "notCallable"));
        assertThrows(AdministrationMethodNotFoundException.class, () -> service.getMethod("SPM", "status", "create"));
    }
}
