/*
 * Turns proxy registrations and COMMON-PROXY-INSTALLATION configuration events into calls on the
 * installation proxy inventory service. Binding a proxy instance records its product. Unbinding
 * deletes the product and removes each installation's runtime components, stopping metering first,
 * and then hands over to the base class. Installation names come from the proxy's configuration
 * instances filtered by type. Each name expands to runtime components, which are added if absent
 * and deleted if present. The inventory and metering services sit in atomic references, so that
 * bind and unbind calls arriving on other threads are seen by the handlers.
 */
package com.zallador.platform.management.installation.proxy.impl;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.installation.proxy.InstallationProxy;
import com.zallador.platform.management.common.installation.proxy.InstallationProxyInventoryService;
import com.zallador.platform.management.common.installation.proxy.InstallationProxyService;
import com.zallador.platform.management.common.installation.proxy.ProxyInstallation;
import com.zallador.platform.management.common.installation.proxy.dto.InstallationProxyDTOFactory;
import com.zallador.platform.management.common.installation.proxy.dto.ProxyInstallationDTOFactory;
import com.zallador.platform.management.common.inventory.ProxyInstallationPlatform;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.metering.MeteringService;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallation.CommonProxyInstallation;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.installation.proxy.exceptions.InstallationProxyException;
import com.zallador.platform.management.installation.proxy.spi.InstallationProxyConfigurationService;
import com.zallador.platform.management.installation.proxy.spi.InstallationProxyInstance;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;

/**
 * Keeps the installation proxy inventory in step with proxy registrations and
 * COMMON-PROXY-INSTALLATION configurations, and stops metering for runtime components that are
 * removed.
 */
// Also the configuration service of the proxies and the handler of COMMON-PROXY-INSTALLATION
// changes; the configuration and inventory services are bound through the base classes' methods.
@Component(service = { InstallationProxyService.class, InstallationProxyConfigurationService.class, EventHandler.class },
    property = "event.topics=com/zallador/platform/management/client/configuration/events/COMMON-PROXY-INSTALLATION",
    reference = {
        @Reference(name = "ConfigurationService", service = SecureConfigurationService.class,
            bind = "setConfigurationService", unbind = "unsetConfigurationService"),
        @Reference(name = "InventoryService", service = InventoryExService.class,
            bind = "setInventoryService", unbind = "unsetInventoryService") })
