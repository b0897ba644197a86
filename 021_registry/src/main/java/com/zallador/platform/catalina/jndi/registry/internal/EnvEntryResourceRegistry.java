/*
 * Collects environment entries from factory configurations and binds each one on every
 * ResourceListener whose web context matches. A single configuration can carry several entries,
 * written as keys "<n>.env-entry.<prop>". updated groups these keys by n into one map per entry,
 * requires name, type and value in each map, and stores the group under the configuration PID.
 * Listeners are kept by context path. A newly tracked listener receives every stored entry, and a
 * removed one has them all unbound. The shared maps are read and changed only under this object's
 * monitor, and listener callbacks run while it is held.
 */
package com.zallador.platform.catalina.jndi.registry.internal;

import static com.zallador.platform.catalina.jndi.registry.ResourceConstants.CONTEXT_NAME;
import static com.zallador.platform.catalina.jndi.registry.ResourceConstants.RES_CONTEXT;
import static com.zallador.platform.catalina.jndi.registry.ResourceConstants.RES_NAME;
import static com.zallador.platform.catalina.jndi.registry.ResourceConstants.RES_TYPE;
import static com.zallador.platform.catalina.jndi.registry.ResourceConstants.RES_VALUE;

import com.zallador.platform.catalina.jndi.registry.ResourceListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.cm.ManagedServiceFactory;
import org.osgi.util.tracker.ServiceTrackerCustomizer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Whiteboard pattern. Binds registered environment entries on ResourceListener services.
 * 
 * @see ResourceListener
 */
