/*
 * Tests how ServiceInstanceFactoryImpl creates a repository instance from a component factory,
 * stores its configuration and rolls it back when a step fails. setUp wires fakes for the
 * collaborators: a bundle context, configuration admin, an in-memory configuration store and a
 * component factory registered as "localfolder.factory". The store's create handler binds a
 * lifecycle manager on a new thread, which is what the factory waits for. Flags make activation,
 * binding or storing fail, and the fields record what the fake factory received, whether its
 * instance was disposed and what the store still holds.
 */
package com.zallador.platform.lar.instance.factory.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.config.store.ConfigurationFilter;
import com.zallador.platform.config.store.ConfigurationStore;
import com.zallador.platform.lar.instance.error.impl.ComponentErrorsRegistryImpl;
import com.zallador.platform.lar.instance.factory.ServiceInstanceFactoryException;
import com.zallador.platform.lar.instance.manager.ServiceLifecycleManager;
import com.zallador.platform.repository.Repository;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentException;
import org.osgi.service.component.ComponentInstance;

class ServiceInstanceFactoryImplTest {

    /**
     * Base pid of the configuration; the tests expect each instance's pid to be this plus "-" plus
     * the instance name, for example PID + "-docs".
     */
    private static final String PID = "com.zallador.repository.localfolder.pid";

    private final ServiceInstanceFactoryImpl factory = new ServiceInstanceFactoryImpl();
    private final ComponentErrorsRegistryImpl errors = new ComponentErrorsRegistryImpl();
    /**
     * Configurations the fake store holds, keyed by the URI that create returns. Delete removes an
     * entry, so an empty map after a failure means the stored configuration was rolled back.
     */
    private final Map<URI, Map<String, Object>> stored = Collections.synchronizedMap(new HashMap<>());
    private final Object repository = new Object();
    /**
     * Properties the fake component factory was last given to create an instance.
     */
    private Dictionary<String, ?> created;
    /**
     * Instance handed to the lifecycle manager; non-null shows that the factory's instance was
     * taken.
     */
    private ComponentInstance bound;
    private boolean disposed;
    /**
     * When set, the fake component factory throws this instead of creating an instance.
     */
    private RuntimeException activationFailure;
    /**
     * When false, create binds no lifecycle manager, so no manager ever takes the new instance.
     */
    private boolean lifecycleManagerTakesInstances = true;
    /**
     * When set, the store's create throws this before anything is stored.
     */
    private IOException storeFailure;

    /** The lifecycle manager that the configuration written to the store brings up. */
    private final ServiceLifecycleManager manager = new ServiceLifecycleManager() {
        public String getComponentName() { return "docs"; }
        public ComponentType getComponentType() { return ComponentType.REPOSITORY; }
        // Records the bound instance so the first test can check that the manager received it.
        public void bindInstance(ComponentInstance instance) { bound = instance; }
        public void disposeInstance() { }
    };