public class InstallationProxyServiceImpl extends AbstractBaseInstallationProxyServiceImpl implements
    InstallationProxyService {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(InstallationProxyServiceImpl.class);

    // Holds the dynamically bound service; bind sets it and unbind clears it only through
    // compareAndSet.
    private final AtomicReference<InstallationProxyInventoryService> installationProxyInventoryService =
        new AtomicReference<InstallationProxyInventoryService>();

    private final AtomicReference<MeteringService> meteringService = new AtomicReference<MeteringService>();

    /**
     * Returns the installation proxy inventory service.
     * 
     * @return The installation proxy inventory service.
     */
    private InstallationProxyInventoryService getInstallationProxyInventoryService() {
        // Returns null when the service has been unbound and not yet replaced.
        return this.installationProxyInventoryService.get();
    }

    /**
     * Returns the metering service.
     * 
     * @return The metering service.
     */
    private MeteringService getMeteringService() {
        return meteringService.get();
    }

    public Collection<InstallationProxy> getInstallationProxies() {
        List<InstallationProxy> installationProxies = new ArrayList<InstallationProxy>();

        // Builds one InstallationProxy per registration ID, in the order the registration manager
        // returns them.
        String[] proxyInstanceRegistrationIds = getProxyInstanceRegistrationManager().getProxyInstanceRegistrationIds();

        for (String proxyInstanceRegistrationId : proxyInstanceRegistrationIds) {
            installationProxies.add(InstallationProxyDTOFactory.create(proxyInstanceRegistrationId));
        }

        return installationProxies;
    }

    public Collection<ProxyInstallation> getProxyInstallations(String installationProxyInstanceId)
        throws PlatformManagerException {
        List<ProxyInstallation> installations = new ArrayList<ProxyInstallation>();

        try {
            Collection<ConfigurationInstance> configurationInstances =
                getConfigurationInstances(installationProxyInstanceId);

            for (ConfigurationInstance configurationInstance : configurationInstances) {
                // Only COMMON-PROXY-INSTALLATION configurations describe installations; other
                // types on the same proxy are skipped. Putting the constant first tolerates a null
                // type ID.
                if (!"COMMON-PROXY-INSTALLATION".equals(configurationInstance.getConfigurationTypeId())) { //$NON-NLS-1$
                    continue;
                }

                // The cast expects this configuration type to load as CommonProxyInstallation; any
                // other runtime failure here lands in the generic catch below.
                CommonProxyInstallation proxyInstallation =
                    (CommonProxyInstallation) getConfigurationService().loadConfiguration(
                        installationProxyInstanceId,
                        configurationInstance.getId(),
                        ConfigurationStatus.UNKNOWN);

                installations.add(ProxyInstallationDTOFactory.create(proxyInstallation.getInstallationName()));
            }

        } catch (PlatformManagerException e) {
            // PlatformManagerException is rethrown unchanged so its own code is kept. Any other
            // exception is logged and wrapped as SPMIPSE0014 together with the instance ID.
            throw e;
        } catch (Exception e) {
            logger.error("[SPMIPSE0014]", installationProxyInstanceId, e); //$NON-NLS-1$

            throw new InstallationProxyException("SPMIPSE0014", //$NON-NLS-1$
                InstallationProxyServiceImpl.class,
                e,
                installationProxyInstanceId);
        }

        return installations;
    }

    @Override
    public ProxyInstallationPlatform getProxyPlatformInfo(String productId, String proxyInstallationName)
        throws PlatformManagerException {
        // Returns null when no registered proxy owns this product, and also when the instance
        // lookup for the matching ID returns nothing.
        String installationProxyInstanceId = getInstallationProxyInstanceIdFromProductId(productId);

        if (installationProxyInstanceId == null) {
            return null;
        }

        InstallationProxyInstance installationProxyInstance = getInstallationProxyInstance(installationProxyInstanceId);

        if (installationProxyInstance == null) {
            return null;
        }

        // Hands the named installation's configuration to the proxy instance, which builds the
        // platform info from it.
        return installationProxyInstance.getInstallationPlatformInfo(getProxyInstallationConfiguration(
            installationProxyInstanceId,
            proxyInstallationName));
    }

    /**
     * Returns the installation proxy instance ID matching the specified product ID.
     * 
     * @param productId
     *            The product ID.
     * @return An installation proxy instance ID.
     * 
     * @throws PlatformManagerException
     *             If an error occurs.
     */
    private String getInstallationProxyInstanceIdFromProductId(String productId) throws PlatformManagerException {
        // A linear scan: for each registered proxy, it fetches the instance and compares its
        // product ID, and the first match wins. The work grows with the number of registrations,
        // and productId must not be null.
        Collection<InstallationProxy> installationProxies = getInstallationProxies();

        for (InstallationProxy installationProxy : installationProxies) {
            InstallationProxyInstance installationProxyInstance =
                getInstallationProxyInstance(installationProxy.getProxyId());

            if (productId.equals(installationProxyInstance.getProduct().getId())) {
                return installationProxy.getProxyId();
            }
        }

        return null;
    }

    public void addProxyInstallation(RuntimeComponent installationProxyRuntimeComponent, String proxyInstallationName)
        throws PlatformManagerException {
        // The proxy's runtime component ID doubles as the installation proxy instance ID used as
        // the inventory key.
        String installationProxyInstanceId = installationProxyRuntimeComponent.getId();

        Collection<RuntimeComponentEx> proxyInstallationRuntimeComponents =
            getRuntimeComponents(installationProxyInstanceId, proxyInstallationName);

        for (RuntimeComponent proxyInstallationRuntimeComponent : proxyInstallationRuntimeComponents) {
            // Components already present are skipped, so adding an installation again, for example
            // after a failed deletion, does not add it twice.
            if (proxyInstallationRuntimeComponentExists(proxyInstallationRuntimeComponent)) {
                continue;
            }

            getInstallationProxyInventoryService().addRuntimeComponent(
                installationProxyInstanceId,
                proxyInstallationRuntimeComponent);
        }
    }

    public void deleteProxyInstallation(RuntimeComponent installationProxyRuntimeComponent,
            String proxyInstallationName) throws PlatformManagerException {
        String installationProxyInstanceId = installationProxyRuntimeComponent.getId();

        Collection<RuntimeComponentEx> proxyInstallationRuntimeComponents =
            getRuntimeComponents(installationProxyInstanceId, proxyInstallationName);

        for (RuntimeComponent proxyInstallationRuntimeComponent : proxyInstallationRuntimeComponents) {
            // Only components currently present are processed; absent ones are left alone.
            if (!proxyInstallationRuntimeComponentExists(proxyInstallationRuntimeComponent)) {
                continue;
            }

            // Metering is stopped before the inventory entry is deleted, so no component leaves
            // the inventory while its metering manager still runs.
            getMeteringService().stopMeteringManager(proxyInstallationRuntimeComponent.getId());

            getInstallationProxyInventoryService().deleteRuntimeComponent(installationProxyInstanceId,
                proxyInstallationRuntimeComponent);
        }
    }

    public void setProxyInstallations(RuntimeComponent installationProxyRuntimeComponent,
            String[] proxyInstallationNames) throws PlatformManagerException {
        // Adds only: names missing from the array are not removed, and an empty array does
        // nothing.
        for (String proxyInstallationName : proxyInstallationNames) {
            addProxyInstallation(installationProxyRuntimeComponent, proxyInstallationName);
        }
    }

    public void unsetProxyInstallations(RuntimeComponent installationProxyRuntimeComponent) {
        String installationProxyInstanceId = installationProxyRuntimeComponent.getId();

        // A failure while listing installations is logged rather than thrown, so the bulk removal
        // below still runs.
        try {
            for (ProxyInstallation proxyInstallation : getProxyInstallations(installationProxyInstanceId)) {
                deleteProxyInstallation(installationProxyRuntimeComponent, proxyInstallation.getName());
            }
        } catch (PlatformManagerException e) {
            logger.error("[SPMIPSE0014]", installationProxyInstanceId, e); //$NON-NLS-1$
        }

        // Drops every remaining runtime component of the proxy at once, after metering is stopped.
        getInstallationProxyInventoryService().deleteAllRuntimeComponents(installationProxyInstanceId);
    }

    @Override
    protected void handleConfigurationCreationEvent(RuntimeComponentEx installationProxyRuntimeComponent,
            String installationName) throws PlatformManagerException {
        // A newly created installation configuration adds that installation's runtime components.
        addProxyInstallation(installationProxyRuntimeComponent, installationName);
    }

    @Override
    protected void handleConfigurationDeletionInProgressEvent(RuntimeComponentEx installationProxyRuntimeComponent,
            String installationName) throws PlatformManagerException {
        // Components are removed as soon as deletion is in progress, not after it completes.
        deleteProxyInstallation(installationProxyRuntimeComponent, installationName);
    }

    @Override
    protected void handleConfigurationDeletionFailedEvent(RuntimeComponentEx installationProxyRuntimeComponent,
        String installationName) throws PlatformManagerException {
        // A failed deletion adds the components back, which undoes the removal made while the
        // deletion was in progress.
        addProxyInstallation(installationProxyRuntimeComponent, installationName);
    }

    @Override
    @Reference(unbind = "removeInstallationProxyInstance", cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
    public void addInstallationProxyInstance(InstallationProxyInstance installationProxyInstance,
            Map<String, String> properties) throws PlatformManagerException {
        // The base class is called first; the lookup below then scans the registered proxies for
        // this instance's product.
        super.addInstallationProxyInstance(installationProxyInstance, properties);

        ProductEx product = installationProxyInstance.getProduct();

        String installationProxyInstanceId = getInstallationProxyInstanceIdFromProductId(product.getId());

        // The product is stored under the proxy instance ID that was found from its own product
        // ID; if no registration matches, the key is null.
        getInstallationProxyInventoryService().addProduct(installationProxyInstanceId, product);
    }

    @Override
    public void removeInstallationProxyInstance(InstallationProxyInstance installationProxyInstance,
            Map<String, String> properties) throws PlatformManagerException {
        // The ID is resolved before the base removal at the end, while this instance can still be
        // found among the registrations.
        String installationProxyInstanceId =
            getInstallationProxyInstanceIdFromProductId(installationProxyInstance.getProduct().getId());

        getInstallationProxyInventoryService().deleteProduct(installationProxyInstanceId);

        // Fetches the proxy's own runtime component from the general inventory;
        // unsetProxyInstallations reads its ID.
        RuntimeComponentEx installationProxyRuntimeComponent =
            getInventoryService().getRuntimeComponent(installationProxyInstanceId);

        unsetProxyInstallations(installationProxyRuntimeComponent);

        // Base-class removal runs last, after the inventory and metering cleanup.
        super.removeInstallationProxyInstance(installationProxyInstance, properties);
    }

    @Reference(unbind = "removeProxyInstallationConfigurationManager", cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC,
        target = "(configurationTypeId=COMMON-PROXY-INSTALLATION)")
    public void addProxyInstallationConfigurationManager(ConfigurationManager configurationManager,
            Map<String, String> properties) throws PlatformManagerException {
        // A null manager is ignored.
        if (configurationManager == null) {
            return;
        }

        String configurationTypeId = properties.get("configurationTypeId"); //$NON-NLS-1$
        // Checks the type again on the properties map, alongside the target filter on the
        // reference.
        if (!"COMMON-PROXY-INSTALLATION".equals(configurationTypeId)) { //$NON-NLS-1$
            return;
        }

        // The runtimeComponentId property names the proxy instance whose installations are loaded.
        String installationProxyInstanceId = properties.get("runtimeComponentId"); //$NON-NLS-1$

        RuntimeComponentEx installationProxyRuntimeComponent =
            getInventoryService().getRuntimeComponent(installationProxyInstanceId);

        Collection<ProxyInstallation> proxyInstallations = getProxyInstallations(installationProxyInstanceId);

        List<String> installationNames = new ArrayList<String>(proxyInstallations.size());

        for (ProxyInstallation proxyInstallation : proxyInstallations) {
            installationNames.add(proxyInstallation.getName());
        }

        // Adds the components of every installation currently configured on that proxy.
        setProxyInstallations(
            installationProxyRuntimeComponent,
            installationNames.toArray(new String[installationNames.size()]));
    }

    public void removeProxyInstallationConfigurationManager(ConfigurationManager configurationManager,
            Map<String, String> properties) throws PlatformManagerException {
    }

    /**
     * Called during setter injection.
     * 
     * @param installationProxyInventoryService
     *            The installation proxy inventory service.
     */
    @Reference(unbind = "unsetInstallationProxyInventoryService")
    public void setInstallationProxyInventoryService(InstallationProxyInventoryService installationProxyInventoryService) {
        // Replaces any previously held service.
        this.installationProxyInventoryService.set(installationProxyInventoryService);
    }

    /**
     * Called when this service is disconnected from the installation proxy inventory service.
     * 
     * @param installationProxyInventoryService
     *            The installation proxy inventory service.
     */
    public void unsetInstallationProxyInventoryService(
            InstallationProxyInventoryService installationProxyInventoryService) {
        // compareAndSet clears the field only when it still holds this service, so a late unbind
        // of an old service cannot wipe a newer binding.
        this.installationProxyInventoryService.compareAndSet(installationProxyInventoryService, null);
    }

    /**
     * Called during setter injection.
     * 
     * @param meteringService
     *            The metering service.
     */
    @Reference(unbind = "unsetMeteringService")
    public void setMeteringService(MeteringService meteringService) {
        // Replaces any previously held service.
        this.meteringService.set(meteringService);
    }

    /**
     * Called when this service is disconnected from the metering service.
     * 
     * @param meteringService
     *            The metering service.
     */
    public void unsetMeteringService(MeteringService meteringService) {
        // Clears the field only when it still holds this service; a newer binding is kept.
        this.meteringService.compareAndSet(meteringService, null);
    }
}
