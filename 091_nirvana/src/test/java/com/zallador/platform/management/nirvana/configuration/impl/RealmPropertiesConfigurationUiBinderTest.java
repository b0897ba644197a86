/*
 * Checks that the UI binder still returns a binding for a runtime component that is not a realm
 * server. A dynamic proxy stands in for the component interface, with a handler that returns null
 * for every call.
 */
package com.zallador.platform.management.nirvana.configuration.impl;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/** The UI binding of a realm's configuration properties. */
class RealmPropertiesConfigurationUiBinderTest {

    @Test
    void aComponentThatIsNoRealmServerGetsTheEmptyBinding() throws Exception {
        RuntimeComponentEx other = (RuntimeComponentEx) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RuntimeComponentEx.class }, (proxy, method, args) -> null);
        // Null is passed as the second argument, and a non-null result is all the test requires.
        assertNotNull(new RealmPropertiesConfigurationUiBinder().createConfigurationUiBinding(other, null));
    }
}
