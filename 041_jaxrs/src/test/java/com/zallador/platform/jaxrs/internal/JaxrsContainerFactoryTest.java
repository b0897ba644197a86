/*
 * Tests JaxrsContainerFactory and ServiceUtils.selectorMatches with proxied ServiceReference,
 * ConfigurationAdmin and Configuration objects. The fake ConfigurationAdmin keeps the live
 * configurations in configs, so the list shows which application and frontend pairs exist at any
 * moment. The first test checks that pairing starts only at activate and that a pair's
 * configuration is deleted when either side leaves. The second covers absent, required, matching
 * and unparsable selector filters.
 */
package com.zallador.platform.jaxrs.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.jaxrs.JaxrsFrontend;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Application;

import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

class JaxrsContainerFactoryTest {

    /**
     * Synchronized because configs may be touched from more than one thread. Reads elsewhere
     * iterate a copy.
     */
    private final List<Dictionary<String, Object>> configs = Collections.synchronizedList(new ArrayList<>());

    @Test
    void pairsApplicationsWithABaseWithTheFrontendsTheyTargetAndDeletesThePairWhenASideLeaves() {
        JaxrsContainerFactory factory = new JaxrsContainerFactory();
        factory.setConfigAdmin(configAdmin());
        ServiceReference<Application> app = ref(Map.of("service.id", 1L, "osgi.jaxrs.application.base", "/"));
        factory.addApplication(app);
        // Application 2 has no base, and application 3 targets a whiteboard named other. Neither
        // should be paired with the frontend named wab.whiteboard.
        factory.addApplication(ref(Map.of("service.id", 2L)));
        factory.addApplication(ref(Map.of("service.id", 3L, "osgi.jaxrs.application.base", "/x",
                "osgi.jaxrs.whiteboard.target", "(osgi.jaxrs.name=other)")));
        ServiceReference<JaxrsFrontend> frontend = ref(Map.of("service.id", 10L, "osgi.jaxrs.name", "wab.whiteboard"));
        factory.addFrontend(frontend);
        assertTrue(configs.isEmpty(), "nothing before activation");

        factory.activate();
        // Only application 1 qualifies, so exactly one configuration is expected. It ties the two
        // sides together by service.id filters.
        assertEquals(1, configs.size());
        assertEquals(1L, configs.get(0).get("application.id"));
        assertEquals("(service.id=1)", configs.get(0).get("application.target"));
        assertEquals("(service.id=10)", configs.get(0).get("frontend.target"));

        factory.removeApplication(app);
        assertTrue(configs.isEmpty());
        // After activation, adding an application pairs it at once, with no second activate.
        factory.addApplication(app);
        assertEquals(1, configs.size());
        factory.removeFrontend(frontend);
        assertTrue(configs.isEmpty());
    }

    @Test
    void selectorsAreOptionalUnlessRequiredAndAnInvalidOneMatchesNothing() {
        Map<String, Object> app = Map.of("osgi.jaxrs.name", "app");
        assertTrue(ServiceUtils.selectorMatches(ref(Map.of()), "osgi.jaxrs.application.select", false, app));
        assertFalse(ServiceUtils.selectorMatches(ref(Map.of()), "osgi.jaxrs.application.select", true, app));
        assertTrue(ServiceUtils.selectorMatches(ref(Map.of("osgi.jaxrs.application.select", "(osgi.jaxrs.name=app)")),
                "osgi.jaxrs.application.select", true, app));
        assertFalse(ServiceUtils.selectorMatches(ref(Map.of("osgi.jaxrs.application.select", "(osgi.jaxrs.name=other)")),
                "osgi.jaxrs.application.select", true, app));
        // An unparsable filter matches nothing, even when the selector is optional.
        assertFalse(ServiceUtils.selectorMatches(ref(Map.of("osgi.jaxrs.application.select", "(broken")),
                "osgi.jaxrs.application.select", false, app));
    }

    @SuppressWarnings("unchecked")
    private static <T> ServiceReference<T> ref(Map<String, Object> props) {
        return (ServiceReference<T>) Proxy.newProxyInstance(ServiceReference.class.getClassLoader(), new Class<?>[] { ServiceReference.class },
                (proxy, method, args) -> switch (method.getName()) {
                    case "getProperty" -> props.get(args[0]);
                    case "getPropertyKeys" -> props.keySet().toArray(new String[0]);
                    case "getProperties" -> new Hashtable<>(props);
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == args[0];
                    default -> props.toString();
                });
    }

    /** Keeps the configurations it hands out in configs while they are not deleted. */
    private ConfigurationAdmin configAdmin() {
        // Only two methods are served. listConfigurations applies the filter to each live
        // dictionary and returns null rather than an empty array when none match. Any other call
        // throws.
        return (ConfigurationAdmin) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ConfigurationAdmin.class },
                (proxy, method, args) -> switch (method.getName()) {
                    case "createFactoryConfiguration" -> configuration(new Hashtable<>());
                    case "listConfigurations" -> {
                        List<Configuration> found = new ArrayList<>();
                        // The loop iterates a copy, so configurations added or deleted meanwhile
                        // do not disturb it.
                        for (Dictionary<String, Object> c : new ArrayList<>(configs)) {
                            if (FrameworkUtil.createFilter((String) args[0]).match(c)) {
                                found.add(configuration(c));
                            }
                        }
                        yield found.isEmpty() ? null : found.toArray(new Configuration[0]);
                    }
                    default -> throw new UnsupportedOperationException(method.getName());
                });
    }

    private Configuration configuration(Dictionary<String, Object> props) {
        return (Configuration) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Configuration.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("update")) {
                        // Update merges the given keys into this configuration's dictionary and
                        // adds it to configs. Delete takes it out again. Both return null.
                        for (var keys = ((Dictionary<String, Object>) args[0]).keys(); keys.hasMoreElements();) {
                            String key = keys.nextElement();
                            props.put(key, ((Dictionary<String, Object>) args[0]).get(key));
                        }
                        configs.add(props);
                    } else if (method.getName().equals("delete")) {
                        configs.remove(props);
                    }
                    return null;
                });
    }
}
