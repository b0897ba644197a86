/*
 * Manages one configured instance of a prototype bean. open takes a fresh instance from the
 * container, passes each configuration entry through its single matching setter, runs the optional
 * init method and then, when a BeanRegistration is given, registers the instance as a service.
 * close undoes this in reverse order: the service is unregistered, then the destroy method runs
 * and the instance is dropped. create refuses while an instance is held, so the object can be
 * reopened only after close.
 */
package com.zallador.platform.blueprint.ca.internal;

import com.zallador.platform.util.collections.Dictionaries;
import com.zallador.platform.util.reflection.Reflection;

import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import org.osgi.service.blueprint.container.BlueprintContainer;
import org.osgi.service.blueprint.container.Converter;
import org.osgi.service.blueprint.container.ReifiedType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives initialization and destruction of a Blueprint bean by injecting configuration into it.
 * 
 */
public class BeanLifecycle {

    private static final Logger LOG = LoggerFactory
            .getLogger(BeanLifecycle.class);

    private final BlueprintContainer container;
    private final String ref;
    private final String initMethod;
    private final String destroyMethod;
    private final Set<String> skippedProps;
    private final BeanRegistration reg;

    /**
     * The live bean; null before open and after close.
     */
    private Object instance;

    public BeanLifecycle(BlueprintContainer container, String ref,
            String initMethod, String destroyMethod,
            Set<String> skippedProps, BeanRegistration reg) {

        this.container = container;
        this.ref = ref;
        this.initMethod = initMethod;
        this.destroyMethod = destroyMethod;
        this.reg = reg;
        this.skippedProps = skippedProps;
    }

    public String toString() {
        return getClass().getSimpleName() + "[ " + ref + " ]";
    }

    public void open(Dictionary<String, Object> config) throws Exception {
        create(config);
        if (reg != null) {
            reg.register(instance, Dictionaries.copy(config));
        }
    }

    public void close() {
        try {
            if (reg != null) {
                reg.unregister();
            }
        } finally {
            // Runs even if unregistering throws, so the instance is always destroyed.
            destroy();
        }
    }

    private void create(Dictionary<String, Object> config) throws Exception {
        if (instance != null) {
            throw new IllegalStateException("Instance already created");
        }
        LOG.debug("{}: Creating bean", this);

        // For a prototype bean, this call returns a new instance each time.
        instance = container.getComponentInstance(ref);
        Class<?> instanceClass = instance.getClass();
        Converter conv = (Converter) container
                .getComponentInstance("blueprintConverter");

        // Every key is tried, including keys that the bean has no setter for; those are only
        // logged.
        Enumeration<String> keys = config.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            Object val = config.get(key);
            List<Method> setters = Reflection.findSetter(instanceClass, key);
            switch (setters.size()) {
            case 0:
                LOG.debug(
                        "{}: Skipping injection of {}={}: no matching setter found",
                        this, key, val);
                continue;
            case 1:
                // The check applies only when exactly one setter exists; two or more setters throw
                // even for a property that Blueprint already set.
                if (skippedProps.contains(key)) {
                    LOG.debug(
                            "{}: Skipping injection of {}={}: injected by blueprint already",
                            this, key, val);
                    continue;
                }
                Method m = setters.get(0);
                // Blueprint's converter adapts the value to the setter's parameter type, for
                // example a String value for an int parameter.
                val = conv.convert(val, new ReifiedType(m
                        .getParameterTypes()[0]));
                m.invoke(instance, val);
                break;
            default:
                throw new UnsupportedOperationException(
                        "More than one setter found for property " + key + ": "
                                + setters);
            }
        }

        if (initMethod != null) {
            // The init method must be public and take no arguments; its failure propagates out of
            // open.
            instanceClass.getMethod(initMethod).invoke(instance);
        }
    }

    private void destroy() {
        if (instance == null) {
            return;
        }
        LOG.debug("{}: Destroying bean {}", this, instance);
        if (destroyMethod != null) {
            try {
                // A failing destroy method is only logged, and the instance is cleared anyway.
                instance.getClass().getMethod(destroyMethod).invoke(instance);
            } catch (Exception e) {
                LOG.debug("Failed to destroy instance", e);
            }
        }
        instance = null;
    }
}
