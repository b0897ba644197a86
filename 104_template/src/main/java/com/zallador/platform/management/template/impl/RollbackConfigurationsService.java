/*
 * Records, per template alias, the configuration instances created while a template is applied,
 * and later deletes the recorded ones missing from the template's own list. addNewConfiguration
 * adds a pair of instance id and runtime component id to the alias's set. rollBackConfigurations
 * compares that set with the template's configurations, deletes each extra entry through the
 * configuration service and drops it from the set. Both services are dynamic OSGi references held
 * in atomic references, so they can be rebound or cleared while the component is active. A failed
 * deletion sets the DeploymentTinted flag instead of throwing.
 */
package com.zallador.platform.management.template.impl;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.core.deployment.DeploymentStateService;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Keeps track of the configurations newly created while applying a template.
 * Cached configurations that are not contained in the template's configurations
 * are deleted on rollback.
 */
@Component(service = RollbackConfigurationsService.class)
public class RollbackConfigurationsService {

    private static final Logger LOGGER = LoggerFactory
            .getSlf4jLogger(RollbackConfigurationsService.class);

    /**
     * Set by the bind methods and cleared by the unbind methods, which clear only if the unbound
     * service is still the current one.
     */
    private AtomicReference<SecureConfigurationService> configurationService = new AtomicReference<>();
    private AtomicReference<DeploymentStateService> deploymentStateService = new AtomicReference<>();
    /**
     * Maps alias to its set of recorded configurations; this class never removes a map entry, it
     * only shrinks the set inside it.
     */
    private ConcurrentHashMap<String, Collection<Configuration>> cachedNewConfigurations = new ConcurrentHashMap<>();

    /**
     * Value key for a configuration: equality and hash use both ids with nulls allowed, so the
     * same pair recorded twice is kept once in the HashSet and removeAll matches by value.
     */
    @SuppressWarnings({"squid:S2160"})
    private static final class Configuration {

        // Instance id as taken from ConfigurationInstance.getId().
        private String configurationInsatnceId;

        private String runtimeComponentId;

        private Configuration(String configurationInstanceId, String runtimeComponentId) {
            this.configurationInsatnceId = configurationInstanceId;
            this.runtimeComponentId = runtimeComponentId;
        }

        @Override
        public boolean equals(Object o) {
            // Objects of different classes are never equal; the same object is equal without
            // comparing fields.
            return EqualityTools.isSameClass(this, o)
                    && (EqualityTools.isSameObject(this, o) || isLogicallyEqual((Configuration) o));
        }

        private boolean isLogicallyEqual(Configuration other) {
            return EqualityTools.nullAgnosticEquals(runtimeComponentId, other.runtimeComponentId)
                    && EqualityTools.nullAgnosticEquals(configurationInsatnceId, other.configurationInsatnceId);
        }

        @Override
        public int hashCode() {
            return HashTools.getHashCode(runtimeComponentId, configurationInsatnceId);
        }

        public String getConfigurationInsatnceId() {
            return configurationInsatnceId;
        }

        public String getRuntimeComponentId() {
            return runtimeComponentId;
        }
    }

    public void addNewConfiguration(String templateAlias, ConfigurationInstance configurationInstance) {
        // The update runs inside compute for the alias key; the lambda ignores the current value
        // and lets addConfigurationToCache read the set itself, returning it or a new one as the
        // mapping.
        cachedNewConfigurations.compute(templateAlias,
                (k, v) -> addConfigurationToCache(templateAlias, configurationInstance.getId(),
                        configurationInstance.getRuntimeComponentId()));
    }

