/*
 * Loads the shipped UI binding for local users from the classpath path given at activation and
 * expects its first data view to be named user. createConfigurationUiBinding gets null for both
 * arguments, so the result is expected to come from the activated path alone.
 */
package com.zallador.platform.management.configuration.uibinding.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.management.configuration.common.configurationuibinding.UiBinding;

import java.util.Map;

import org.junit.jupiter.api.Test;

class DeclarativeConfigurationUiBinderTest {

    @Test
    void shippedBindingOfLocalUsersMatchesItsSchema() throws Exception {
        DeclarativeConfigurationUiBinder binder = new DeclarativeConfigurationUiBinder();
        binder.activate(Map.of("uiBindingPath", "/uibinding/COMMON-LOCAL-USERS.xml"));
        UiBinding binding = binder.createConfigurationUiBinding(null, null);
        assertEquals("user", binding.getConfigurationDataViews().get(0).getName());
    }
}
