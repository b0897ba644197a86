/*
 * Tests that resource registries hand each configured resource to the listener services whose web
 * context matches it. Each listener is a fake service reference whose only property is its context
 * path, and a recording listener is stored under that reference in the services map. The fake
 * bundle context looks listeners up in that map. The tests then call updated and deleted with a
 * pid and properties, as Configuration Admin would, and compare the recorded calls.
 */
package com.zallador.platform.catalina.jndi.registry.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.catalina.jndi.registry.ResourceListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.ConfigurationException;

class RegistryTest {

    /** What each listener got, as "context: bind|unbind name". */
    private final List<String> calls = new ArrayList<>();
    /**
     * Keyed by identity because the reference proxies answer null to hashCode and equals, which
     * would throw on unboxing in an ordinary hash map.
     */
    private final Map<Object, ResourceListener> services = new IdentityHashMap<>();

    @Test
    void resourcesReachTheListenersOfTheirContextOrAllWithoutOneAndNeedNameTypeAndFactory() throws Exception {
        ResourceRegistry registry = new ResourceRegistry(context());
        // A listener registered with a null context receives resources of every context; the first
        // two receive only resources without a context or with their own.
        registry.addingService(listener("/a"));
        registry.addingService(listener("/b"));
        registry.addingService(listener(null));
        // p1 names context /a, so it reaches the /a listener and the null listener but not /b; p2
        // has no context and reaches all three, giving the five expected calls.
        registry.updated("p1", props("name", "jdbc/x", "type", "javax.sql.DataSource", "factory", "service", "context", "/a"));
        registry.updated("p2", props("name", "mail", "type", "javax.mail.Session", "factory", "f"));
        assertEquals(List.of("/a: bind jdbc/x", "/a: bind mail", "/b: bind mail", "null: bind jdbc/x", "null: bind mail"), sorted());

        calls.clear();
        // p3 lacks a factory and is rejected; the assertion below shows it bound nothing, since
        // the only calls left are p1's unbinds.
        assertThrows(ConfigurationException.class, () -> registry.updated("p3", props("name", "n", "type", "t")));
        registry.deleted("p1");
        assertEquals(List.of("/a: unbind jdbc/x", "null: unbind jdbc/x"), sorted());
    }

    @Test
    void updatedResourceUnbindsItsPreviousBindingFirst() throws Exception {
        ResourceRegistry registry = new ResourceRegistry(context());
        registry.addingService(listener("/a"));
        registry.updated("p1", props("name", "jdbc/x", "type", "javax.sql.DataSource", "factory", "service"));
        calls.clear();
        registry.updated("p1", props("name", "jdbc/y", "type", "javax.sql.DataSource", "factory", "service"));
        assertEquals(List.of("/a: unbind jdbc/x", "/a: bind jdbc/y"), calls);
    }

    @Test
    void envEntriesAreSplitByIndexInheritTheContextAndAllNeedNameTypeAndValue() throws Exception {
        EnvEntryResourceRegistry registry = new EnvEntryResourceRegistry(context());
        registry.addingService(listener("/a"));
        registry.addingService(listener("/b"));
        // The index before the first dot is read as a number, so "02.env-entry.name" and
        // "2.env-entry.type" form one entry, named two. Both entries take the configuration's
        // context /a, so /b gets nothing.
        registry.updated("p1", props("context", "/a", "1.env-entry.name", "one", "1.env-entry.type", "java.lang.String",
                "1.env-entry.value", "1", "02.env-entry.name", "two", "2.env-entry.type", "java.lang.Integer", "2.env-entry.value", "2"));
        assertEquals(List.of("/a: bind one", "/a: bind two"), sorted());

        calls.clear();
        // The entry has no value; the whole configuration fails before anything is bound.
        assertThrows(ConfigurationException.class, () -> registry.updated("p2", props("1.env-entry.name", "three",
                "1.env-entry.type", "java.lang.String")));
        assertEquals(List.of(), calls);
    }

    /**
     * Sorts a copy in natural order so the assertions do not depend on the order in which the
     * registry visits listeners.
     */
    private List<String> sorted() {
        List<String> sorted = new ArrayList<>(calls);
        sorted.sort(null);
        return sorted;
    }

    /**
     * Takes alternating keys and values; an odd count throws at the missing value.
     */
    private static Hashtable<String, Object> props(String... keyValues) {
        Hashtable<String, Object> props = new Hashtable<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            props.put(keyValues[i], keyValues[i + 1]);
        }
        return props;
    }

    @SuppressWarnings("unchecked")
    private ServiceReference<ResourceListener> listener(String context) {
        ServiceReference<ResourceListener> ref = (ServiceReference<ResourceListener>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ServiceReference.class }, (proxy, method, args) -> "getProperty".equals(method.getName())
                        && "osgi.web.contextpath".equals(args[0]) ? context : null);
        services.put(ref, new ResourceListener() {
            public void bind(Map<String, String> resource) {
                calls.add(context + ": bind " + resource.get("name"));
            }

            public void unbind(Map<String, String> resource) {
                calls.add(context + ": unbind " + resource.get("name"));
            }
        });
        return ref;
    }

    /** getService answers the listener behind the reference. */
    private BundleContext context() {
        // Every method, not only getService, is answered with the listener mapped to its first
        // argument.
        return (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { BundleContext.class },
                (proxy, method, args) -> services.get(args[0]));
    }
}
