/*
 * Binds each factory configuration as one resource on every ResourceListener whose web context
 * matches. updated requires name, type and factory and converts all properties to a string map. It
 * then stores the map under the PID, unbinding the map it replaces and binding the new one.
 * Listeners are kept by context path. They receive all stored resources when tracked and have them
 * unbound when removed. The shared maps are accessed only under this object's monitor, and
 * listener callbacks run while it is held.
 */
package com.zallador.platform.catalina.jndi.registry.internal;

import static com.zallador.platform.catalina.jndi.registry.ResourceConstants.CONTEXT_NAME;
import static com.zallador.platform.catalina.jndi.registry.ResourceConstants.RES_CONTEXT;
import static com.zallador.platform.catalina.jndi.registry.ResourceConstants.RES_FACTORY;
import static com.zallador.platform.catalina.jndi.registry.ResourceConstants.RES_NAME;
import static com.zallador.platform.catalina.jndi.registry.ResourceConstants.RES_TYPE;

import com.zallador.platform.catalina.jndi.registry.ResourceListener;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.cm.ManagedServiceFactory;
import org.osgi.util.tracker.ServiceTrackerCustomizer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Whiteboard pattern. Binds registered resource on ResourceListener services.
 * 
 * @see ResourceListener
 */
public class ResourceRegistry implements ManagedServiceFactory,
        ServiceTrackerCustomizer<ResourceListener, ResourceListener> {

    private static final Logger LOG = LoggerFactory.getLogger(ResourceRegistry.class);

    /**
     * Keyed by osgi.web.contextpath. One listener per path, and one with no path sits under the
     * null key.
     */
    private final Map<String, ResourceListener> listeners;
    /**
     * Maps each configuration PID to its resource map.
     */
    private final Map<String, Map<String, String>> resources;

    private final BundleContext bc;

    public ResourceRegistry(BundleContext bc) {
        this.bc = bc;
        this.listeners = new HashMap<String, ResourceListener>();
        this.resources = new HashMap<String, Map<String, String>>();
    }

    public synchronized void close() {
        // Iterates over a copy because deleted removes entries from resources.
        for (String pid : new ArrayList<String>(resources.keySet())) {
            deleted(pid);
        }
    }

    @Override
    public String getName() {
        return "JndiResourceRegistry";
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void updated(String pid, Dictionary props)
            throws ConfigurationException {
        LOG.debug(
                "updated({}, {context: {}, name: {}, type: {}, factory: {}})",
                new Object[] { pid, props.get(RES_CONTEXT),
                        props.get(RES_NAME), props.get(RES_TYPE),
                        props.get(RES_FACTORY) });

        // The checks run on the raw dictionary before anything is stored. A failure throws
        // ConfigurationException and keeps the previous resource for this PID bound.
        checkRequired(props, RES_NAME);
        checkRequired(props, RES_TYPE);
        checkRequired(props, RES_FACTORY);

        // Copies every property, not only the checked ones, so listeners see the whole
        // configuration.
        final Map<String, String> resource = toMap(props);
        synchronized (this) {
            // Replaces the previous map of this PID after unbinding it; listeners run while this
            // lock is held.
            final Map<String, String> old = resources.put(pid, resource);
            // On the first update of a PID there is no old map to unbind.
            if (old != null) {
                for (final Entry<String, ResourceListener> e : listeners.entrySet()) {
                    fireUnbind(e.getValue(), e.getKey(), old);
                }
            }
            for (final Entry<String, ResourceListener> e : listeners.entrySet()) {
                fireBind(e.getValue(), e.getKey(), resource);
            }
        }
    }

    @Override
    public synchronized void deleted(String pid) {
        LOG.debug("deleted({})", pid);

        final Map<String, String> resource = resources.remove(pid);
        // An unknown PID, or one already removed by close, is ignored.
        if (resource == null) {
            return;
        }
        for (final Entry<String, ResourceListener> e : listeners.entrySet()) {
            fireUnbind(e.getValue(), e.getKey(), resource);
        }
    }

    @Override
    public synchronized ResourceListener addingService(
            ServiceReference<ResourceListener> ref) {
        LOG.debug("addingService({})", ref);
        // A listener without this property gets a null context and so receives every resource.
        final String context = (String) ref.getProperty(CONTEXT_NAME);
        final ResourceListener listener = bc.getService(ref);
        listeners.put(context, listener);

        for (final Map<String, String> res : resources.values()) {
            // Binding on arrival lets listeners and configurations appear in either order.
            fireBind(listener, context, res);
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
        // Drops the map entry only if it still holds this service, so a newer listener with the
        // same path stays.
        if (listeners.get(context) == service) {
            listeners.remove(context);
        }

        for (final Map<String, String> res : resources.values()) {
            fireUnbind(service, context, res);
        }
        // Balances the getService call in addingService.
        bc.ungetService(ref);
    }

    private static void fireBind(ResourceListener listener, String context,
            Map<String, String> res) {
        // Listener exceptions are logged and swallowed so the remaining listeners are still
        // notified.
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
        // True if either side has no context or both are equal. For example, resource "/app"
        // matches listener "/app" but not "/shop".
        return (resourceCtx == null) || (targetCtx == null)
                || targetCtx.equals(resourceCtx);
    }

    private static void checkRequired(Dictionary<String, ?> src, String name)
            throws ConfigurationException {
        // Only null is treated as missing; an empty string is accepted.
        if (src.get(name) == null) {
            throw new ConfigurationException(name, "Required property \"" + name
                    + "\" is missing");
        }
    }

    /**
     * Values are turned into strings through toString; for example, an Integer 5 becomes "5".
     */
    private static Map<String, String> toMap(Dictionary<String, ?> src) {
        final Map<String, String> dest = new HashMap<String, String>(src.size());
        for (final Enumeration<String> keys = src.keys(); keys
                .hasMoreElements();) {
            final String key = keys.nextElement();
            final Object value = src.get(key);
            if (value instanceof char[]) {
                // char arrays are turned into their text, not their array form
                dest.put(key, new String((char[]) value));
            } else {
                dest.put(key, value != null ? value.toString() : null);
            }
        }
        return dest;
    }

}
