/*
 * Imports from product repositories whose getContent returns an empty list. The requested product
 * APP is then not found, and a ProductNotFoundException is thrown. The recorded method names show
 * that nothing besides getContent reached the repository service.
 */
package com.zallador.platform.management.repository.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.zallador.platform.management.common.exceptions.ProductNotFoundException;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

class FixesResourceTest {

    @Test
    void noProductFoundInTheProductRepositoriesImportsNothing() {
        List<String> calls = new ArrayList<>();
        FixesResource resource = new FixesResource();
        resource.setRepositoryService((RepositoryServiceEx) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RepositoryServiceEx.class }, (p, m, args) -> {
                    calls.add(m.getName());
                    // Every other method returns null, and each method name is recorded before
                    // answering.
                    return m.getName().equals("getContent") ? List.of() : null;
                }));
        assertThrows(ProductNotFoundException.class,
                () -> resource.importArtifacts("FIXES", "MIRROR", "PRODUCTS", "APP", "ALL", true, "LNXAMD64"));
        // Only the lookup happened; no import or other call reached the service.
        assertEquals(List.of("getContent"), calls);
    }
}
