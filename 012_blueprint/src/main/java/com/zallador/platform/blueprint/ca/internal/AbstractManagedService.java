/*
 * Base for services that turn configuration dictionaries into instances of one prototype-scoped
 * Blueprint bean, kept per PID. open checks the referenced bean's metadata and registers this
 * object in the service registry under the managed-service interface name given by the subclass;
 * the subclasses' update callbacks then call create(pid, props) and destroy(pid), and close
 * unregisters and disposes of every bean. While create builds a bean, the incoming dictionary sits
 * in a thread-local so getThreadLocalProperty, used by ManagedConstant, can read it; it is cleared
 * before create returns. open must come first, since create and getThreadLocalProperty throw while
 * reg is null.
 */
package com.zallador.platform.blueprint.ca.internal;

import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.blueprint.container.BlueprintContainer;
import org.osgi.service.blueprint.reflect.BeanMetadata;
import org.osgi.service.blueprint.reflect.BeanProperty;
import org.osgi.service.blueprint.reflect.ComponentMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractManagedService {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractManagedService.class);

    private final BlueprintContainer container;
    private String pid;
    private final String managedServiceIface;

    private String ref;
    private String initMethod;
    private String destroyMethod;
    /**
     * Configuration key that must be true for a bean to be created; null turns the check off, so
     * every non-null configuration counts as enabled.
     */
    private String enabledProperty = "enabled";
    /**
     * When true, a null configuration still creates a bean, with an empty dictionary as its
     * configuration.
     */
    private boolean acceptEmptyConfig = false;
    /**
     * Interface names under which each created bean is registered; null means beans are created
     * but never registered as services.
     */
    private String[] ifaces;
    private String registrationListnerRef;
    private String registerListenerMethod;
    private String unregisterListenerMethod;
    /**
     * Names of properties that the bean's Blueprint metadata already sets; filled by open and
     * handed to each BeanLifecycle so configuration values don't overwrite them.
     */
    private Set<String> explicitlyInjectedProps;

    /**
     * Live bean per PID. ManagedService only ever uses its own PID, while ManagedServiceFactory
     * keeps one entry per factory configuration.
     */
    private final ConcurrentHashMap<String, BeanLifecycle> beans = new ConcurrentHashMap<String, BeanLifecycle>();
    /**
     * Holds the configuration being applied on the current thread, set only between setUp and
     * tearDown inside create.
     */
    private final ThreadLocal<Dictionary<String, Object>> configCache;

    /**
     * Non-null exactly while open; assertOpen and assertClosed use it as the open flag.
     */
    private ServiceRegistration<?> reg;

    public AbstractManagedService(BlueprintContainer container, String iface) {
        this.container = container;
        this.configCache = new ThreadLocal<Dictionary<String, Object>>();
        this.managedServiceIface = iface;
    }

    // ==========================================================================
    // Setters and getters
    // ==========================================================================

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setInitMethod(String name) {
        initMethod = name;
    }

    public void setDestroyMethod(String name) {
        destroyMethod = name;
    }

    public void setEnablingProperty(String name) {
        enabledProperty = name;
    }

    public void setAcceptEmptyConfig(boolean accept) {
        acceptEmptyConfig = accept;
    }

    public void setInterfaces(String[] ifaces) {
        this.ifaces = ifaces;
    }

    public void setRegistrationListenerRef(String ref) {
        registrationListnerRef = ref;
    }

    public void setRegisterListenerMethod(String name) {
        registerListenerMethod = name;
    }

    public void setUnregisterListenerMethod(String name) {
        unregisterListenerMethod = name;
    }

    // ==========================================================================
    // Life cycle
    // ==========================================================================

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[ " + ref + " ]";
    }

    public synchronized void open() {
        assertClosed();

        LOG.debug("Openning managed service " + pid);

        // ref must name a bean with prototype scope, so each getComponentInstance call in
        // BeanLifecycle yields a fresh instance per configuration.
        ComponentMetadata compMeta = container.getComponentMetadata(ref);
        if (!(compMeta instanceof BeanMetadata)) {
            throw new IllegalArgumentException("Component " + ref
                    + " is not a bean. It's metadata type is "
                    + compMeta.getClass().getSimpleName());
        }
        BeanMetadata meta = (BeanMetadata) compMeta;
        // A null scope is rejected just like an explicit singleton scope.
        if (meta.getScope() == null || meta.getScope().equals(BeanMetadata.SCOPE_SINGLETON)) {
            throw new IllegalArgumentException("Bean " + ref
                    + " must have prototype scope");
        }
        // An init method declared in Blueprint would run when the container creates the instance,
        // before any configuration is injected, so init is configured through setInitMethod
        // instead.
        if (meta.getInitMethod() != null) {
            throw new IllegalArgumentException("Bean " + ref
                    + " must not declare an init method");
        }

        // Properties set by blueprint itself are not injected from the configuration.
        List<BeanProperty> propsMeta = meta.getProperties();
        explicitlyInjectedProps = new HashSet<String>();
        for (BeanProperty pm : propsMeta) {
            explicitlyInjectedProps.add(pm.getName());
        }

        // The bundle context comes from Blueprint's built-in blueprintBundleContext component; the
        // service.pid property lets Configuration Admin match this registration to its
        // configuration.
        BundleContext bc = (BundleContext) container
                .getComponentInstance("blueprintBundleContext");
        Dictionary<String, String> props = new Hashtable<String, String>();
        props.put(org.osgi.framework.Constants.SERVICE_PID, pid);

        reg = bc.registerService(managedServiceIface, this, props);
    }

    /**
     * Returns quietly when not open. Otherwise it unregisters this service, ignoring an
     * IllegalStateException from a registration that is already gone, and then closes every bean.
     */
    public void close() {
        synchronized (this) {
            if (reg == null) {
                return;
            }
        }

        LOG.debug("Closing managed service " + pid + " " + reg);

        try {
            reg.unregister();
        } catch (IllegalStateException e) {
            // Ignore the exception.
        } finally {
            reg = null;
        }

        destroy();
    }

    /**
     * Works only on a thread that is inside create after setUp; anywhere else it throws. A missing
     * key yields null, which ManagedConstant.get replaces with its default. The cast is unchecked,
     * so a wrong T fails only where the caller uses the result.
     */
    public <T> T getThreadLocalProperty(String name) {
        assertOpen();
        Dictionary<String, Object> map = configCache.get();
        if (map == null) {
            throw new IllegalStateException(
                    "No configuration update in progress on thread: "
                            + Thread.currentThread());
        }
        @SuppressWarnings("unchecked")
        T res = (T) map.get(name);
        return res;
    }

    protected void create(String pid, Dictionary<String, Object> props) {
        assertOpen();

        // The old bean for this PID is always closed first, so a disabled or empty update leaves
        // the PID with no bean at all.
        destroy(pid);

        // setUp fills the thread-local even when it returns false, so it must be cleared here too.
        if (!setUp(props)) {
            tearDown();
            return;
        }

        try {
            BeanRegistration reg = null;
            if (ifaces != null) {
                // The bean class name lets BeanRegistration match listener methods whose first
                // parameter accepts the service.
                String beanClass = ((BeanMetadata) container
                        .getComponentMetadata(ref)).getClassName();
                reg = new BeanRegistration(container, ifaces, beanClass,
                        registrationListnerRef, registerListenerMethod,
                        unregisterListenerMethod);
            }

            BeanLifecycle lf = new BeanLifecycle(container, ref, initMethod,
                    destroyMethod, explicitlyInjectedProps, reg);
            try {
                lf.open(props);
            } catch (Exception e) {
                throw new RuntimeException("Failed to create bean " + ref, e);
            }

            // Stored only after open succeeds, so a failing configuration leaves the PID without a
            // bean.
            beans.put(pid, lf);
        } finally {
            // Clears the thread-local on every outcome, so a later callback on the same thread
            // cannot read stale configuration.
            tearDown();
        }
    }

    protected void destroy(String pid) {
        BeanLifecycle bean = beans.remove(pid);
        if (bean != null) {
            bean.close();
        }
    }

    /**
     * Each bean is removed before it is closed, and a failure is only logged, so the remaining
     * beans are still closed.
     */
    private void destroy() {
        Iterator<BeanLifecycle> iter = beans.values().iterator();
        while (iter.hasNext()) {
            BeanLifecycle bean = iter.next();
            iter.remove();
            try {
                bean.close();
            } catch (Exception e) {
                LOG.error("Failed to dispose bean " + bean);
            }
        }
    }

    /**
     * Returns whether a bean should be built. Null props count as an empty configuration, which is
     * accepted only when acceptEmptyConfig is set.
     */
    private boolean setUp(Dictionary<String, Object> props) {
        if (props != null) {
            configCache.set(props);

            if (!isEnabled(props)) {
                LOG.info("Configuration disabled");
                return false;
            }
        } else {
            configCache.set(new Hashtable<String, Object>());

            if (!acceptEmptyConfig) {
                LOG.info("Ignoring empty configuration");
                return false;
            }
        }

        return true;
    }

    private void tearDown() {
        configCache.remove();
    }

    /**
     * Example with the default key "enabled": Boolean true or the String "TRUE" gives true, the
     * String "yes" gives false, a missing key gives false, and an Integer 1 throws.
     */
    private boolean isEnabled(Dictionary<String, Object> props) {
        if (enabledProperty == null) {
            return true;
        }

        Object val = props.get(enabledProperty);
        if (val == null) {
            return false;
        }
        if (val instanceof Boolean) {
            return (Boolean) val;
        }
        if (val instanceof String) {
            return Boolean.valueOf((String) val);
        }
        throw new IllegalStateException(
                "Enabled flag value is not null, boolean or String: " + val);
    }

    /**
     * Synchronized so that reg, written in open and close, is read consistently from callback
     * threads.
     */
    private synchronized void assertOpen() {
        if (reg == null) {
            throw new IllegalStateException("ManagedService is closed");
        }
    }

    private synchronized void assertClosed() {
        if (reg != null) {
            throw new IllegalStateException("ManagedService is open");
        }
    }
}
