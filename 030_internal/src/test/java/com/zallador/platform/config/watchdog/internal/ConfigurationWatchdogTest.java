/*
 * Tests that the watchdog polls its stores and passes each configuration it reads through the
 * filters into Configuration Admin, updating and deleting there as the store changes. The bundle
 * context, bundle, Configuration Admin and configurations are proxies, and a helper class gives
 * FrameworkUtil a bundle outside a framework. The in-memory store reads from the sources map and
 * lists each source's timestamp property. The configs set holds the property tables of the
 * configurations that currently exist. The test changes sources and waits until configs shows the
 * expected state, because the watchdog works on its own polling cycle.
 */
package com.zallador.platform.config.watchdog.internal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.config.store.ConfigurationStore;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

class ConfigurationWatchdogTest {

    /**
     * Sets a poll interval of 1000 and names the store pid and the filter pids that the test
     * registers.
     */
    private static final Map<String, String> PROPS = Map.of(ConfigurationWatchdog.PROP_STORES_POLL, "1000",
            ConfigurationWatchdog.PROP_STORES_SET, "mem", ConfigurationWatchdog.PROP_FILTERS_SET, "f10,f100");
    /**
     * Answers getProperty from PROPS and null to every other call.
     */
    private static final BundleContext CONTEXT = proxy(BundleContext.class,
            (p, m, a) -> m.getName().equals("getProperty") ? PROPS.get(a[0]) : null);

    /** The bundle FrameworkUtil finds for the watchdog's classes outside a framework (META-INF/services). */
    public static class Helper implements FrameworkUtilHelper {
        @Override
        public Optional<Bundle> getBundle(Class<?> classFromBundle) {
            // Every bundle method answers CONTEXT, so the bundle's context is the test's context.
            return Optional.of(proxy(Bundle.class, (p, m, a) -> CONTEXT));
        }
    }

    /**
     * Concurrent because the watchdog reads it from its polling thread while the test changes it.
     */
    private final Map<URI, Map<String, Object>> sources = new ConcurrentHashMap<>();
    /**
     * Identity-based so that each configuration's own table is added and removed, even when two
     * tables hold equal content; synchronized because both threads use it.
     */
    private final Set<Hashtable<String, Object>> configs = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(ConfigurationWatchdogTest.class.getClassLoader(), new Class<?>[] { type }, handler);
    }

    @SuppressWarnings("unchecked")
    private Configuration configuration(Hashtable<String, Object> props) {
        return proxy(Configuration.class, (p, m, a) -> {
            switch (m.getName()) {
            case "update":
                props.putAll((Map<String, Object>) a[0]);
                configs.add(props);
                return null;
            case "delete":
                configs.remove(props);
                return null;
            case "getProperties":
                return new Hashtable<>(props);
            default:
                // getPid answers service.pid; every other method answers service.factoryPid.
                return props.get(m.getName().equals("getPid") ? "service.pid" : "service.factoryPid");
            }
        });
    }

    /**
     * Calls other than listConfigurations get a fresh empty configuration, which joins configs on
     * its first update.
     */
    private final ConfigurationAdmin admin = proxy(ConfigurationAdmin.class, (p, m, a) -> {
        if (!m.getName().equals("listConfigurations")) {
            return configuration(new Hashtable<>());
        }
        Filter filter = FrameworkUtil.createFilter((String) a[0]);
        // The matches are wrapped around the same tables, so updates and deletes through them
        // change the stored entries.
        Configuration[] res = configs.stream().filter(filter::match).map(this::configuration).toArray(Configuration[]::new);
        // No match answers null rather than an empty array.
        return res.length == 0 ? null : res;
    });

    /**
     * Only read and list are used; create and update throw.
     */
    private final ConfigurationStore store = new ConfigurationStore() {
        public URI create(Map<String, Object> configuration) {
            throw new UnsupportedOperationException();
        }

        public Map<String, Object> read(URI src) {
            return new HashMap<>(sources.get(src));
        }

        public long update(URI src, Map<String, Object> configuration) {
            throw new UnsupportedOperationException();
        }

        public void delete(URI src) {
        }

        public Map<URI, Long> list() {
            // A source's listed timestamp comes from its timestamp property, so raising it marks
            // the source as changed.
            return sources.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,
                    e -> Long.valueOf((String) e.getValue().get("com.zallador.config.timestamp"))));
        }
    };

    private static Map<String, Object> source(String src, String timestamp, String value) {
        return Map.of("service.pid", "a", "com.zallador.config.loader.pid", "mem", "com.zallador.config.source", src,
                "com.zallador.config.timestamp", timestamp, "v", value);
    }

    /**
     * Polls up to 100 times at 100 ms, about ten seconds, then asserts once more so a timeout
     * fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean loaded(String value) {
        return configs.stream().anyMatch(c -> value.equals(c.get("v")));
    }

    @Test
    void storeChangesReachConfigAdminThroughTheFiltersInRankingOrder() throws Exception {
        URI src = URI.create("mem:a");
        sources.put(src, source("mem:a", "1", "x"));
        ConfigurationStoreSet stores = new ConfigurationStoreSet();
        stores.addConfigurationStore(store, Map.of("service.pid", "mem"));
        stores.activate(CONTEXT);
        ConfigurationFilterSet filters = new ConfigurationFilterSet();
        // The suffixes show the order: "x-10-100" means the ranking 10 filter ran before the
        // ranking 100 one.
        filters.addConfigurationFilter(c -> c.put("v", c.get("v") + "-100"), Map.of("service.pid", "f100", "service.ranking", 100));
        filters.addConfigurationFilter(c -> c.put("v", c.get("v") + "-10"), Map.of("service.pid", "f10", "service.ranking", 10));
        filters.activate(CONTEXT);
        ConfigurationWatchdog watchdog = new ConfigurationWatchdog();
        watchdog.setConfigurationAdmin(admin);
        watchdog.setConfigurationFilters(filters);
        watchdog.setConfigurationStores(stores);
        watchdog.activate(CONTEXT);
        try {
            await(() -> loaded("x-10-100"));
            sources.put(src, source("mem:a", "2", "y"));
            // A size of 1 shows the new timestamp updated the existing configuration instead of
            // adding a second one.
            await(() -> loaded("y-10-100") && configs.size() == 1);
            // With the source gone from the listing, the watchdog deletes its configuration.
            sources.clear();
            await(configs::isEmpty);
        } finally {
            // Deactivating in finally stops polling even when an assertion fails.
            watchdog.deactivate();
        }
    }
}
