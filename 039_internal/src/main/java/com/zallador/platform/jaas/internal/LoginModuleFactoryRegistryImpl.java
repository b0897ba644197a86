/*
 * Resolves login module names to LoginModule instances. As a ServiceTracker, it keeps a map from
 * each LoginModuleFactory service's "module" property to that service; addingService fills the map
 * and removedService empties it. createLoginModule looks the name up in that map first and calls
 * the matching factory. When no service is registered under the name, it treats the name as a
 * class name and instantiates it by reflection, trying the thread context class loader and then
 * the system class loader. The map only fills once open() has run, and a failure in either path
 * surfaces as an IllegalStateException.
 */
package com.zallador.platform.jaas.internal;

import com.zallador.platform.jaas.LoginModuleFactory;
import com.zallador.platform.jaas.proxy.LoginModuleFactoryRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.spi.LoginModule;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default tracker that handles {@link LoginModuleFactoryRegistry} for JAAS requests.
 */
public class LoginModuleFactoryRegistryImpl
        extends ServiceTracker<LoginModuleFactory, LoginModuleFactory>
        implements LoginModuleFactoryRegistry {

    private static final Logger LOG = LoggerFactory.getLogger(LoginModuleFactoryRegistryImpl.class);

    /**
     * Written from tracker callbacks and read from createLoginModule.
     */
    private final Map<String, LoginModuleFactory> factories = new ConcurrentHashMap<>();

    public LoginModuleFactoryRegistryImpl(final BundleContext bc) {
        // The customizer is null, so the tracker invokes this class's own addingService and
        // removedService overrides.
        super(bc, LoginModuleFactory.class.getName(), null);
    }

    @Override
    public void open() {
        // Until this runs no service has been added, so every name falls through to reflection.
        super.open();
        LOG.info("{} opened", getClass().getSimpleName());
    }

    @Override
    public void close() {
        super.close();
        LOG.info("{} closed", getClass().getSimpleName());
    }

    @Override
    public LoginModule createLoginModule(final String name) {
        LOG.debug("createLoginModule({})", name);
        try {
            // A registered factory service takes precedence over a class of the same name.
            LoginModuleFactory factory = factories.get(name);
            if (factory != null) {
                LOG.debug("createLoginModule({}): Using factory service: {}", name, factory);
                return callFactory(factory);
            } else {
                LOG.debug("createLoginModule({}): Using reflection.", name);
                // The name must be a fully qualified class name whose class has a public no-arg
                // constructor.
                return newObject(LoginModule.class, name);
            }
        } catch (Exception e) {
            String msg = String.format("Failed to create LoginModule %s", name);
            LOG.error(msg, e);
            throw new IllegalStateException(msg, e);
        }
    }

    @Override
    public LoginModuleFactory addingService(final ServiceReference<LoginModuleFactory> ref) {
        // A second service with the same "module" value replaces the first in the map, and
        // removing a service drops the entry only while it still maps to that service.
        // ConcurrentHashMap rejects null keys, so a
        // service without "module" makes put throw.
        final String name = (String) ref.getProperty("module");
        // The returned factory becomes the tracked object that the tracker later hands back to
        // removedService.
        LoginModuleFactory factory = context.getService(ref);
        LOG.debug("addingService({})", name);
        factories.put(name, factory);
        return factory;
    }

    @Override
    public void removedService(final ServiceReference<LoginModuleFactory> ref,
            final LoginModuleFactory factory) {
        Object name = ref.getProperty("module");
        LOG.debug("removedService({})", name);
        factories.remove(name, factory);
        // The superclass implementation releases the service obtained with getService in
        // addingService.
        super.removedService(ref, factory);
    }

    private static LoginModule callFactory(final LoginModuleFactory factory) {
        LoginModule lm = factory.createLoginModule();
        if (lm == null) {
            throw new RuntimeException("Service " + factory + " returned null");
        }
        return lm;
    }

    private static <T> T newObject(final Class<T> type, final String className) throws Exception {
        Class<?> clazz = loadClass(className);
        Object instance = null;
        if (clazz.getConstructor() != null) {
            instance = clazz.getConstructor().newInstance();
        } else {
            instance = clazz.newInstance();
        }
        // Throws ClassCastException when the loaded class is not a LoginModule.
        return type.cast(instance);
    }

    private static Class<?> loadClass(final String className) throws ClassNotFoundException {
        // The context loader is tried first; a miss there is only logged, so the system loader
        // still gets a chance.
        ClassLoader tccl = Thread.currentThread().getContextClassLoader();
        if (tccl != null) {
            try {
                Class<?> clazz = tccl.loadClass(className);
                LOG.debug("Loaded {} from TCCL {}", clazz, tccl);
                return clazz;
            } catch (ClassNotFoundException e) {
                LOG.debug("Failed to load {} from TCCL {}", className, tccl);
            }
        }
        ClassLoader scl = ClassLoader.getSystemClassLoader();
        try {
            Class<?> clazz = scl.loadClass(className);
            LOG.debug("Loaded {} from System loader {}", clazz, scl);
            return clazz;
        } catch (ClassNotFoundException e) {
            LOG.debug("Failed to load {} from System loader {}", className, scl);
        }
        // Reached only when both loaders failed.
        throw new ClassNotFoundException(
                String.format("Failed to load %s from TCCL %s and then from System Loader %s",
                        className, tccl, scl));
    }
}