    @BeforeEach
    void setUp() {
        // These proxies answer every call with one fixed value: an empty list for the bundle
        // context and null for configuration admin.
        factory.activate((BundleContext) proxy(BundleContext.class, List.of()));
        factory.setConfigurationAdmin((ConfigurationAdmin) proxy(ConfigurationAdmin.class, null));
        factory.setComponentErrorsRegistry(errors);
        // In-memory store: create and delete are handled, and every other method returns null.
        factory.setConfigurationStore((ConfigurationStore) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ConfigurationStore.class }, (p, m, args) -> {
                    if (m.getName().equals("create")) {
                        if (storeFailure != null) {
                            throw storeFailure;
                        }
                        // URIs are numbered by the current store size, so the first create returns
                        // file:/store/0.
                        URI uri = URI.create("file:/store/" + stored.size());
                        // Keeps a copy of the written map, so assertions see exactly what the
                        // factory stored at that moment.
                        stored.put(uri, new HashMap<>((Map<String, Object>) args[0]));
                        if (lifecycleManagerTakesInstances) {
                            // Binding runs on its own thread after create has stored the
                            // configuration. The factory therefore sees the manager arrive
                            // asynchronously, as it would when the written configuration brings
                            // the manager up.
                            new Thread(() -> factory.addBindComponent(manager, Map.of("service.factoryPid", PID))).start();
                        }
                        return uri;
                    }
                    // Delete returns the removed map, or null when the URI is unknown.
                    return m.getName().equals("delete") ? stored.remove(args[0]) : null;
                }));
        // Fake component factory, found through the component name that createInstance is given as
        // its second argument.
        factory.addComponentFactories(properties -> {
            if (activationFailure != null) {
                throw activationFailure;
            }
            created = properties;
            return new ComponentInstance() {
                public void dispose() { disposed = true; }
                public Object getInstance() { return repository; }
            };
        }, Map.of("component.name", "localfolder.factory"));
    }

    /**
     * Dynamic proxy of the given interface that returns result for every method.
     */
    private static Object proxy(Class<?> type, Object result) {
        return Proxy.newProxyInstance(ServiceInstanceFactoryImplTest.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> result);
    }

    /**
     * Configuration with a secured key and a registry.instance object. The first test expects
     * these to be split differently between the stored configuration and the instance properties.
     */
    private Properties conf() {
        Properties conf = new Properties();
        conf.putAll(Map.of("name", "docs", "type", "localfolder", "localStore", "file:/docs/", "service.pid", PID,
                "@secure.password", "pw", "registry.instance", new Object()));
        return conf;
    }

    @Test
    void createdInstanceKeepsItsConfigurationUnderItsOwnPid() throws Exception {
        // Registers a configuration filter that does nothing, through reflection on
        // addConfigurationFilter. The test then checks that creation still stores the expected map
        // with a filter present.
        Method addFilter = ServiceInstanceFactoryImpl.class.getDeclaredMethod("addConfigurationFilter", ConfigurationFilter.class);
        addFilter.setAccessible(true);
        addFilter.invoke(factory, (ConfigurationFilter) config -> { });

        assertSame(repository, factory.createInstance(Repository.class, "localfolder.factory", conf()));

        // The stored map keeps the secured key with its "@secure." prefix, drops registry.instance
        // and carries the derived pid PID + "-docs".
        assertEquals(Map.of("name", "docs", "type", "localfolder", "localStore", "file:/docs/", "service.pid", PID + "-docs",
                "@secure.password", "pw"), stored.values().iterator().next());
        assertEquals(PID + "-docs", created.get("service.pid"));
        // The instance properties receive the secured value under the key without its prefix, and
        // they keep registry.instance.
        assertEquals("pw", created.get("password"));
        assertTrue(created.get("registry.instance") != null);
        assertTrue(bound != null);
    }

    @Test
    void failedActivationReportsTheRecordedError() {
        IllegalStateException recorded = new IllegalStateException("no such folder");
        // The error is recorded under the derived pid before creation, so the factory can find it
        // when activation fails. The test expects that recorded error as the cause instead of the
        // ComponentException.
        errors.addException(PID + "-docs", recorded);
        activationFailure = new ComponentException("activation failed");
        ServiceInstanceFactoryException e = assertThrows(ServiceInstanceFactoryException.class,
                () -> factory.createInstance(Repository.class, "localfolder.factory", conf()));
        assertSame(recorded, e.getCause());
        assertTrue(stored.isEmpty());
    }

    @Test
    void instanceNoLifecycleManagerTakesIsRolledBack() {
        // With no manager bound, creation must fail, dispose the created instance and delete its
        // stored configuration.
        lifecycleManagerTakesInstances = false;
        assertThrows(ServiceInstanceFactoryException.class, () -> factory.createInstance(Repository.class, "localfolder.factory", conf()));
        assertTrue(disposed);
        assertTrue(stored.isEmpty());
    }

    @Test
    void instanceWhoseConfigurationCannotBeStoredIsDisposed() {
        // Storing fails, yet the instance is disposed, so the test expects the instance to have
        // been created before the failed store call.
        storeFailure = new IOException("disk full");
        assertThrows(ServiceInstanceFactoryException.class, () -> factory.createInstance(Repository.class, "localfolder.factory", conf()));
        assertTrue(disposed);
    }

    @Test
    void rejectsBadNamesAndUnknownFactories() {
        Properties badName = conf();
        // The name "a(b" and the type String are rejected with IllegalArgumentException. The
        // unregistered factory "git.factory" raises ServiceInstanceFactoryException instead.
        badName.put("name", "a(b");
        assertThrows(IllegalArgumentException.class, () -> factory.createInstance(Repository.class, "localfolder.factory", badName));
        assertThrows(ServiceInstanceFactoryException.class, () -> factory.createInstance(Repository.class, "git.factory", conf()));
        assertThrows(IllegalArgumentException.class, () -> factory.createInstance(String.class, "localfolder.factory", conf()));
    }
}
