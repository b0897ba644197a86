/*
 * Swaps JNDI entries declared in a Tomcat NamingResourcesImpl for entries described by string maps
 * that arrive through ResourceListener bind and unbind calls, and later puts the declared values
 * back. init stores the naming resources and counts the declared entries without a factory as
 * pending. It then registers this object as a ResourceListener service and blocks until each
 * pending name is bound or the startup timeout passes. Each injection first moves the entry's
 * properties to BACKUP_PREFIX keys and then applies the map; restoring moves those backups to
 * their own keys again. clean unregisters the service, restores the injected entries and clears
 * the naming resources, so init may run again.
 */
package com.zallador.platform.catalina.jndi;

import com.zallador.platform.catalina.jndi.registry.ResourceListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.catalina.LifecycleListener;
import org.apache.catalina.deploy.NamingResourcesImpl;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.apache.tomcat.util.descriptor.web.ContextEnvironment;
import org.apache.tomcat.util.descriptor.web.ContextResource;
import org.apache.tomcat.util.descriptor.web.ContextResourceEnvRef;
import org.apache.tomcat.util.descriptor.web.ContextResourceLink;
import org.apache.tomcat.util.descriptor.web.ResourceBase;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public abstract class AbstractResourceInjector implements LifecycleListener, ResourceListener {
    private static final Log LOG = LogFactory.getLog(AbstractResourceInjector.class);

    /**
     * Prefix for backup keys: on injection each existing property key k is moved to this prefix
     * plus k, and description, value and override get such keys too.
     */
    public static final String BACKUP_PREFIX = "--backup--";

    /**
     * Written, as a string, into the timeout property of an entry injected with factory service
     * when that entry has no timeout yet.
     */
    private long proxyTimeout;

    private NamingResourcesImpl namingResources;

    /**
     * Registration of this object as a ResourceListener, made in init and withdrawn in clean.
     */
    private ServiceRegistration<?> reg;

    /**
     * Names still awaited during startup; initInjectionStartup fills the set and bind calls from
     * other threads empty it, so it is a concurrent set.
     */
    private Set<String> pendingInjections;
    private CountDownLatch injectionCounter;

    private String contextName;

    /**
     * Milliseconds init waits on the latch; with 0 and any pending names the wait ends at once
     * with a warning.
     */
    private long injectionStartupTimeout;

    @Override
    public String toString() {
        // The global injector passes a null context name, so it shows as GLOBAL.
        return "[context: " + (isEmpty(contextName) ? "GLOBAL" : contextName) + "]";
    }

    public void setInjectionStartupTimeout(final long timeout) {
        injectionStartupTimeout = timeout;
    }

    public void setServiceProxyTimeout(final long timeout) {
        proxyTimeout = timeout;
    }

    /**
     * Must run before getContextName, getNamingResources, bind or unbind can work; a second call
     * while initialized returns at once and registers no second service.
     */
    protected void init(final String contextName, final NamingResourcesImpl naming, final BundleContext hostBundle) {
        // The null check and the assignment share the lock, so two concurrent calls cannot both
        // pass the check.
        synchronized (this) {
            if (namingResources != null) {
                LOG.debug(this + ": JNDI injection already started");
                return;
            }
            namingResources = naming;
            this.contextName = contextName;
        }

        LOG.debug(this + ": Initializing JNDI injection");
        // Builds the pending set and the latch before the service is registered, because bind
        // calls that reach updateInjectionStartup read both.
        initInjectionStartup();

        final Dictionary<String, Object> props = new Hashtable<>();
        // The contextpath service property is set only when a context name is given; the global
        // injector registers without it.
        if (contextName != null) {
            props.put("osgi.web.contextpath", contextName);
        }

        reg = hostBundle.registerService(ResourceListener.class, this, props);

        // Blocks the lifecycle event until every pending name has been bound or the startup
        // timeout ends; either way init returns normally.
        waitInjectionStartup();
    }

    protected String getContextName() {
        // Throws IllegalStateException before init or after clean.
        assertInitialized();
        return contextName;
    }

    protected NamingResourcesImpl getNamingResources() {
        assertInitialized();
        return namingResources;
    }

    /**
     * Looks the name up as a resource-ref, then a resource-env-ref, then an env-entry, and injects
     * into the first match only; returns false when none is declared, so maps the application does
     * not need are ignored.
     */
    protected boolean bindInternal(final String name, final Map<String, String> resource) {
        final ContextResource res = getNamingResources().findResource(name);
        if (res != null) {
            injectResourceRef(name, resource, res);
            return true;
        }

        final ContextResourceEnvRef resRef = getNamingResources().findResourceEnvRef(name);
        if (resRef != null) {
            injectResourceEnvRef(name, resource, resRef);
            return true;
        }

        final ContextEnvironment env = getNamingResources().findEnvironment(name);
        if (env != null) {
            injectEnv(name, resource, env);
            return true;
        }

        return false;
    }

    /**
     * Restores the first entry with the given name, searched in the same order as bindInternal;
     * returns true even for an entry that was never injected, since restoreResource then leaves it
     * as it is.
     */
    protected boolean unbindInternal(final String name) {
        for (final ContextResource res : getNamingResources().findResources()) {
            if (name.equals(res.getName())) {
                restoreResourceRef(res);
                return true;
            }
        }
        for (final ContextResourceEnvRef res : getNamingResources().findResourceEnvRefs()) {
            if (name.equals(res.getName())) {
                restoreResourceEnvRef(res);
                return true;
            }
        }
        for (final ContextEnvironment res : getNamingResources().findEnvironments()) {
            if (name.equals(res.getName())) {
                restoreEnv(res);
                return true;
            }
        }

        return false;
    }

    protected void clean() {
        LOG.debug(this + ": Cleaning JNDI injection");

        // Only the null check is locked. namingResources is cleared at the end, so a second clean
        // returns here and a later init starts the injection again.
        synchronized (this) {
            if (namingResources == null) {
                LOG.debug(this + ": Already cleaned");
                return;
            }
        }

        // unregister throws IllegalStateException when the registration is already gone, so that
        // case is ignored.
        if (reg != null) {
            try {
                reg.unregister();
            } catch (final IllegalStateException isex) {
                //can happen
            }
        }

        // Only entries carrying service.pid, the injected ones, are restored.
        for (final ContextResource res : namingResources.findResources()) {
            if (res.getProperty("service.pid") != null) {
                restoreResourceRef(res);
            }
        }

        for (final ContextResourceEnvRef res : namingResources.findResourceEnvRefs()) {
            if (res.getProperty("service.pid") != null) {
                restoreResourceEnvRef(res);
            }
        }

        for (final ContextEnvironment res : namingResources.findEnvironments()) {
            if (res.getProperty("service.pid") != null) {
                restoreEnv(res);
            }
        }

        synchronized (this) {
            namingResources = null;
        }
    }

    public static boolean isEmpty(final String str) {
        return str == null || str.isEmpty();
    }

    private void initInjectionStartup() {
        // A fresh set on each init, so names left pending by an earlier run do not carry over.
        pendingInjections = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

        final List<ResourceBase> all = new ArrayList<>();
        all.addAll(Arrays.asList(namingResources.findResources()));
        all.addAll(Arrays.asList(namingResources.findResourceEnvRefs()));
        all.addAll(Arrays.asList(namingResources.findEnvironments()));

        // Example: entries A and B without a factory and C with one give pending {A, B} and a
        // latch of 2; binding A twice counts down once, because the second remove finds nothing.
        for (final ResourceBase res : all) {
            // An entry that declares a factory is not waited for; bindInternal does not check for
            // a factory, so it can still be injected later.
            final Object factory = res.getProperty("factory");
            if (factory == null) {
                String resName = res.getName();
                if (res instanceof ContextResourceLink) {
                    resName = ((ContextResourceLink) res).getGlobal();
                }
                pendingInjections.add(resName);
                LOG.debug(this + ": Found resource injection '" + resName + "'");
            } else {
                LOG.debug(this + ": Ignoring invalid injection target '" + res.getName()
                        + "' since it already has a factory '" + "factory" + "'");
            }
        }
        // The latch counts distinct pending names as they are bound. It starts at the number of pending
        // names found here.
        injectionCounter = new CountDownLatch(pendingInjections.size());
    }

    private void waitInjectionStartup() {
        try {
            LOG.debug(this + ": Starting wait " + injectionStartupTimeout + " milliseconds of "
                    + pendingInjections.size() + " injections");
            // await returns false when the time runs out with names still pending; with zero
            // pending names it returns true at once.
            if (!injectionCounter.await(injectionStartupTimeout, TimeUnit.MILLISECONDS)) {
                LOG.warn(this + ": No injected resources " + pendingInjections + " in "
                        + injectionStartupTimeout + " milliseconds.");
            }
        } catch (final InterruptedException ex) {
            // Restores the interrupt flag and lets init go on without the remaining injections.
            Thread.currentThread().interrupt();
            LOG.warn(this + ": Interrupted while waiting for injected resources " + pendingInjections, ex);
        }
    }

    /**
     * Changes the entry under the lock the restore methods also hold, so one entry is never
     * injected and restored at the same time.
     */
    private void injectResourceRef(final String target, final Map<String, String> resource, final ContextResource res) {
        synchronized (this) {
            LOG.debug(this + ": Injecting resource-ref " + res.getName());
            updateResource(res, resource);
            // The entry is removed by the bound name and added back, so the naming resources take
            // it in again as changed; res is the same object bindInternal looked up.
            namingResources.removeResource(target);
            namingResources.addResource(res);
        }

        // Counting down happens outside the lock, since the concurrent set and the latch need no
        // monitor.
        updateInjectionStartup(res.getName());
    }

    private void injectResourceEnvRef(final String target, final Map<String, String> resource, final ContextResourceEnvRef res) {
        synchronized (this) {
            LOG.debug(this + ": Injecting resource-env-ref " + res.getName());
            updateResource(res, resource);
            namingResources.removeResourceEnvRef(target);
            namingResources.addResourceEnvRef(res);
        }

        updateInjectionStartup(res.getName());
    }

    private void injectEnv(final String target, final Map<String, String> resource, final ContextEnvironment res) {
        synchronized (this) {
            LOG.debug(this + ": Injecting env-entry " + res.getName());
            updateResource(res, resource);
            namingResources.removeEnvironment(target);
            namingResources.addEnvironment(res);
        }

        updateInjectionStartup(res.getName());
    }

    private void updateInjectionStartup(final String res) {
        // remove is true only for the first bind of a pending name, so repeats and names that were
        // never pending leave the latch as it is.
        if (pendingInjections.remove(res)) {
            injectionCounter.countDown();
        }
        LOG.debug(this + ": Injection count down for " + res + ". Remaining: " + pendingInjections);
    }

    /**
     * Synchronized like the injection blocks; called by unbindInternal and by clean.
     */
    private synchronized void restoreResourceRef(final ContextResource res) {
        LOG.debug(this + ": Restoring resource-ref " + res.getName());
        namingResources.removeResource(res.getName());
        restoreResource(res);
        namingResources.addResource(res);
    }

    private synchronized void restoreResourceEnvRef(final ContextResourceEnvRef res) {
        LOG.debug(this + ": Restoring resource-env-ref " + res.getName());
        namingResources.removeResourceEnvRef(res.getName());
        restoreResource(res);
        namingResources.addResourceEnvRef(res);
    }

    private synchronized void restoreEnv(final ContextEnvironment res) {
        LOG.debug(this + ": Restoring env-entry " + res.getName());
        namingResources.removeEnvironment(res.getName());
        restoreResource(res);
        namingResources.addEnvironment(res);
    }

    /**
     * Throws IllegalArgumentException when the map's type differs from the declared type, before
     * anything is changed; otherwise it backs up every property and then applies the map entry by
     * entry.
     */
    private void updateResource(final ResourceBase target, final Map<String, String> source) {
        if (!target.getType().equals(source.get("type"))) {
            throw new IllegalArgumentException("Application requires incompatible resource type: required: "
                    + target.getType() + ", injected: " + source.get("type"));
        }
        // After this loop the entry holds only backup keys, so the map's entries are applied to an
        // entry with no live properties.
        for (final String key : keys(target)) {
            final Object val = target.getProperty(key);
            target.removeProperty(key);
            target.setProperty(BACKUP_PREFIX + key, val);
        }

        target.setProperty(BACKUP_PREFIX + "description", target.getDescription());
        if (target instanceof ContextEnvironment) {
            target.setProperty(BACKUP_PREFIX + "value", ((ContextEnvironment) target).getValue());
            target.setProperty(BACKUP_PREFIX + "override", ((ContextEnvironment) target).getOverride());
        }
        // Example: a declared env-entry with x=1, description d and value v, given {name, type,
        // factory=service, filter=f}, ends with --backup--x=1 and backups of description, value
        // and override; name and type are skipped, factory becomes the ServiceObjectFactory class
        // name, timeout is set to proxyTimeout and filter=f becomes a property.
        for (final Map.Entry<String, String> e : source.entrySet()) {
            final String key = e.getKey();
            String val = e.getValue();
            // name, type and context are used for matching and are not written to the entry.
            switch (key) {
                case "name":
                case "type":
                case "context":
                    //skip
                    break;
                case "description":
                    target.setDescription(val);
                    break;
                case "factory":
                    if ("service".equals(val)) {
                        val = ServiceObjectFactory.class.getName();
                        // Declared properties are already backups at this point, so only a timeout
                        // set by an earlier entry of the same map stops the default.
                        if (target.getProperty("timeout") == null) {
                            target.setProperty("timeout", String.valueOf(proxyTimeout));
                        }
                    } else if ("servicelist".equals(val)) {
                        throw new IllegalArgumentException("Service lists are no supported yet");
                    }
                    target.setProperty("factory", val);
                    break;
                // For an entry that is not a ContextEnvironment, value falls through the override
                // case, which does not match either, to default, so it is stored as a plain
                // property; override is parsed with parseBoolean, which yields false for anything
                // but true in any case.
                case "value":
                    //special treatment since we want to update the value not the property
                    if (target instanceof ContextEnvironment) {
                        ((ContextEnvironment) target).setValue(val);
                        break;
                    }
                    //fall through
                case "override":
                    //special treatment since we want to update the override not the property
                    if (target instanceof ContextEnvironment) {
                        ((ContextEnvironment) target).setOverride(Boolean.parseBoolean(val));
                        break;
                    }
                    //fall through
                default:
                    target.setProperty(key, val);
                    break;
            }
        }
    }

    private static void restoreResource(final ResourceBase res) {
        // Only an injected entry, which always holds the description backup, is restored, so the
        // declared properties of an entry never injected stay.
        if (!keys(res).contains(BACKUP_PREFIX + "description")) {
            return;
        }
        // Example: an entry with --backup--x=1, --backup--description=d and factory=F ends with
        // x=1 and description d, and factory is gone, because only prefixed keys are put back.
        for (final String key : keys(res)) {
            final Object val = res.getProperty(key);
            res.removeProperty(key);
            if (key.startsWith(BACKUP_PREFIX)) {
                final String originalKey = key.substring(BACKUP_PREFIX.length());
                if ("description".equals(originalKey)) {
                    res.setDescription((String) val);
                    continue;
                }
                if ("value".equals(originalKey) && res instanceof ContextEnvironment) {
                    ((ContextEnvironment) res).setValue((String) val);
                    continue;
                }

                if ("override".equals(originalKey) && res instanceof ContextEnvironment) {
                    ((ContextEnvironment) res).setOverride((Boolean) val);
                    continue;
                }

                res.setProperty(originalKey, val);
            }
        }
    }

    /**
     * Synchronized so namingResources is read under the same lock init and clean use to write it.
     */
    private synchronized void assertInitialized() {
        if (namingResources == null) {
            throw new IllegalStateException("JNDI injector for context "
                    + contextName + " not initialized");
        }
    }

    /**
     * Copies the names first, because callers remove and add properties while walking them.
     */
    private static List<String> keys(final ResourceBase res) {
        final List<String> keys = new ArrayList<>();
        final Iterator<String> iter = res.listProperties();
        while (iter.hasNext()) {
            keys.add(iter.next());
        }
        return keys;
    }
}