public class EnvEntryResourceRegistry implements ManagedServiceFactory,
        ServiceTrackerCustomizer<ResourceListener, ResourceListener> {

    private static final Logger LOG = LoggerFactory.getLogger(EnvEntryResourceRegistry.class);

    /**
     * Group 1 is the entry index and group 2 is the property name, which must start with a
     * lowercase letter. For example, "2.env-entry.name" yields index 2 and property "name". Keys
     * such as "context" do not match and are skipped.
     */
    private static final Pattern KEY_SPLIT = Pattern
            .compile("([0-9]+)\\.env-entry\\.([a-z].+)");

    /**
     * Keyed by the listener's osgi.web.contextpath property. A later listener with the same path
     * replaces the earlier one here. A listener with no path is stored under the null key.
     */
    private final Map<String, ResourceListener> listeners;
    /**
     * Maps each configuration PID to the entry maps built from it.
     */
    private final Map<String, Collection<Map<String, String>>> resources;

    private final BundleContext bc;

    public EnvEntryResourceRegistry(BundleContext bc) {
        this.bc = bc;
        this.listeners = new HashMap<String, ResourceListener>();
        this.resources = new HashMap<String, Collection<Map<String, String>>>();
    }

    public synchronized void close() {
        // Iterates over a copy, since deleted removes keys from resources during the loop. The
        // lock is reentrant, so deleted can take it again.
        for (String pid : new ArrayList<String>(resources.keySet())) {
            deleted(pid);
        }
    }

    @Override
    public String getName() {
        return "JndiEnvEntryResourceRegistry";
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void updated(String pid, Dictionary props)
            throws ConfigurationException {

        LOG.debug("updated({}, {context: {}})", pid, props.get(RES_CONTEXT));

        final Map<Integer, Map<String, String>> envEntries = new HashMap<Integer, Map<String, String>>();
        // Keys and values are read as String, so a property of any other type throws
        // ClassCastException here.
        final Dictionary<String, String> conf = props;
        final Enumeration<String> keys = conf.keys();
        while (keys.hasMoreElements()) {
            final String key = keys.nextElement();
            final String val = conf.get(key);
            final Matcher match = KEY_SPLIT.matcher(key);
            if (!match.matches()) {
                continue;
            }
            // "01" and "1" give the same index. A digit run too long for an int throws
            // NumberFormatException.
            final Integer index = Integer.valueOf(match.group(1));
            Map<String, String> envEntry = envEntries.get(index);
            if (envEntry == null) {
                envEntry = new HashMap<String, String>();
                // Copies the configuration's top-level context into each entry. A key
                // "<n>.env-entry.context" is written later and overrides it for that entry.
                if (null != conf.get(RES_CONTEXT)) {
                    envEntry.put(RES_CONTEXT, conf.get(RES_CONTEXT));
                }
                envEntries.put(index, envEntry);
            }

            final String entryKey = match.group(2);
            envEntry.put(entryKey, val);
        }

        // Validation runs before the lock is taken and before anything is stored. A missing
        // property therefore throws ConfigurationException and leaves the PID's previous entries
        // bound. For example, keys "1.env-entry.name" and "1.env-entry.type" alone fail on
        // "value".
        for (Map<String, String> envEntry : envEntries.values()) {
            checkRequired(envEntry, RES_NAME);
            checkRequired(envEntry, RES_TYPE);
            checkRequired(envEntry, RES_VALUE);
        }

        synchronized (this) {
            // Replaces the PID's previous entries, unbinding them first; listeners are called
            // while this lock is held.
            final Collection<Map<String, String>> previous = resources.put(pid, envEntries.values());
            // For each listener, every old entry is unbound before the new ones are bound. A
            // configuration with no matching keys stores an empty collection: it unbinds the old
            // entries, binds nothing, and keeps the PID.
            for (final Entry<String, ResourceListener> e : listeners.entrySet()) {
                if (previous != null) {
                    for (Map<String, String> envEntry : previous) {
                        fireUnbind(e.getValue(), e.getKey(), envEntry);
                    }
                }
                for (Map<String, String> envEntry : envEntries.values()) {
                    fireBind(e.getValue(), e.getKey(), envEntry);
                }
            }
        }
    }

    @Override
    public synchronized void deleted(String pid) {
        LOG.debug("deleted({})", pid);
        final Collection<Map<String, String>> resource = resources.remove(pid);
        // An unknown PID, or one already removed by close, is ignored.
        if (resource == null) {
            return;
        }
        for (final Entry<String, ResourceListener> e : listeners.entrySet()) {
            for (Map<String, String> envEntry : resource) {
                fireUnbind(e.getValue(), e.getKey(), envEntry);
            }
        }
    }

    @Override
    public synchronized ResourceListener addingService(
            ServiceReference<ResourceListener> ref) {
        LOG.debug("addingService({})", ref);
        final String context = (String) ref.getProperty(CONTEXT_NAME);
        // Every stored entry that matches is bound immediately, so listeners and configurations
        // may arrive in either order. The returned listener is what the tracker passes to
        // removedService.
        final ResourceListener listener = bc.getService(ref);
        listeners.put(context, listener);

        for (Collection<Map<String, String>> res : resources.values()) {
            for (Map<String, String> envEntry : res) {
                fireBind(listener, context, envEntry);
            }
        }

        return listener;
    }

    @Override
    public void modifiedService(ServiceReference<ResourceListener> reference,
            ResourceListener service) {
        // not implemented
    }

    @Override
    public synchronized void removedService(
            ServiceReference<ResourceListener> ref, ResourceListener service) {
        LOG.debug("removedService({}, {})", ref, service);

        final String context = (String) ref.getProperty(CONTEXT_NAME);
        // The identity check keeps a newer listener that has replaced this one under the same
        // path. Unbinding below still targets the removed service.
        if (listeners.get(context) == service) {
            listeners.remove(context);
        }

        for (Collection<Map<String, String>> res : resources.values()) {
            for (Map<String, String> envEntry : res) {
                fireUnbind(service, context, envEntry);
            }
        }
        // Releases the service obtained in addingService.
        bc.ungetService(ref);
    }

    private static void fireBind(ResourceListener listener, String context,
            Map<String, String> res) {
        // Exceptions from a listener are only logged, so the caller's loops over the other
        // listeners and entries continue.
        if (isInjectableInto(res, context)) {
            try {
                listener.bind(res);
            } catch (Exception e) {
                LOG.warn("Error injecting " + res.get(RES_NAME) + " in "
                        + context, e);
            }
        }
    }

    private static void fireUnbind(ResourceListener listener, String context,
            Map<String, String> res) {
        if (isInjectableInto(res, context)) {
            try {
                listener.unbind(res);
            } catch (Exception e) {
                LOG.warn("Error removing " + res.get(RES_NAME) + " from "
                        + context, e);
            }
        }
    }

    private static boolean isInjectableInto(Map<String, String> resource,
            String targetCtx) {
        final String resourceCtx = resource.get(RES_CONTEXT);
        // Returns true when the entry has no context, the listener has no path, or both are equal.
        // For example, entry "/a" with listener "/b" gives false, and with a listener that has no
        // path gives true.
        return (resourceCtx == null) || (targetCtx == null)
                || targetCtx.equals(resourceCtx);
    }

    private static void checkRequired(Map<String, String> src, String name)
            throws ConfigurationException {
        // Only a null value counts as missing, so an empty string passes.
        if (src.get(name) == null) {
            throw new ConfigurationException(name, "Required property \"" + name
                    + "\" is missing");
        }
    }
}
