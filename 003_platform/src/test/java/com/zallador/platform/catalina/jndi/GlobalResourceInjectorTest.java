/*
 * Tests GlobalResourceInjector against a Tomcat NamingResourcesImpl that declares one String
 * environment entry, "greeting", and one resource environment reference, "echo". The constructor
 * builds that naming state and initializes the injector with a BundleContext proxy that answers
 * null to every call. JUnit creates a fresh instance for each test, so every test starts from the
 * declared entries. The tests bind maps of name, type, value, factory, filter and context, then
 * check the declared entries after binding and after unbinding.
 */
package com.zallador.platform.catalina.jndi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.catalina.deploy.NamingResourcesImpl;
import org.apache.tomcat.util.descriptor.web.ContextEnvironment;
import org.apache.tomcat.util.descriptor.web.ContextResourceEnvRef;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

class GlobalResourceInjectorTest {

    private final NamingResourcesImpl naming = new NamingResourcesImpl();
    private final GlobalResourceInjector injector = new GlobalResourceInjector();

    GlobalResourceInjectorTest() {
        ContextEnvironment env = new ContextEnvironment();
        env.setName("greeting");
        env.setType("java.lang.String");
        env.setValue("configured");
        naming.addEnvironment(env);
        ContextResourceEnvRef ref = new ContextResourceEnvRef();
        ref.setName("echo");
        ref.setType("com.example.Echo");
        // The auth property lets the tests see that a bound reference drops the declared
        // properties and that unbinding brings them back.
        ref.setProperty("auth", "Container");
        naming.addResourceEnvRef(ref);
        // This value comes back, as the string "5000", in the timeout property of a reference
        // bound with factory "service".
        injector.setServiceProxyTimeout(5000);
        injector.init(null, naming, (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { BundleContext.class }, (proxy, method, args) -> null));
    }

    @Test
    void bindReplacesADeclaredEntryWithTheConfiguredOneAndUnbindRestoresTheDeclaration() {
        // Binding a declared name swaps its value; unbinding by name alone restores the declared
        // "configured".
        injector.bind(Map.of("name", "greeting", "type", "java.lang.String", "value", "injected"));
        assertEquals("injected", naming.findEnvironment("greeting").getValue());
        injector.unbind(Map.of("name", "greeting"));
        assertEquals("configured", naming.findEnvironment("greeting").getValue());

        // Factory "service" turns the declared reference into one served by ServiceObjectFactory,
        // carrying the timeout set in the constructor and none of the declared properties.
        injector.bind(Map.of("name", "echo", "type", "com.example.Echo", "factory", "service", "filter", "(name=echo)"));
        ContextResourceEnvRef echo = naming.findResourceEnvRef("echo");
        assertEquals(ServiceObjectFactory.class.getName(), echo.getProperty("factory"));
        assertEquals("5000", echo.getProperty("timeout"));
        assertNull(echo.getProperty("auth"));
        injector.unbind(Map.of("name", "echo"));
        assertEquals("Container", naming.findResourceEnvRef("echo").getProperty("auth"));
        assertNull(naming.findResourceEnvRef("echo").getProperty("factory"));
    }

    @Test
    void aStartAfterAStopRegistersTheListenerAgain() {
        List<String> registered = new ArrayList<>();
        // After clean, a second init with a recording proxy must make exactly one call on the
        // context, registerService.
        injector.clean();
        injector.init(null, naming, (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { BundleContext.class }, (proxy, method, args) -> {
                    registered.add(method.getName());
                    return null;
                }));
        assertEquals(List.of("registerService"), registered);
    }

    @Test
    void otherTypesServiceListsAndOtherContextsAreNotInjected() {
        // Only java.lang.String environment entries and the "service" factory are accepted; the
        // Integer type and "servicelist" throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> injector.bind(Map.of("name", "greeting", "type", "java.lang.Integer", "value", "1")));
        assertThrows(IllegalArgumentException.class,
                () -> injector.bind(Map.of("name", "echo", "type", "com.example.Echo", "factory", "servicelist")));
        // A binding for context /app and one for a name this naming does not declare are both
        // ignored: greeting keeps its value and undeclared is never added.
        injector.bind(Map.of("name", "greeting", "type", "java.lang.String", "value", "x", "context", "/app"));
        injector.bind(Map.of("name", "undeclared", "type", "java.lang.String", "value", "x"));
        assertEquals("configured", naming.findEnvironment("greeting").getValue());
        assertNull(naming.findEnvironment("undeclared"));
    }
}
