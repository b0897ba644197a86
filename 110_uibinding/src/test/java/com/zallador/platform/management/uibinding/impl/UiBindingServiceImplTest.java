/*
 * Registers two ADMINISTRATION binders on UiBindingServiceImpl, one with "*" for namespace and
 * productId and one naming database and SPM. Checks which binder loadUiBinding picks, how many
 * getInstances returns, and the failure when no binder fits.
 */
package com.zallador.platform.management.uibinding.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.uibinding.UiBinder;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UiBindingServiceImplTest {

    /**
     * Takes alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> props(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    void theBestMatchingBinderLoadsTheBinding() throws Exception {
        UiBindingServiceImpl service = new UiBindingServiceImpl();
        // Each binder returns a marker string, so the loaded result shows which binder was chosen.
        UiBinder generic = p -> "generic";
        UiBinder spm = p -> "spm";
        service.addUiBinder(generic, props("uiBindingType", "ADMINISTRATION", "namespace", "*", "productId", "*"));
        service.addUiBinder(spm, props("uiBindingType", "ADMINISTRATION", "namespace", "database", "productId", "SPM"));

        // Both binders match here, and the one naming the values exactly is expected to win over
        // the wildcards.
        assertEquals("spm", service.loadUiBinding(props("uiBindingType", "ADMINISTRATION", "namespace", "database", "productId", "SPM")));
        // productId OTHER fits only the wildcard binder.
        assertEquals("generic", service.loadUiBinding(props("uiBindingType", "ADMINISTRATION", "namespace", "database", "productId", "OTHER")));
        // The query gives no namespace, and both ADMINISTRATION binders are returned.
        assertEquals(2, service.getInstances(props("uiBindingType", "ADMINISTRATION", "productId", "SPM")).size());

        // no binder of that type, and a binder once removed
        assertThrows(PlatformManagerException.class, () -> service.loadUiBinding(props("uiBindingType", "INSTANCE_MANAGEMENT", "productId", "SPM")));
        // Removal uses the same binder and properties. Afterwards no binder fits productId OTHER.
        service.removeUiBinder(generic, props("uiBindingType", "ADMINISTRATION", "namespace", "*", "productId", "*"));
        assertThrows(PlatformManagerException.class, () -> service.loadUiBinding(props("uiBindingType", "ADMINISTRATION", "namespace", "database", "productId", "OTHER")));
    }
}
