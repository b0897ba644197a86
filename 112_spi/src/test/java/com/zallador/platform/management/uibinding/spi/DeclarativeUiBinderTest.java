/*
 * Sets up DeclarativeUiBinder the way its activation does, with uiBindingPath and uiBindingType.
 * Loads bindings from resource paths and tells the failure kinds apart by exception type.
 */
package com.zallador.platform.management.uibinding.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.administrationuibinding.UiBinding;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DeclarativeUiBinderTest {

    /**
     * The binder must be activated before loadUIBinding, because activation gives it the path to
     * read.
     */
    private static DeclarativeUiBinder binder(String path) {
        Map<String, String> properties = new HashMap<>();
        properties.put("uiBindingPath", path);
        properties.put("uiBindingType", "administration");
        DeclarativeUiBinder binder = new DeclarativeUiBinder();
        binder.activate(properties);
        return binder;
    }

    @Test
    void loadsItsXmlValidatedAgainstTheSchema() throws Exception {
        // The result is cast to UiBinding, and its first view is expected to be named main.
        UiBinding binding = (UiBinding) binder("/uibinding/administration.xml").loadUIBinding(new HashMap<>());
        assertEquals("main", binding.getViews().get(0).getName());

        // A file failing the schema raises PlatformManagerException, while the third path raises
        // IOException.
        assertThrows(PlatformManagerException.class, () -> binder("/uibinding/invalid.xml").loadUIBinding(new HashMap<>()));
        assertThrows(IOException.class, () -> binder("/uibinding/missing.xml").loadUIBinding(new HashMap<>()));
    }
}
