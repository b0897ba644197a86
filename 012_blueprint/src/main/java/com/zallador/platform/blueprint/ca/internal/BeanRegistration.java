/*
 * Publishes a bean instance in the OSGi service registry under a set of interface names and tells
 * optional listener methods on another Blueprint bean about it. The constructor resolves the
 * listener methods once, and then register and unregister each call them with the instance and a
 * Map copy of the service properties. register records the registration, instance and properties;
 * unregister calls the unregister listeners before it removes the service and clears that state,
 * so a second call does nothing.
 */
package com.zallador.platform.blueprint.ca.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.blueprint.container.BlueprintContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers a Blueprint bean in the Osgi service registry, notifying listener beans about registration/unregistration
 * events.
 * 
 */
public class BeanRegistration {

    private static final Logger LOG = LoggerFactory
            .getLogger(BeanRegistration.class);

    private final BlueprintContainer container;
    private final String[] ifaces;
    /**
     * Each handler is null when no listener ref or no method of that kind was configured.
     */
    private final RegistrationListenerMethodHandler register;
    private final RegistrationListenerMethodHandler unregister;

    private ServiceRegistration<?> reg;
    private Object instance;
    private Map<String, Object> props;

    public BeanRegistration(BlueprintContainer container, String[] ifaces,
            String serviceClassName, String listenerRef,
            String registerMethod, String unregisterMethod) {

        this.container = container;
        this.ifaces = ifaces;
        if (listenerRef != null) {
            // A listener ref needs at least one of the two method names; either one alone is
            // allowed.
            if (registerMethod == null && unregisterMethod == null) {
                throw new IllegalArgumentException(
                        "Both register and unregsiter methods are not specified");
            }

            Object target = container.getComponentInstance(listenerRef);
            Bundle consumer = (Bundle) container
                    .getComponentInstance("blueprintBundle");

            Class<?> serviceClass;
            try {
                // The service class is loaded through the Blueprint bundle's class loader so the
                // listener's parameter types can be checked against it.
                serviceClass = consumer.loadClass(serviceClassName);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(
                        "Can't load service class from bundle " + consumer, e);
            }
            register = registerMethod != null ? new RegistrationListenerMethodHandler(
                    serviceClass, target, registerMethod) : null;
            unregister = unregisterMethod != null ? new RegistrationListenerMethodHandler(
                    serviceClass, target, unregisterMethod) : null;
        } else {
            register = null;
            unregister = null;
        }
    }

    public void register(Object instance, Dictionary<String, Object> serviceProps) {
        // Listeners receive this Map, while the registry gets the original dictionary.
        props = toMap(serviceProps);
        this.instance = instance;
        LOG.debug("Registering service {}, {}", instance, props);

        BundleContext bc = (BundleContext) container
                .getComponentInstance("blueprintBundleContext");
        reg = bc.registerService(ifaces, instance, serviceProps);

        if (register != null) {
            // Called only after the service is visible in the registry.
            register.invoke(instance, props);
        }
    }

    public void unregister() {
        // Not registered, or already unregistered: nothing to do.
        if (reg == null) {
            return;
        }

        LOG.debug("Unregistering service {}, {}", instance, props);
        try {
            if (unregister != null) {
                // Listeners are told while the service is still registered.
                unregister.invoke(instance, props);
            }

            try {
                // OSGi throws IllegalStateException when the registration is already unregistered;
                // that case is ignored so cleanup continues.
                reg.unregister();
            } catch (IllegalStateException e) {
                // Ignore as we don't want to throw.
            }
        } finally {
            // Cleared even if a listener throws, so the next call returns early.
            reg = null;
            props = null;
            instance = null;
        }
    }

    // ==========================================================================
    // Support classes
    // ==========================================================================

    private static class RegistrationListenerMethodHandler {

        private final Object target;
        /**
         * Every overload that matched the listener name; each one is called on every event.
         */
        private final List<Method> methods;

        public RegistrationListenerMethodHandler(Class<?> serviceClass,
                Object target, String methodName) {

            this.target = target;
            methods = resolveListenerMethod(serviceClass, target, methodName);
        }

        /**
         * Calls each method in turn. A wrong signature or access problem becomes a
         * RuntimeException, while an exception thrown by the listener itself is only logged, so
         * the other methods still run.
         */
        public synchronized void invoke(Object service, Map<String, Object> props) {
            for (Method m : methods) {
                try {
                    m.invoke(target, service, props);
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException(
                            "Method sig should be correct " + m, e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Method should be public " + m,
                            e);
                } catch (InvocationTargetException e) {
                    LOG.debug("Failed to invoke registration listener "
                            + target + "#" + m, e.getCause());
                }
            }
        }

        /**
         * Keeps public, non-static methods named method with exactly two parameters, where the
         * first accepts the service class and the second is exactly Map. If Foo implements Bar,
         * both bind(Foo, Map) and bind(Bar, Map) match, but bind(Foo, HashMap) does not. No match
         * at all throws.
         */
        private static List<Method> resolveListenerMethod(Class<?> serviceClass,
                Object listener, String method) {

            List<Method> res = new ArrayList<Method>();
            Class<?> targetClass = listener.getClass();
            for (Method m : targetClass.getMethods()) {
                Class<?>[] args = m.getParameterTypes();
                if (!m.getName().equals(method) || args.length != 2
                        || !args[0].isAssignableFrom(serviceClass)
                        || !args[1].equals(Map.class)) {
                    continue;
                }
                int mods = m.getModifiers();
                if (!Modifier.isPublic(mods) || Modifier.isStatic(mods)) {
                    continue;
                }
                res.add(m);
                LOG.debug("Discovered listener method: " + m);
            }
            if (res.isEmpty()) {
                throw new IllegalArgumentException(
                        "No matching methods found for registration listener method name: "
                                + method);
            }
            return res;
        }
    }

    /**
     * Copies every key of the dictionary into a new HashMap.
     */
    private static Map<String, Object> toMap(Dictionary<String, Object> props) {
        Map<String, Object> res = new HashMap<String, Object>();

        Enumeration<String> keys = props.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            res.put(key, props.get(key));
        }
        return res;
    }

}
