/*
 * Acts as both the JVM-wide JAAS Configuration and a Configuration Admin ManagedServiceFactory.
 * Each factory configuration passed to updated becomes a LoginRealmImpl, and
 * getAppConfigurationEntry hands that realm's module chain to LoginContext. Keys of the form
 * "<index>.module", "<index>.flag" and "<index>.option.<key>" are grouped by index into builders.
 * Each built entry names ProxyLoginModule and carries the module name, the registry and the
 * options. Realms sit in a map keyed by realm name, each wrapped in a lifecycle that registers it
 * as a LoginRealm service and unregisters and disposes it on deleted or close. Every method that
 * touches that map is synchronized.
 */
package com.zallador.platform.jaas.internal;

import com.zallador.platform.jaas.LoginRealm;
import com.zallador.platform.jaas.proxy.LoginModuleFactoryRegistry;
import com.zallador.platform.jaas.proxy.ProxyLoginModule;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.cm.ManagedServiceFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles translating setup and tear down of {@link LoginRealm} objects.
 */
public class ManagedConfiguration extends Configuration implements ManagedServiceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(ManagedConfiguration.class);
    /**
     * "2.option.debug" splits into "2" and "option.debug"; keys such as "realm" or "service.pid"
     * don't match.
     */
    private static Pattern KEY_SPLIT = Pattern.compile("([0-9]+)\\.(.+)");

    /**
     * Keyed by realm name, not pid; deleted finds a pid's realms by scanning values.
     */
    private final Map<String, LoginRealmLifecycle> realms = new HashMap<>();
    private final LoginModuleFactoryRegistry registry;
    private final BundleContext bc;

    public ManagedConfiguration(final BundleContext bc, final LoginModuleFactoryRegistry tracker) {
        this.bc = bc;
        this.registry = tracker;
    }

    // -- Configuration methods

    @Override
    public synchronized AppConfigurationEntry[] getAppConfigurationEntry(final String name) {
        LoginRealmLifecycle lifecycle = realms.get(name);
        // A null result means no realm of that name is configured.
        return lifecycle != null ? lifecycle.realm().entries() : null;
    }

    /**
     * Realms change only through updated and deleted, so there is nothing to reload.
     */
    @Override
    public void refresh() {
    }

    // --- ManagedServiceFactory methods

    @Override
    public String getName() {
        return "JAAS Configurations";
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public synchronized void updated(final String pid, final Dictionary dictionary)
            throws ConfigurationException {
        LOG.info("updated({}, {})", pid, dictionaryToString(dictionary));

        // Removes every realm created from this pid first, so renaming the realm does not leave
        // the old one registered.
        deleted(pid);

        // Client wants an LR registered with this name
        String realmName = (String) dictionary.get("realm");
        // Sorted numerically, so "10.module" follows "2.module" in the JAAS chain; gaps such as 1,
        // 5, 9 are allowed.
        SortedMap<Integer, AppConfigurationEntryBuilder> builders = new TreeMap<>();

        for (Enumeration<String> keys = dictionary.keys(); keys.hasMoreElements();) {
            String key = keys.nextElement();
            Object val = dictionary.get(key);

            // Decompose the entry key. Skip if not found.
            Matcher match = KEY_SPLIT.matcher(key);
            if (!match.matches()) {
                LOG.debug("Ignoring entry {}={}", key, val);
                continue;
            }

            // A digit run too large for an int makes parseInt throw.
            int index = Integer.parseInt(match.group(1));
            AppConfigurationEntryBuilder builder = builders.get(index);
            if (builder == null) {
                builder = new AppConfigurationEntryBuilder(registry);
                builders.put(index, builder);
            }

            String entryKey = match.group(2);
            // Other suffixes are ignored, but the builder for that index still exists and build
            // will reject it if it never gets a module.
            if ("module".equals(entryKey)) {
                builder.setName((String) val);
            } else if ("flag".equals(entryKey)) {
                builder.setFlag((String) val);
            } else if (entryKey.startsWith("option")) {
                // "option.debug" gives "debug"; the extra 1 skips the dot.
                String optionKey = entryKey.substring("option".length() + 1);
                builder.addOption(optionKey, val);
            }
        }

        // A missing module or flag throws here, before any registration; the old realm for this
        // pid is already gone by then.
        List<AppConfigurationEntry> entries = new ArrayList<>(builders.size());
        for (AppConfigurationEntryBuilder builder : builders.values()) {
            entries.add(builder.build());
        }
        LoginRealmImpl realm = new LoginRealmImpl(realmName, entries, this);
        LoginRealmLifecycle lifecycle = new LoginRealmLifecycle(realm, dictionary);
        // A realm of the same name from another pid is replaced, and its service is unregistered
        // and disposed.
        LoginRealmLifecycle previous = realms.put(realmName, lifecycle);
        if (previous != null) {
            previous.close();
        }
        // Registration happens only after the map holds the new realm.
        lifecycle.open();

        LOG.info("created {}", realm);
    }

    @Override
    public synchronized void deleted(final String pid) {
        LOG.info("deleted({})", pid);

        for (Iterator<Map.Entry<String, LoginRealmLifecycle>> iter = realms.entrySet().iterator(); iter
                .hasNext();) {

            Map.Entry<String, LoginRealmLifecycle> e = iter.next();
            LoginRealmLifecycle realm = e.getValue();

            // The pid comes from the copied configuration's service.pid property.
            if (realm.pid().equals(pid)) {
                realm.close();
                iter.remove();
                LOG.info("removed {}", realm.realm());
            }
        }
    }

    /**
     * Unregisters and disposes every realm and leaves the map empty.
     */
    public synchronized void close() {
        for (Iterator<LoginRealmLifecycle> iter = realms.values().iterator(); iter.hasNext();) {
            LoginRealmLifecycle lifecycle = iter.next();
            LOG.info("Closing LoginRealmLifecycle" + lifecycle);
            lifecycle.close();
            iter.remove();
        }
    }

    /**
     * The output keeps a trailing separator, e.g. "{realm=x, }".
     */
    private static String dictionaryToString(final Dictionary<String, Object> dict) {
        StringBuilder builder = new StringBuilder("{");
        for (Enumeration<String> keys = dict.keys(); keys.hasMoreElements();) {
            String key = keys.nextElement();
            builder.append(key + "=" + dict.get(key) + ", ");
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * Helper to define modules in a LR.
     */
    private static class AppConfigurationEntryBuilder {

        private final LoginModuleFactoryRegistry registry;
        private String name;
        private AppConfigurationEntry.LoginModuleControlFlag flag;
        private final Map<String, Object> options = new HashMap<>();

        public AppConfigurationEntryBuilder(final LoginModuleFactoryRegistry registry) {
            this.registry = registry;
        }

        public void setName(final String name) {
            // Each dictionary key is unique, so a second call can only come from repeated use of
            // the builder.
            if (this.name != null) {
                throw new IllegalStateException("Name already set: " + name);
            }
            this.name = name;
        }

        public void setFlag(final String flag) {
            if (this.flag != null) {
                throw new IllegalStateException("Flag already set: " + flag);
            }
            this.flag = resolveFlag(flag);
        }

        public void addOption(final String key, final Object val) {
            options.put(key, val);
        }

        public AppConfigurationEntry build() {

            if (name == null) {
                throw new IllegalStateException("No module name defined");
            }
            if (flag == null) {
                throw new IllegalStateException("No flag defined for " + name);
            }

            // These three keys are the only options the JAAS entry carries; the user's options are
            // nested under "delegate.options".
            Map<String, Object> proxyOpts = new HashMap<>();
            proxyOpts.put("factory.name", name);
            proxyOpts.put("factory.tracker", registry);
            proxyOpts.put("delegate.options", options);
            return new AppConfigurationEntry(ProxyLoginModule.class.getName(), flag, proxyOpts);
        }

        /**
         * Matching ignores case, so "Required" gives REQUIRED; any other value throws out of
         * updated.
         */
        private static AppConfigurationEntry.LoginModuleControlFlag resolveFlag(final String name) {
            if ("required".equalsIgnoreCase(name)) {
                return AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
            }
            if ("requisite".equalsIgnoreCase(name)) {
                return AppConfigurationEntry.LoginModuleControlFlag.REQUISITE;
            }
            if ("sufficient".equalsIgnoreCase(name)) {
                return AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT;
            }
            if ("optional".equalsIgnoreCase(name)) {
                return AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL;
            }
            throw new IllegalArgumentException("Unknown flag " + name);
        }
    }

    /**
     * Tracks life cycle of a realm via Configuration Admin.
     */
    private class LoginRealmLifecycle {

        private final Dictionary<String, Object> props;
        private final LoginRealmImpl realm;

        /**
         * Set by open; close assumes open has already run.
         */
        private ServiceRegistration<?> reg;

        public LoginRealmLifecycle(final LoginRealmImpl realm,
                final Dictionary<String, Object> config) {
            this.realm = realm;
            // Copied so that the service properties and pid() stay fixed even if the caller's
            // dictionary changes later.
            this.props = new Hashtable<>();

            for (Enumeration<String> keys = config.keys(); keys.hasMoreElements();) {
                String key = keys.nextElement();
                Object val = config.get(key);
                props.put(key, val);
            }
        }

        public LoginRealmImpl realm() {
            return realm;
        }

        public String pid() {
            return (String) props.get(Constants.SERVICE_PID);
        }

        public void open() {
            // Publishes the realm with the whole configuration as service properties, including
            // "realm" and the numbered keys.
            reg = bc.registerService(LoginRealm.class.getName(), realm, props);
            LOG.info("Registered LoginRealm service " + realm + " with props " + props);
        }

        public void close() {
            // Unregisters before dispose, so lookups stop returning the realm before it refuses
            // new login contexts.
            reg.unregister();
            realm.dispose();
            LOG.info("Unregistered LoginRealm service " + realm + " with props " + props);
        }
    }
}
