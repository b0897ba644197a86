package com.zallador.platform.jaas.extender.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zallador.platform.jaas.LoginModuleFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.spi.LoginModule;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.Version;

class LoginModuleBundleTrackerTest {

    /**
     * Module is public, static and has a no-argument constructor, so Class.forName can load it by
     * name. Each of its methods just succeeds.
     */
    public static class Module implements LoginModule {
        @Override
        public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> state, Map<String, ?> options) {
        }

        @Override
        public boolean login() {
            return true;
        }

        @Override
        public boolean commit() {
            return true;
        }

        @Override
        public boolean abort() {
            return true;
        }

        @Override
        public boolean logout() {
            return true;
        }
    }

    /**
     * These lists fill in call order: properties and factories take one entry per registration,
     * and unregistered takes one per call on a returned ServiceRegistration.
     */
    private final List<Dictionary<?, ?>> properties = new ArrayList<>();
    private final List<LoginModuleFactoryServiceFactory> factories = new ArrayList<>();
    private final List<Object> unregistered = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, handler);
    }

    private Bundle bundle(String header) {
        // Every call on this context is taken as registerService(name, service, properties). Each
        // returned registration records that call's properties on any method invoked on it, such
        // as unregister.
        BundleContext bc = proxy(BundleContext.class, (p, m, args) -> {
            assertEquals(LoginModuleFactory.class.getName(), args[0]);
            factories.add((LoginModuleFactoryServiceFactory) args[1]);
            properties.add((Dictionary<?, ?>) args[2]);
            return proxy(ServiceRegistration.class, (r, u, a) -> unregistered.add(args[2]));
        });
        Hashtable<String, String> headers = new Hashtable<>();
        if (header != null) {
            headers.put("Jaas-ModuleClass", header);
        }
        return proxy(Bundle.class, (p, m, args) -> {
            switch (m.getName()) {
                case "getHeaders": return headers;
                case "getBundleContext": return bc;
                case "getVersion": return Version.emptyVersion;
                // The loader is the test's own, so no.such.Module throws ClassNotFoundException
                // here.
                case "loadClass": return Class.forName((String) args[0]);
                // Any other Bundle method, such as the symbolic name, is answered with the string
                // "bundle".
                default: return "bundle";
            }
        });
    }

    @Test
    void publishesAFactoryPerDeclaredModuleUntilTheBundleGoes() {
        LoginModuleBundleTracker tracker = new LoginModuleBundleTracker(null);
        String module = Module.class.getName();
        Bundle bundle = bundle(module + " ; no.such.Module, " + module);

        List<ServiceRegistration<?>> regs = tracker.addingBundle(bundle, null);

        // Three names are listed but only two registrations are expected, so the unloadable class
        // yields none.
        assertEquals(2, regs.size());
        assertEquals(module, properties.get(0).get("module"));
        LoginModuleFactoryImpl factory = factories.get(0).getService(bundle, null);
        assertNotSame(factory.createLoginModule(), factory.createLoginModule());
        tracker.removedBundle(bundle, null, regs);
        // Equality with properties requires each registration to be unregistered exactly once, in
        // registration order.
        assertEquals(properties, unregistered);
        assertNull(tracker.addingBundle(bundle(null), null));
    }
}
