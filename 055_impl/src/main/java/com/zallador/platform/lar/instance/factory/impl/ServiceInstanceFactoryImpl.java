/*
 * Creates and removes component instances whose configuration is kept either in a file-backed
 * configuration store or in Configuration Admin. To store a new instance, the code registers it in
 * the inherited instance map under an ID built from its factory PID and name, writes a copy of its
 * configuration to the store, and then blocks on the instance's monitor. The wait ends when a
 * lifecycle manager has taken the instance out of the map, or else the bind timeout runs out and
 * the instance is rolled back. To delete, the code picks the backing store for each
 * lifecycle-manager reference and then polls until both the service and the instance have gone.
 * Configuration filters are tracked dynamically, and filterConfiguration applies them and then
 * strips the secure prefix from keys.
 */
package com.zallador.platform.lar.instance.factory.impl;

import com.zallador.platform.config.store.ConfigurationFilter;
import com.zallador.platform.config.store.ConfigurationStore;
import com.zallador.platform.g11n.Resources;
import com.zallador.platform.lar.instance.error.ComponentErrorsRegistry;
import com.zallador.platform.lar.instance.factory.ServiceInstanceFactory;
import com.zallador.platform.lar.instance.factory.ServiceInstanceFactoryException;
import com.zallador.platform.lar.instance.factory.spi.AbstractServiceInstanceFactory;
import com.zallador.platform.lar.instance.factory.util.ServiceInstanceFactoryUtil;
import com.zallador.platform.lar.instance.manager.ServiceLifecycleManager;
import com.zallador.platform.slf4j.LoggerFactory;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentFactory;
import org.osgi.service.component.ComponentInstance;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;

/**
 * Service instance factory that persists the configuration of created component instances in the
 * {@link ConfigurationStore configuration store} and waits for a lifecycle manager to consume them.
 * <p>
 * It also deletes the configuration of existing component instances, either from the
 * {@link ConfigurationStore configuration store} or from the Configuration Admin Service.
 *
 * @see ConfigurationStore
 */
@Component(service = ServiceInstanceFactory.class, immediate = true, reference = {
        @Reference(name = "configurationAdmin", service = ConfigurationAdmin.class, bind = "setConfigurationAdmin"),
        @Reference(name = "componentErrorsRegistry", service = ComponentErrorsRegistry.class, bind = "setComponentErrorsRegistry"),
        @Reference(name = "componentFactories", service = ComponentFactory.class, cardinality = ReferenceCardinality.MULTIPLE,
                policy = ReferencePolicy.DYNAMIC, bind = "addComponentFactories", unbind = "removeComponentFactories"),
        @Reference(name = "bindComponents", service = ServiceLifecycleManager.class, cardinality = ReferenceCardinality.MULTIPLE,
                policy = ReferencePolicy.DYNAMIC, bind = "addBindComponent") })
