/*
 * Keeps one ConfigurationStore and ConfigurationAdmin in step: each refresh compares the store's
 * listed sources and timestamps with the configurations already tagged for this store, then
 * deletes, updates or creates configurations so the two match. schedule starts refreshes on a
 * supplied scheduler, either once or at a fixed rate, and registers a ConfigurationLoader adaptor;
 * shutdown cancels the refreshes, unregisters the adaptor and deletes every configuration tagged
 * with this store's pid. Store data passes through the given filter list before it reaches
 * ConfigurationAdmin. schedule, shutdown, refresh and the adaptor's load and unload all lock this
 * instance, so only one of them changes the shared state at a time.
 */
package com.zallador.platform.config.watchdog.internal;

import com.zallador.platform.config.loader.ConfigurationLoader;
import com.zallador.platform.config.store.ConfigurationFilter;
import com.zallador.platform.config.store.ConfigurationStore;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationStoreSync {
    private static final Logger LOG = LoggerFactory.getLogger(ConfigurationStoreSync.class);

    private final String storePid;
    private final ConfigurationStore store;
    /**
     * Applied in list order; each filter may modify the configuration map in place before it is
     * stored.
     */
    private final List<ConfigurationFilter> filters;
    private final ConfigurationAdmin admin;
    /**
     * Wraps refresh so that a failure is only logged at debug level; an exception escaping a
     * scheduleAtFixedRate task would cancel all later runs.
     */
    private final Runnable command;

    /**
     * Last interval passed to schedule. Zero or less means a single initial load, and only in that
     * mode does the adaptor's unload do anything.
     */
    private long poll;
    /**
     * Non-null from schedule until shutdown; refresh checks it, so a run that starts after
     * shutdown does nothing.
     */
    private ScheduledFuture<?> handle;
    /**
     * Last seen store timestamp per source. It is created lazily on the first refresh from the
     * markers of configurations already loaded, so sources whose marker matches the store are not
     * rewritten at startup.
     */
    private Map<URI, Long> timestamps;
    /**
     * Null when no adaptor is registered, which makes register and unregister idempotent.
     */
    private ServiceRegistration<?> legacyAdaptor;

    public ConfigurationStoreSync(String storePid, ConfigurationStore store, List<ConfigurationFilter> filters, ConfigurationAdmin admin) {
        LOG.info("Available filters for {} for store {} with pid {} : {} ", this.toString(), store, storePid, filters);
        this.storePid = storePid;
        this.store = store;
        this.filters = filters;
        this.admin = admin;
        this.command = () -> {
            try {
                refresh();
            } catch (Exception e) {
                LOG.debug("Failed to refresh " + storePid, e);
            }
        };
    }

    /**
     * Cancelling with false lets a running refresh finish, so calling this again only changes the
     * interval; both branches run the first refresh at once.
     */
    public synchronized void schedule(ScheduledExecutorService scheduler, long poll) {
        LOG.debug("Sheduling configuration refresh of {} at interval {}", this.storePid, poll);
        if (handle != null) {
            handle.cancel(false);
        }
        this.poll = poll;
        if (poll > 0) {
            // regular poll-based scanning
            this.handle = scheduler.scheduleAtFixedRate(this.command, 0, poll, TimeUnit.MILLISECONDS);
        } else {
            // initial loading without polling
            this.handle = scheduler.schedule(this.command, 0, TimeUnit.MILLISECONDS);
        }
        // Called on every reschedule, but registerLegacyAdaptor returns early once an adaptor
        // exists, so only one is registered.
        this.registerLegacyAdaptor();
    }

    public synchronized void shutdown() {
        unregisterLegacyAdaptor();
        if (handle != null) {
            handle.cancel(false);
            // Clearing handle makes a refresh that is already queued, or waiting for the lock,
            // return without touching ConfigurationAdmin.
            handle = null;
        }
        try {
            // A null source matches every configuration tagged with this store's pid, so
            // everything this store loaded is removed; one IOException stops the loop for the
            // rest.
            for (Configuration cnf : findConfigurations(null)) {
                cnf.delete();
            }
        } catch (IOException e) {
            LOG.debug("Failed to unload the configurations of " + storePid, e);
        }
    }

    private synchronized void refresh() throws IOException {
        if (handle == null) {
            return;
        }

        // Both maps go from source URI to timestamp: available comes from the store, loaded from
        // the markers on existing configurations.
        Map<URI, Long> available = store.list();
        Map<URI, Long> loaded = findLoaded();

        if (timestamps == null) {
            timestamps = new HashMap<>(loaded);
        }

        // Remove loaded, but not available
        Set<URI> delete = new HashSet<>(loaded.keySet());
        // Example: loaded {a,b} and available {b,c} give delete {a}, update {b} and create {c}.
        delete.removeAll(available.keySet());
        // Deletion ignores timestamps; each failure is logged and the loop moves on to the next
        // source.
        for (URI src : delete) {
            try {
                this.delete(src);
            } catch (Exception e) {
                LOG.error("Failed to unload " + src + " from store " + storePid);
            }
        }

        // Update loaded and available
        Set<URI> update = new HashSet<>(loaded.keySet());
        update.retainAll(available.keySet());
        for (URI src : update) {
            // A source is only rewritten when the store's timestamp differs from the recorded one:
            // recorded 100 and listed 120 triggers an update, while 100 and 100 is skipped.
            if (timestampChanged(src, available)) {
                try {
                    this.update(src);
                } catch (Exception e) {
                    LOG.error("Failed to update " + src + " loaded from store " + storePid, e);
                }
            }
        }

        // Load available, but not loaded
        Set<URI> create = new HashSet<>(available.keySet());
        create.removeAll(loaded.keySet());
        for (URI src : create) {
            // A new source with no recorded timestamp is created. A source the filters rejected
            // has the timestamp from its read data recorded, so it is not retried while the store
            // lists that same value.
            if (timestampChanged(src, available)) {
                try {
                    this.create(src);
                } catch (Exception e) {
                    LOG.error("Failed to load " + src + " from store " + storePid, e);
                }
            }
        }
    }

    private Map<URI, Long> findLoaded() throws IOException {
        Map<URI, Long> loaded = new HashMap<>();
        for (Configuration conf : findConfigurations(null)) {
            @SuppressWarnings("unchecked")
            Dictionary<String, Object> props = conf.getProperties();
            try {
                // Configurations without a source or timestamp marker, or with ones that cannot be
                // parsed, are skipped here, so refresh neither updates nor deletes them.
                URI src = URI.create((String) props.get("com.zallador.config.source"));
                long srcStamp = Converters.toLong(props.get("com.zallador.config.timestamp"));
                loaded.put(src, srcStamp);
            } catch (Exception e) {
                LOG.debug("Bad configuration store markers in " + Converters.configName(conf), e);
            }
        }
        return loaded;
    }

    private boolean update(URI src) throws IOException {
        LOG.info("Update configuration for {}", src);

        // The read happens before the try, so a failing read leaves the recorded timestamp
        // unchanged and the source is retried on the next refresh. Once the read succeeds, the
        // timestamp is recorded even if filtering rejects the data or the update throws.
        Map<String, Object> config = store.read(src);
        try {
            List<Configuration> caConfigs = findConfigurations(src);
            // Returns false when no configuration is tagged with this source.
            if (caConfigs.isEmpty()) {
                return false;
            }

            // Only the first match is used; a configuration the filters now reject is deleted
            // rather than left with old values.
            Configuration oldConf = caConfigs.get(0);
            if (!filter(config)) {
                LOG.info("Filtering failed. Unloading {} originally from {}", Converters.configName(oldConf), src);
                oldConf.delete();
                return true;
            }

            Map<String, Object> safeForLoggingCopy = hideCharArraysInConfiguration(config);
            LOG.info("Updating the configuration: {}", safeForLoggingCopy);

            // The whole map, markers included, replaces the stored properties; the markers
            // findLoaded reads back therefore come from the store's own data.
            oldConf.update(Converters.copy(config, new Hashtable<>()));
            return true;
        } finally {
            timestampUpdate(src, config);
        }
    }

    private boolean create(URI src) throws IOException {
        LOG.info("Create configuration for {}", src);

        Map<String, Object> config = store.read(src);
        try {
            if (!filter(config)) {
                LOG.info("Filtering failed. Ignoring {}", src);
                return false;
            }

            Configuration caConfig = null;
            // A factory pid yields a new factory configuration with a generated pid; otherwise
            // service.pid selects or creates a singleton configuration. The "?" location is a
            // multi-location binding, so the configuration is not tied to one bundle.
            String pid = (String) config.get(ConfigurationAdmin.SERVICE_FACTORYPID);
            if (pid != null) {
                caConfig = admin.createFactoryConfiguration(pid, "?");
            } else {
                pid = (String) config.get(Constants.SERVICE_PID);
                caConfig = admin.getConfiguration(pid, "?");
            }

            Map<String, Object> safeForLoggingCopy = hideCharArraysInConfiguration(config);
            LOG.info("Updating the configuration: {}", safeForLoggingCopy);

            caConfig.update(Converters.copy(config, new Hashtable<>()));
            return true;
        } finally {
            timestampUpdate(src, config);
        }
    }

    private boolean delete(URI src) throws IOException {
        try {
            List<Configuration> caConfigs = findConfigurations(src);
            if (caConfigs.isEmpty()) {
                return false;
            }

            LOG.info("Unloading {}", src);
            // Only the first configuration tagged with the source is deleted.
            caConfigs.get(0).delete();
            return true;
        } finally {
            // The timestamp is dropped in every case, so if the source reappears it counts as new
            // and is recreated.
            if (timestamps != null) {
                timestamps.remove(src);
            }
        }
    }

    private boolean filter(Map<String, Object> conf) {
        // A missing "enabled" counts as enabled; a value such as "false" or Boolean.FALSE rejects
        // the configuration before any filter runs.
        boolean enabled = Converters.toBoolean(conf.getOrDefault("enabled", true));
        if (!enabled) {
            LOG.info("Configuration is disabled: {}", conf);
            return false;
        }
        // Filters share one map, so later filters see earlier changes; the first exception rejects
        // the configuration.
        for (ConfigurationFilter filter : filters) {
            try {
                filter.modifyConfiguration(conf);
            } catch (Exception e) {
                LOG.error("Filter " + filter + " failed config: " + conf, e);
                return false;
            }
        }
        return true;
    }

    private List<Configuration> findConfigurations(URI src) throws IOException {
        try {
            // Example: storePid "a(b)" gives (com.zallador.config.loader.pid=a\(b\)); when a
            // source is given, both conditions are joined with &.
            String filter = "(com.zallador.config.loader.pid=" + escapeFilterValue(storePid) + ")";
            if (src != null) {
                filter = "(&" + filter + "(" + "com.zallador.config.source" + "=" + escapeFilterValue(src.toString()) + "))";
            }
            return Converters.list(admin.listConfigurations(filter));
        } catch (InvalidSyntaxException e) {
            // Escaping keeps the filter parsable, so InvalidSyntaxException is not expected and is
            // rethrown unchecked.
            throw new RuntimeException("Unexpected", e);
        }
    }

    /**
     * Backslash-escapes the characters that are special in OSGi filter values; for example, "x*"
     * becomes "x\*".
     */
    private static String escapeFilterValue(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == '*' || c == '(' || c == ')') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Only called after refresh has set timestamps. A source that was never recorded, or whose
     * listed value differs from the recorded one, counts as changed.
     */
    private boolean timestampChanged(URI src, Map<URI, Long> current) {
        Long prev = timestamps.get(src);
        Long curr = current.get(src);
        return prev == null || !prev.equals(curr);
    }

    private void timestampUpdate(URI src, Map<String, Object> config) {
        // Takes the timestamp from the read data, not from the list; a missing or non-numeric
        // marker makes toLong throw.
        long timestamp = Converters.toLong(config.get("com.zallador.config.timestamp"));
        if (timestamps != null) {
            timestamps.put(src, timestamp);
        }
    }

    private void registerLegacyAdaptor() {
        if (legacyAdaptor != null) {
            // Already registered
            return;
        }

        // The loader pid is the same key findConfigurations filters on, which ties the adaptor to
        // this store's configurations.
        Dictionary<String, Object> props = new Hashtable<>();
        props.put("com.zallador.config.loader.pid", storePid);
        props.put("com.zallador.config.loader.description", "Legacy adaptor for ConfigurationStore " + storePid);

        ConfigurationLoader adaptor = new ConfigurationLoader() {
            @Override
            public boolean load(URL source) throws IOException {
                URI uriSource;
                try {
                    uriSource = source.toURI();
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }

                synchronized (ConfigurationStoreSync.this) {
                    // Only refreshes a source already loaded from this store; new sources are left
                    // to refresh.
                    if (findConfigurations(uriSource).isEmpty()) {
                        return false;
                    }
                    ConfigurationStoreSync.this.update(uriSource);
                    return true;
                }
            }

            @Override
            public boolean unload(URL source) {
                synchronized (ConfigurationStoreSync.this) {
                    // Do not unload if the polling refresh is in place
                    if (poll > 0) {
                        return false;
                    }

                    try {
                        return ConfigurationStoreSync.this.delete(source.toURI());
                    } catch (URISyntaxException e) {
                        LOG.debug("Failed to convert " + source + " to URI.");
                    } catch (IOException e) {
                        LOG.debug("Failed to delete " + source);
                    }

                    return false;
                }
            }

            @Override
            public Set<URL> findSources() throws IOException {
                Set<URL> res = new HashSet<>();
                for (Entry<URI, Long> e : store.list().entrySet()) {
                    // URI.toURL throws MalformedURLException, an IOException, for relative URIs or
                    // unknown schemes, and that fails the whole call.
                    res.add(e.getKey().toURL());
                }
                return res;
            }
        };

        // The service is registered under this bundle's context, so the framework removes it when
        // the bundle stops, even without unregister.
        BundleContext bc = FrameworkUtil.getBundle(getClass()).getBundleContext();
        legacyAdaptor = bc.registerService(ConfigurationLoader.class, adaptor, props);
    }

    private void unregisterLegacyAdaptor() {
        if (legacyAdaptor != null) {
            try {
                // unregister throws IllegalStateException once the registration is gone, for
                // example after the bundle stopped; the reference is cleared either way.
                legacyAdaptor.unregister();
            } catch (IllegalStateException e) {
                // Already unregistered
            }
            legacyAdaptor = null;
        }
    }

    /**
     * This is a shallow copy: only the logged map holds the masked values, while
     * ConfigurationAdmin receives the original map with its char[] values.
     */
    private static Map<String, Object> hideCharArraysInConfiguration(Map<String, Object> config) {
        // char[] values may carry credentials, so they are masked in the copy used for logging
        Map<String, Object> safeForLoggingCopy = new HashMap<>(config);
        for (Entry<String, Object> entry : config.entrySet()) {
            if (entry.getValue() instanceof char[]) {
                safeForLoggingCopy.put(entry.getKey(), "[hidden]");
            }
        }
        return safeForLoggingCopy;
    }
}