    /**
     * Adds the pair to the alias's existing set, or to a new HashSet on first use; e.g. adding
     * (c1, rc1) twice leaves one element.
     */
    private Collection<Configuration> addConfigurationToCache(String templateAlias, String configurationInstanceId,
                                                              String runtimeComponentId) {
        Collection<Configuration> configurations = cachedNewConfigurations.get(templateAlias);

        if (configurations == null) {
            configurations = new HashSet<>();
        }

        LOGGER.info("New configuration detected. Configuration for runtimeComponentId {} with id {} cached as part of application of template with alias {}",
                runtimeComponentId,
                configurationInstanceId,
                templateAlias);

        Configuration configuration = new Configuration(configurationInstanceId,
                runtimeComponentId);
        configurations.add(configuration);

        return configurations;
    }

    public void rollBackConfigurations(String templateAlias,
                                       Collection<ConfigurationInstance> templateConfigurations) throws PlatformManagerException {
        // computeIfPresent skips aliases with nothing recorded, so no deletion happens for them;
        // deletion errors are caught inside and do not propagate.
        cachedNewConfigurations.computeIfPresent(templateAlias,
                (k, v) -> deleteConfigsNotPresentInTemplate(templateAlias,
                        templateConfigurations));
    }

    private Collection<Configuration> deleteConfigsNotPresentInTemplate(final String templateAlias,
                                                                        final Collection<ConfigurationInstance> templateConfigurations) {
        // The template's instances become the same key type so that removeAll compares them by
        // both ids.
        List<Configuration> currentlyAppliedConfigurations =
                templateConfigurations.stream().map(
                        ci -> new Configuration(ci.getId(), ci.getRuntimeComponentId())).collect(
                        Collectors.toList());


        try {
            Collection<Configuration> cachedConfigurations = cachedNewConfigurations.get(templateAlias);
            // The joined id string is built only for the log line.
            String cachedConfigurationIds = cachedNewConfigurations.get(templateAlias).stream().map(c -> c.getConfigurationInsatnceId()).collect(
                    Collectors.joining(","));
            LOGGER.info("Searching for configurations applicable for removal. Cached configurations ids are: {} ", cachedConfigurationIds);
            // Works on a copy so the cached set can be changed inside the loop. Example: cached
            // {c1, c2, c3} and template {c2} leave c1 and c3 to delete.
            Collection<Configuration> configsToDelete = new ArrayList<>(cachedConfigurations);
            configsToDelete.removeAll(currentlyAppliedConfigurations);
            for (Configuration config : configsToDelete) {
                LOGGER.info("Found configuration to delete as part of the template application: {} ", config.getConfigurationInsatnceId());
                configurationService.get().deleteConfiguration(config.getRuntimeComponentId(),
                        config.getConfigurationInsatnceId());
                // Each entry leaves the cache only after its deletion succeeded, so after a
                // failure the entries not yet deleted stay recorded.
                cachedNewConfigurations.get(templateAlias).remove(config);
            }
        } catch (Exception e) {
            // Marks the OSGI-SPM deployment through the DeploymentTinted flag and logs the error
            // instead of rethrowing.
            deploymentStateService.get().setDeploymentTinted("OSGI-SPM", Boolean.TRUE);
            LOGGER.error("Configuration deletion failed. DeploymentTinted " +
                    "flag set to true for OSGI-SPM.", e);
        }
        // Returning the current set keeps the alias mapped, even when the set is now empty.
        return cachedNewConfigurations.get(templateAlias);
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
    public void setConfigurationService(SecureConfigurationService configurationService) {
        this.configurationService.set(configurationService);
    }

    public void unsetConfigurationService(SecureConfigurationService service) {
        // compareAndSet clears the field only if it still holds this service, so unbinding an old
        // service after a new one was bound keeps the new one.
        configurationService.compareAndSet(service, null);
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetDeploymentStateService")
    public void setDeploymentStateService(DeploymentStateService deploymentStateService) {
        this.deploymentStateService.set(deploymentStateService);
    }

    public void unsetDeploymentStateService(DeploymentStateService deploymentStateService) {
        // Same rule as for the configuration service: only the current service is cleared.
        this.deploymentStateService.compareAndSet(deploymentStateService, null);
    }
}