public class ServiceInstanceFactoryImpl extends AbstractServiceInstanceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(ServiceInstanceFactoryImpl.class);

    // Written once by setConfigurationStore and used both to save new instances and to delete
    // entries that are backed by files.
    private ConfigurationStore configurationStore;

    // Synchronized because dynamic bind and unbind callbacks can run on other threads while
    // filterConfiguration iterates the list.
    private List<ConfigurationFilter> configurationFilters =
            Collections.synchronizedList(new ArrayList<>());

    // Delegates to the blocking store-and-wait routine and drops the configuration URI that it
    // returns.
    @Override
    protected void storeConfig(String instanceName, ComponentInstance componentInstance,
            Map<String, Object> componentConfiguration)
            throws IOException, ServiceInstanceFactoryException {
        storeConfigAndWaitAttachedToBindComponent(instanceName, componentInstance,
                componentConfiguration);
    }

    // Returns true if at least one reference had its backing configuration deleted. A reference
    // whose Configuration Admin entry comes back null is skipped, and nothing is waited for on its
    // behalf.
    @Override
    protected boolean deleteConfig(
            Collection<ServiceReference<ServiceLifecycleManager>> serviceLifecycleManagerRefs,
            Class<?> componentType, String instanceName) throws Exception {
        boolean deleted = false;
        // Each reference is handled one at a time: its backing is deleted, then the service is
        // polled every 500 ms until it unregisters, then the instance is polled until it
        // disappears, each poll limited by the unregister timeout.
        for (ServiceReference<ServiceLifecycleManager> serviceReference : serviceLifecycleManagerRefs) {
            String sourceFile = (String) serviceReference
                    .getProperty("com.zallador.config.source");
            // No source-file property means the instance is not backed by the file store, so its
            // configuration is removed through Configuration Admin by its service PID.
            if (sourceFile == null) {
                LOG.debug(
                        "Component of type '{}' with name '{}' is not backed by configuration store entry",
                        componentType.getName(), instanceName);
                String servicePid = (String) serviceReference
                        .getProperty(Constants.SERVICE_PID);

                // ConfigurationAdmin.getConfiguration returns an existing configuration or creates
                // a new one for this PID.
                Configuration config = configurationAdmin.getConfiguration(servicePid);
                if (config == null) {
                    LOG.error(Resources.getMessage(Messages.class.getClassLoader(),
                            Messages.ERROR_DELETING_COMPONENT_CONFIGURATION, servicePid,
                            componentType.getName(), instanceName));
                    continue;
                }
                LOG.debug(
                        "Deleting configuration '{}' for component of type '{}' with name '{}'",
                        servicePid, componentType.getName(), instanceName);
                // Deleting the Configuration Admin entry is what makes the container unregister
                // the component, and the polls below wait for that.
                config.delete();
                deleted = true;
            } else {
                LOG.debug(
                        "Deleting configuration store entry '{}' for component of type '{}' with name '{}'",
                        sourceFile, componentType.getName(), instanceName);
                // The property value must parse as a URI. A malformed value throws
                // URISyntaxException, which propagates out of the method.
                configurationStore.delete(new URI(sourceFile));
                deleted = true;
            }
            // wait until the service is no longer available
            ServiceInstanceFactoryUtil.waitCondition(500, COMPONENT_SERVICE_UNREGISTER_TIMEOUT_MS,
                    createServiceNotAvailableCallable(serviceReference));
            // wait until the component instance is no longer available
            ServiceInstanceFactoryUtil.waitCondition(500, COMPONENT_SERVICE_UNREGISTER_TIMEOUT_MS,
                    createComponentNotAvailableCallable(componentType, instanceName));
        }

        return deleted;
    }

    // The registered filters modify the caller's map in place. The returned map is a new copy in
    // which each key that starts with the secure prefix has the prefix removed.
    @Override
    protected Map<String, Object> filterConfiguration(Map<String, Object> configuration) {
        final String SECURE_TOKEN = "@secure.";
        // With no filters bound, the method logs a warning and returns the input unchanged, so
        // secure-prefixed keys keep their prefix.
        if (configurationFilters.isEmpty()) {
            LOG.warn(Resources.getMessage(Messages.class.getClassLoader(),
                    Messages.WARNING_NO_CONFIGURATION_FILTERS_FOUND,
                    ConfigurationFilter.class.getName()));
            return configuration;
        }

        configurationFilters.forEach(configurationFilter -> {
            LOG.debug("Applying filter {}", configurationFilter.getClass().getName());
            configurationFilter.modifyConfiguration(configuration);
        });

        // Hashtable rejects null keys and values, so a null value in the filtered configuration
        // throws NullPointerException here.
        Map<String, Object> filteredConfiguration = new Hashtable<>();
        configuration.forEach((key, value) -> {
            // For example, "@secure.password" becomes "password". If both "@secure.x" and "x" are
            // present, whichever the map iterates last overwrites the other.
            if (key.startsWith(SECURE_TOKEN)) {
                filteredConfiguration.put(key.substring(SECURE_TOKEN.length()), value);
            } else {
                filteredConfiguration.put(key, value);
            }
        });

        return filteredConfiguration;
    }

    // The service component runtime derives the unbind method from the name, replacing the add
    // prefix with remove, so it calls removeConfigurationFilter on unbind.
    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
    private void addConfigurationFilter(ConfigurationFilter configurationFilter) {
        configurationFilters.add(configurationFilter);
    }

    private void removeConfigurationFilter(ConfigurationFilter configurationFilter) {
        configurationFilters.remove(configurationFilter);
    }

    /**
     * Registers the {@link ComponentInstance component instance}, saves its configuration in the
     * configuration store and waits, synchronized on the instance, for a lifecycle manager to
     * consume it. If it is not consumed within the timeout, the instance is disposed, its
     * configuration is deleted and an exception is thrown.
     *
     * @throws ServiceInstanceFactoryException if the instance is not attached in time
     */
    private URI storeConfigAndWaitAttachedToBindComponent(String instanceName,
            ComponentInstance componentInstance, Map<String, Object> configuration)
            throws IOException, ServiceInstanceFactoryException {

        // The service PID must already be in the configuration. Its factory PID and the instance
        // name together form the key that a lifecycle manager looks up.
        String servicePid = (String) configuration.get(Constants.SERVICE_PID);
        String serviceFactoryPid = ServiceInstanceFactoryUtil.getFactoryPidFromPid(servicePid);
        String componentInstanceId = getComponentInstanceId(serviceFactoryPid, instanceName);
        LOG.debug("Storing component instance {}", componentInstanceId);
        URI componentConfigUri = null;
        // wait() requires holding the instance's own monitor. A lifecycle manager that wants to
        // wake this thread must notify on the same object.
        synchronized (componentInstance) {
            // The instance is registered before its configuration is saved, so it is already in
            // the map by the time the stored entry can be seen.
            componentInstanceMap.put(componentInstanceId, componentInstance);
            componentConfigUri = saveConfiguration(configuration);
            LOG.debug(
                    "Saved configuration {}, waiting for lifecycle manager to consume component instance {} ",
                    componentConfigUri, instanceName);
            try {
                // A single wait without a loop treats a timeout, a notify and a spurious wakeup
                // alike. Whether the instance is still in the map decides the outcome.
                componentInstance.wait(SERVICE_REFERENCE_BIND_TIMEOUT_MS);
                // still in the map means no lifecycle manager consumed it
                if (componentInstance == componentInstanceMap.remove(componentInstanceId)) {
                    // On timeout the instance is disposed and its store entry is deleted, so a
                    // failed attach leaves neither behind.
                    componentInstance.dispose();
                    LOG.debug(
                            "Component instance with ID '{}' is not attached to a lifecycle manager and has been disposed",
                            componentInstanceId);
                    configurationStore.delete(componentConfigUri);
                    LOG.debug(
                            "Configuration file from the location '{}' has been deleted",
                            componentConfigUri);
                    throw new ServiceInstanceFactoryException(
                            String.format(
                                    "Failed to attach '%s' component instance to lifecycle manager in '%s' ms",
                                    instanceName, Long.valueOf(SERVICE_REFERENCE_BIND_TIMEOUT_MS)));
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that wait() cleared, so callers further up still see
                // the interrupt.
                Thread.currentThread().interrupt();
                LOG.error(Resources.getMessage(Messages.class.getClassLoader(),
                        Messages.ERROR_INTERRUPTED_COMPONENT_CONSUMMATION, instanceName), e);
                // still in the map means no lifecycle manager consumed it before the interrupt
                if (componentInstance == componentInstanceMap.remove(componentInstanceId)) {
                    // The same rollback as on timeout. If a lifecycle manager had already taken
                    // the instance, the interrupt is only logged and the URI is returned normally.
                    componentInstance.dispose();
                    configurationStore.delete(componentConfigUri);
                    throw new ServiceInstanceFactoryException(
                            String.format(
                                    "Interrupted while waiting to attach '%s' component instance to lifecycle manager",
                                    instanceName));
                }
            }
        }
        // Reached only when a lifecycle manager has removed the instance from the map.
        return componentConfigUri;
    }

    private URI saveConfiguration(Map<String, Object> configuration) throws IOException {
        // Copy the configuration before handing it to the config store
        Map<String, Object> conf = new Hashtable<>(configuration);
        // The store creates a new entry and returns its URI, which the deletion and rollback paths
        // later pass back to delete.
        return configurationStore.create(conf);
    }


    // the writable store of property files
    @Reference(target = "(service.pid=file.property.loader)")
    public void setConfigurationStore(ConfigurationStore configurationStore) {
        // The reference is static and mandatory by default, so the runtime sets it before
        // activation, and only the store service with the PID in the target filter matches.
        this.configurationStore = configurationStore;
    }
}
