/*
 * Keeps a dynamic set of ConfigurationManager services and answers load requests by trying them
 * for one runtime component. load looks the component up in the bound inventory service, picks
 * managers through a ConfigurationComponentMatcher built from the component id, configuration type
 * and category, and walks their configuration instances until a loaded object passes the caller's
 * predicate; the caller's function then maps it to the result. Bind and unbind callbacks may run
 * alongside load, so the inventory reference sits in an AtomicReference and manager properties get
 * a default category before being stored or removed.
 */
package com.zallador.platform.management.configuration.tools;

import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.component.ServiceRegistryImpl;
import com.zallador.platform.management.common.component.SimpleKeyProvider;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.configuration.impl.ConfigurationComponentMatcher;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.core.cfg.ConfigurationManagerSpiRegistry;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component(service = ConfigurationManagerSpiRegistry.class)
public class ConfigurationManagerSpiRegistryImpl implements ConfigurationManagerSpiRegistry {

    private static final String CATEGORY = "category"; //$NON-NLS-1$
    private static final Logger logger = LoggerFactory.getSlf4jLogger(ConfigurationManagerSpiRegistryImpl.class);
    private AtomicReference<InventoryExService> inventoryService = new AtomicReference<>();
    /**
     * Managers are stored together with their service properties; the registry is built with a
     * SimpleKeyProvider on runtimeComponentId.
     */
    private ServiceRegistry<ConfigurationManager> configurationServiceComponents = new ServiceRegistryImpl<>(new SimpleKeyProvider("runtimeComponentId")); //$NON-NLS-1$

    /**
     * Returns null, not an exception, when the component cannot be looked up or no manager yields
     * a match.
     */
    @Override
    public <T, R> R load(String runtimeComponentId, String configurationTypeId, Class<T> model, Predicate<T> predicate, Function<T, R> function) {
        logger.trace("All bound Configuration Managers: {}", configurationServiceComponents.findServiceComponents(Collections.emptyMap())); //$NON-NLS-1$
        RuntimeComponentEx runtimeComponent;
        // Any exception here, including one caused by an unset inventory reference, ends the load
        // with null after a debug log.
        try {
             runtimeComponent = inventoryService.get().getRuntimeComponent(runtimeComponentId);
        } catch( Exception e ) {
            logger.debug("Unknown Runtime Component {} while loading configuration type {} in model {}", runtimeComponentId, configurationTypeId, model.getName(), e); //$NON-NLS-1$
            return null;
        }
        Collection<ConfigurationManager> configurationManagers = getConfigurationManager(runtimeComponent, configurationTypeId);

        // The loop stops at the first manager whose getConfigurationInstances call does not throw;
        // its loadAndTestData result is returned even when null, and later managers are tried only
        // after an exception.
        for (ConfigurationManager cm : configurationManagers) {
            try {
                Collection<ConfigurationInstance> configurationInstances = cm.getConfigurationInstances(runtimeComponent);
                return loadAndTestData(runtimeComponentId, model, predicate, function, runtimeComponent, cm, configurationInstances);
            } catch (Exception e) {
                logger.debug("Configuration Manager {} failed retrieving Configuration Instances for Runtime Component {}", cm.getClass().getName(), //$NON-NLS-1$
                        runtimeComponentId,  model.getName(), e);
            }
        }
        return null;
    }

    /**
     * Loads instances in iteration order and maps the first object that passes the predicate; a
     * failed load is logged and the next instance is tried, and null means none matched.
     */
    private <T, R> R loadAndTestData(String runtimeComponentId, Class<T> model, Predicate<T> predicate, Function<T, R> function, RuntimeComponentEx runtimeComponent, ConfigurationManager cm,
            Collection<ConfigurationInstance> configurationInstances) {
        for (ConfigurationInstance configurationInstance : configurationInstances) {
            try {
                Object configuration = cm.loadConfiguration(runtimeComponent, configurationInstance, null);
                // Class.cast throws ClassCastException for an object of another type, which the
                // catch below turns into a skip.
                T cast = model.cast(configuration);
                if (predicate.test(cast)) {
                    logger.debug("Matched Configuration Data Model: {} from Configuration Manager: {}", model, cm.getClass().getName()); //$NON-NLS-1$
                    return function.apply(cast);
                }
            } catch (Exception e) {
                logger.debug("Configuration Manager {} failed loading Configuration Data of Configuration Instance {} and Runtime Component {}", cm.getClass().getName(),
                        configurationInstance.getId(), runtimeComponentId, e);
            }
        }
        return null;
    }

    private Collection<ConfigurationManager> getConfigurationManager(RuntimeComponentEx runtimeComponent, String configurationTypeId) {
        // The matcher gets the component's id, the requested type and the category as text; the
        // selection rules live in ConfigurationComponentMatcher.
        ConfigurationComponentMatcher matcher = new ConfigurationComponentMatcher(runtimeComponent.getId(), configurationTypeId, runtimeComponent.getCategory().toString());
        return configurationServiceComponents.findServices(matcher);
    }

    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC, unbind = "removeConfigurationServiceComponent")
    public void addConfigurationServiceComponent(ConfigurationManager configurationManagement, Map<String, String> properties) {
        // Edits a copy so the caller's map stays unchanged; the same defaulting in remove makes
        // the stored and removed property maps agree.
        Map<String, String> copy = new HashMap<>(properties);
        updateConfigurationServiceComponentProperties(copy);
        logger.trace("Bind {} with properties: {}", configurationManagement.getClass().getName(), copy); //$NON-NLS-1$
        configurationServiceComponents.add(configurationManagement, copy);
    }

    public void removeConfigurationServiceComponent(ConfigurationManager configurationManagement, Map<String, String> properties) {
        Map<String, String> copy = new HashMap<>(properties);
        updateConfigurationServiceComponentProperties(copy);
        logger.trace("Unbind {} with properties: {}", configurationManagement.getClass().getName(), copy); //$NON-NLS-1$
        this.configurationServiceComponents.remove(configurationManagement, copy);
    }

    /**
     * A manager registered without a category property gets "*", so {runtimeComponentId=X} becomes
     * {runtimeComponentId=X, category=*}.
     */
    private void updateConfigurationServiceComponentProperties(Map<String, String> properties) {
        if (!properties.containsKey(CATEGORY)) {
            properties.put(CATEGORY, "*"); //$NON-NLS-1$
        }
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetInventoryService")
    public void setInventoryService( InventoryExService inventoryService ) {
        this.inventoryService.set(inventoryService);
    }

    /**
     * compareAndSet clears the reference only if it still holds this service, so a replacement
     * bound before the old one is unbound is kept.
     */
    public void unsetInventoryService( InventoryExService inventoryService ) {
        this.inventoryService.compareAndSet(inventoryService, null);
    }
}
