/*
 * Groups ACDL assets into calls to asset-management SPIs and starts install or uninstall jobs
 * through the job manager. The collection-based install and uninstall group assets by target
 * namespace. They find every registered SPI for each namespace and pair it with the inventory
 * runtime components that match its product id and id regex. These SpiInvocationInfo records then
 * go to a pull job. The runtime-id-based calls pick one SPI by the runtime's product id, wait for
 * the runtime to be online, check the assets and start a push job. SPIs and collaborator services
 * arrive through OSGi bind and unbind methods and sit in shared fields that every call reads at
 * that moment.
 */
package com.zallador.platform.management.asset.impl;

import com.zallador.platform.lar.api.LarService;
import com.zallador.platform.management.asset.Asset;
import com.zallador.platform.management.asset.AssetManagementService;
import com.zallador.platform.management.asset.exceptions.AssetManagementSpiNotFoundByPropertyException;
import com.zallador.platform.management.asset.exceptions.AssetNotFoundInRuntimeException;
import com.zallador.platform.management.asset.exceptions.DifferentAssetNamespaceException;
import com.zallador.platform.management.asset.jobs.AssetInstallPullJob;
import com.zallador.platform.management.asset.jobs.AssetInstallPushJob;
import com.zallador.platform.management.asset.jobs.AssetUninstallPullJob;
import com.zallador.platform.management.asset.jobs.AssetUninstallPushJob;
import com.zallador.platform.management.asset.spi.AssetManagement;
import com.zallador.platform.management.common.component.ServiceComponent;
import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.component.ServiceRegistryImpl;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.lifecycle.LifecycleOperationsService;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.common.monitoring.RuntimeStatusService;
import com.zallador.platform.management.core.deployment.DeploymentStateService;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.lifecycleoperations.tools.RestartRuntimeComponents;
import com.zallador.platform.management.lifecycleoperations.tools.StatusChecker;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.registry.Registry;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;

/**
 * Implementation of {@link AssetManagementService}
 *
 */
@Component(service = AssetManagementService.class)
public class AssetManagementServiceImpl implements AssetManagementService {

    /**
     * Service property naming the ACDL target namespace an SPI handles; it is part of the registry
     * key, is matched against asset namespaces by lookups, and must be non-empty for the SPI to be
     * registered at all.
     */
    public static final String SPI_PROP_NAMESPACE = "acdlTargetNamespace";
    /**
     * Service property holding a regular expression that a runtime component id must match in full
     * (String.matches) for that SPI's pull jobs to target it.
     */
    public static final String SPI_PROP_RUNTIME_COMPONENT_REGEX = "runtimeComponentIdRegex";
    private static final Logger LOGGER = LoggerFactory.getSlf4jLogger(AssetManagementServiceImpl.class);
    /**
     * System property read on every wait, in seconds; Long.getLong falls back to the default when
     * it is unset or cannot be parsed as a long.
     */
    private static final String SYS_PROP_WAIT_FOR_COMPONENT_ONLINE_SECONDS = "com.zallador.platform.management.asset.component.online.check.timeout.seconds";
    /**
     * Default online wait of 3600 seconds, one hour.
     */
    private static final long WAIT_FOR_ONLINE_TIMEOUT = 60 * 60;
    /**
     * True when an asset's target namespace equals the CC namespace ignoring case; used only to
     * order installs.
     */
    private static final Predicate<AcdlCompositeAsset> isCCTargetNamespace =
            asset -> AcdlConstants.SAGApplicationNs.CC.getFullNs().equalsIgnoreCase(asset.getTargetNamespace());

    /**
     * Bound SPIs keyed by createKeys, for example productId "prod" and namespace "ns" give
     * "prod_ns"; filled and emptied by the dynamic SPI bind and unbind methods.
     */
    private final ServiceRegistry<AssetManagement> registry = new ServiceRegistryImpl<>(this::createKeys);
    /**
     * Each collaborator service is held in an AtomicReference set by its bind method and cleared
     * by its unbind method, so get() returns null while that service is unbound.
     */
    private final AtomicReference<InventoryExService> inventoryService = new AtomicReference<>();
    private final AtomicReference<JobManagerExService> jobManager = new AtomicReference<>();
    private final AtomicReference<LifecycleOperationsService> lifecycleOperationsServiceRef = new AtomicReference<>();
    private final AtomicReference<BasicMonitoringService> basicMonitoringServiceRef = new AtomicReference<>();
    private final AtomicReference<RuntimeStatusService> runtimeStatusServiceRef = new AtomicReference<>();
    private final AtomicReference<DeploymentStateService> deploymentStateServiceRef = new AtomicReference<>();
    private final AtomicReference<LarService> larServiceRef = new AtomicReference<>();

    @Override
    public Job<Void> install(Collection<AcdlCompositeAsset> assets, Registry<AcdlCompositeAsset> assetsRegistry)
        throws PlatformManagerException {
        // Receives one entry per pair of namespace and matching SPI.
        Collection<SpiInvocationInfo> spiInvocationInfos = new ArrayList<>();

        // Deployment of cloud controller assets needs to be taken into consideration.
        // Before CC, any other asset can be installed.
        List<AcdlCompositeAsset> sortedByCCAssets = assets.stream()
                .sorted(Comparator.comparing(isCCTargetNamespace::test, Comparator.naturalOrder()))
                .collect(Collectors.toList());

        // Merges the one-entry maps into a LinkedHashMap keyed by namespace, so namespaces keep
        // the order of first appearance after the sort. Example: sorted assets A(ns X), C(ns X),
        // B(CC ns) give {X:[A,C], CC:[B]}, so the loop visits CC last. Because Boolean's natural
        // order puts false first, all non-CC assets come before CC ones, and the stable sort keeps
        // each group's input order.
        Map<String, List<AcdlCompositeAsset>> namespaceMapping = sortedByCCAssets.stream()
                .map(this::createSingleMappingInstall)
                .reduce(new LinkedHashMap<>(), this::accumulateMaps);

        for (Map.Entry<String, List<AcdlCompositeAsset>> namespaceEntry : namespaceMapping.entrySet()) {
            String targetNamespace = namespaceEntry.getKey();
            // Throws AssetManagementSpiNotFoundByPropertyException when no SPI claims the
            // namespace, so one unknown namespace aborts the whole request before any job starts.
            Collection<ServiceComponent<AssetManagement>> components = findComponentsByNamespace(targetNamespace);
            for (ServiceComponent<AssetManagement> component : components) {
                // Several SPIs may share a namespace if their product ids differ; each gets its
                // own entry carrying the same asset list.
                spiInvocationInfos.add(createInvocationInfo(namespaceEntry.getValue(), component, targetNamespace));
            }
        }

        // waitForOnline is handed over as a callback, so online checks for the pull install happen
        // inside the job, not in this call.
        return jobManager.get().start(new AssetInstallPullJob(spiInvocationInfos,
                getRestartComponentsExecutor(),
                deploymentStateServiceRef.get(),
                this::waitForOnline,
                assetsRegistry,
                larServiceRef.get()));
    }

    /**
     * Pairs one SPI service with the runtime components it serves and the assets of one namespace.
     */
    private SpiInvocationInfo createInvocationInfo(List<AcdlCompositeAsset> assets, ServiceComponent<AssetManagement> component, String targetNs)
        throws PlatformManagerException {
        AssetManagement spi = component.getService();
        Collection<RuntimeComponentEx> runtimeComponents = findRuntimeComponents(component);
        return new SpiInvocationInfo(assets, spi, runtimeComponents, targetNs);
    }

    /**
     * Keeps inventory runtime components whose product id equals the SPI's productId property and
     * whose id matches its runtimeComponentIdRegex in full; for example, regex "abc.*" accepts
     * "abc1" but not "xabc1". If none match, the SPI still gets an entry with an empty collection.
     */
    private Collection<RuntimeComponentEx> findRuntimeComponents(ServiceComponent<AssetManagement> component) throws PlatformManagerException {
        Map<String, String> properties = component.getProperties();
        String productId = properties.get("productId");
        String runtimeComponentRegex = properties.get(SPI_PROP_RUNTIME_COMPONENT_REGEX);
        return inventoryService.get()
                .getRuntimeComponents()
                .stream()
                .filter(runtimeComponent -> runtimeComponent.getProductId().equals(productId)
                        && runtimeComponent.getId().matches(runtimeComponentRegex))
                .map(runtimeComponent -> (RuntimeComponentEx)runtimeComponent)
                .collect(Collectors.toList());
    }

    /**
     * Blocks until the runtime reports online or the wait ends, then throws SPMSAME0005 if it is
     * still not online.
     */
    private void waitForOnline(String runtimeComponentId) throws PlatformManagerException {
        long waitForOnlineTimeout = Long.getLong(SYS_PROP_WAIT_FOR_COMPONENT_ONLINE_SECONDS, WAIT_FOR_ONLINE_TIMEOUT);
        LOGGER.info("Waiting for runtime component {} to become online...", runtimeComponentId);
        boolean isOnline = false;

        // Legacy monitoring waits through StatusChecker, which is not given the configured
        // timeout; otherwise RuntimeStatusService waits up to that many seconds.
        if(basicMonitoringServiceRef.get().isLegacy()) {
            isOnline = new StatusChecker(basicMonitoringServiceRef.get()).waitForOnline(runtimeComponentId);
        } else {
            try {
                isOnline = runtimeStatusServiceRef.get().sleepUntilOnline(runtimeComponentId, waitForOnlineTimeout).isOnline();
            } catch (InterruptedException e) {
                LOGGER.error("Waiting for component to become online was interrupted.", e);
                isOnline = runtimeStatusServiceRef.get().getRuntimeStatus(runtimeComponentId).isOnline();
                Thread.currentThread().interrupt();
            }
        }

        if (!isOnline) {
            throw new PlatformManagerException("SPMSAME0005", new Object[] {runtimeComponentId}, AssetManagementServiceImpl.class);
        }
    }

    /**
     * Wraps one asset as a single-entry map from namespace to [asset], which the stream then
     * reduces into one grouping map; the singleton list is never stored, only copied from.
     */
    private LinkedHashMap<String, List<AcdlCompositeAsset>> createSingleMappingInstall(AcdlCompositeAsset asset) {
        String namespace = asset.getTargetNamespace();
        LinkedHashMap<String, List<AcdlCompositeAsset>> singleMappingInstall = new LinkedHashMap<>();
        singleMappingInstall.put(namespace, Collections.singletonList(asset));
        return singleMappingInstall;
    }

    /**
     * Takes the only key of the one-entry map and creates that key's ArrayList in result when
     * first seen. It then appends the asset and returns result itself, so every step of the reduce
     * adds to the same map.
     */
    private LinkedHashMap<String, List<AcdlCompositeAsset>> accumulateMaps(LinkedHashMap<String, List<AcdlCompositeAsset>> result,
            Map<String, List<AcdlCompositeAsset>> element) {
        String key = element.keySet().iterator().next();
        List<AcdlCompositeAsset> value = result.computeIfAbsent(key, k -> new ArrayList<>());
        value.addAll(element.get(key));
        return result;
    }

    @Override
    public Job<Void> uninstall(Collection<AcdlCompositeAsset> assets) throws PlatformManagerException {
        Collection<SpiInvocationInfo> spiInvocationInfos = new ArrayList<>();
        LinkedHashMap<String, List<AcdlCompositeAsset>> namespaceMapping = assets.stream()
                .map(this::createSingleMappingUninstall)
                .reduce(new LinkedHashMap<>(), this::accumulateMaps);

        for (Map.Entry<String, List<AcdlCompositeAsset>> namespaceEntry : namespaceMapping.entrySet()) {
            Collection<ServiceComponent<AssetManagement>> components = findComponentsByNamespace(namespaceEntry.getKey());
            for (ServiceComponent<AssetManagement> component : components) {
                String targetNamespace = namespaceEntry.getKey();
                spiInvocationInfos.add(createInvocationInfo(namespaceEntry.getValue(), component, targetNamespace));
            }
        }

        // Unlike the install pull job, this job gets only the online callback, with no restart
        // executor, deployment state, registry or LAR service.
        return jobManager.get().start(new AssetUninstallPullJob(spiInvocationInfos,
                this::waitForOnline));
    }

    private LinkedHashMap<String, List<AcdlCompositeAsset>> createSingleMappingUninstall(AcdlCompositeAsset asset) {
        String namespace = asset.getTargetNamespace();
        LinkedHashMap<String, List<AcdlCompositeAsset>> singleMappingUnInstall = new LinkedHashMap<>();
        singleMappingUnInstall.put(namespace, Collections.singletonList(asset));
        return singleMappingUnInstall;
    }

    @Override
    public Job<Void> install(String runtimeComponentId, List<Asset> assets) throws PlatformManagerException {
        RuntimeComponentEx runtimeComponent = inventoryService.get().getRuntimeComponent(runtimeComponentId);

        // If several SPIs share the product id, only the first one the registry returns is used,
        // and every asset must match that SPI's namespace.
        ServiceComponent<AssetManagement> targetSpi = findComponentsByProductId(runtimeComponent.getProductId()).iterator().next();
        waitForOnline(runtimeComponent.getId());
        AssetManagement assetManagementSpi = targetSpi.getService();
        String assetManagemeSpiNamespace = targetSpi.getProperties().get(SPI_PROP_NAMESPACE);
        verifyNamespaceIsEqualWithSpi(assets, assetManagemeSpiNamespace);

        return jobManager.get()
                .start(new AssetInstallPushJob(assets,
                        assetManagementSpi,
                        runtimeComponent,
                        deploymentStateServiceRef.get(),
                        getRestartComponentsExecutor()));
    }

    /**
     * Uses case-sensitive equals, unlike the case-insensitive CC check, and throws on the first
     * asset whose namespace differs, naming that asset; an empty list passes.
     */
    private void verifyNamespaceIsEqualWithSpi(List<Asset> assets, String spiNamespace) throws DifferentAssetNamespaceException {
        for (Asset asset : assets) {
            String assetNamespace = asset.getAcdlCompositeAsset().getTargetNamespace();
            if (!spiNamespace.equals(assetNamespace)) {
                throw new DifferentAssetNamespaceException(assetNamespace, asset.getAcdlCompositeAsset().getName(), spiNamespace);
            }
        }

    }

    @Override
    public Job<Void> uninstall(String runtimeComponentId, List<String> assets) throws PlatformManagerException {
        RuntimeComponentEx runtimeComponent = inventoryService.get().getRuntimeComponent(runtimeComponentId);

        ServiceComponent<AssetManagement> targetSpi = findComponentsByProductId(runtimeComponent.getProductId()).iterator().next();
        waitForOnline(runtimeComponent.getId());
        AssetManagement assetManagementSpi = targetSpi.getService();

        LOGGER.debug("Verifying selected assets are present on the runtime {}.", runtimeComponent.getId());
        List<AcdlCompositeAsset> assetsToUninstall = mapToAcdlCompositeAssets(assets, assetManagementSpi, runtimeComponent);

        return jobManager.get()
                .start(new AssetUninstallPushJob(assetsToUninstall,
                        assetManagementSpi,
                        runtimeComponent,
                        deploymentStateServiceRef.get(),
                        getRestartComponentsExecutor()
                        ));
    }

    /**
     * Lists the runtime's assets once through the SPI, wrapping an IOException in
     * PlatformManagerException. For each requested name it takes the first listed asset with an
     * equal name, keeping input order. A duplicate name adds the same asset twice, and an empty
     * name list gives an empty result.
     */
    private List<AcdlCompositeAsset> mapToAcdlCompositeAssets(List<String> assets,
            AssetManagement assetManagementSpi,
            RuntimeComponentEx runtimeComponent)
        throws PlatformManagerException {
        Collection<AcdlCompositeAsset> existingAssetsInRuntime;
        try {
            existingAssetsInRuntime = assetManagementSpi.list(runtimeComponent);
        } catch (IOException e) {
            throw new PlatformManagerException(e);
        }
        List<AcdlCompositeAsset> assetsToUninstall = new ArrayList<>();
        for (String asset : assets) {
            // The first name with no match throws AssetNotFoundInRuntimeException, so either all
            // names resolve or none are returned.
            assetsToUninstall.add(existingAssetsInRuntime.stream()
                    .filter(x -> x.getName().equals(asset))
                    .findFirst()
                    .orElseThrow(() -> new AssetNotFoundInRuntimeException(asset, runtimeComponent.getId())));
        }
        return assetsToUninstall;
    }

    private Collection<ServiceComponent<AssetManagement>> findComponentsByProductId(String productId) throws PlatformManagerException {
        return getComponentsByProperty("productId", productId);
    }

    private Collection<ServiceComponent<AssetManagement>> findComponentsByNamespace(String namespace) throws PlatformManagerException {
        return getComponentsByProperty(SPI_PROP_NAMESPACE, namespace);
    }

    /**
     * Filters bound SPIs on one property and throws instead of returning empty, so callers can
     * take iterator().next() safely. Both keys passed here are non-empty on every registered SPI,
     * because addAssetManagementSpi rejects SPIs lacking them.
     */
    private Collection<ServiceComponent<AssetManagement>> getComponentsByProperty(String propertyKey, String propertyValue)
        throws PlatformManagerException {
        Collection<ServiceComponent<AssetManagement>> components = registry
                .findServiceComponents(component -> component.getProperties().get(propertyKey).equals(propertyValue));
        if (components.isEmpty()) {
            throw new AssetManagementSpiNotFoundByPropertyException(propertyKey, propertyValue);
        }
        return components;
    }

    /**
     * Delegates to the first SPI registered for the runtime's product id; a missing SPI throws,
     * and the SPI's IOException passes through.
     */
    @Override
    public Collection<AcdlCompositeAsset> list(RuntimeComponentEx runtimeComopnent) throws IOException, PlatformManagerException {
        String productId = runtimeComopnent.getProductId();
        ServiceComponent<AssetManagement> targetSpi = findComponentsByProductId(productId).iterator().next();
        return targetSpi.getService().list(runtimeComopnent);
    }

    /**
     * Key function for ServiceRegistryImpl that gives one key per SPI, joining productId and
     * namespace with '_'.
     */
    private Collection<String> createKeys(Map<String, String> properties) {
        String productId = properties.get("productId");
        String namespace = properties.get(SPI_PROP_NAMESPACE);
        return Collections.singletonList(productId + '_' + namespace);
    }

    /**
     * The reference is dynamic and multiple, so SPIs can arrive and leave while this service runs.
     * An SPI lacking productId or namespace is only logged and never registered, so no lookup will
     * find it.
     */
    @Reference(unbind = "removeAssetManagementSpi", cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
    public void addAssetManagementSpi(AssetManagement spi, Map<String, String> properties) {
        if (anyValueNullOrEmpty(properties, "productId", SPI_PROP_NAMESPACE)) {
            LOGGER.error("SPI {} component definition contains empty properties {} {}. "
                    + "Asset management will not work for the respective product!",
                    spi.getClass().getName(),
                    "productId",
                    SPI_PROP_NAMESPACE);
            return;
        }
        registry.add(spi, properties);
    }

    /**
     * True if any key is absent or maps to an empty string; with no keys it is false.
     */
    private boolean anyValueNullOrEmpty(Map<String, String> properties, String... keys) {
        return Arrays.stream(keys)
                .anyMatch(key -> {
                    String value = properties.get(key);
                    return null == value || value.isEmpty();
                });
    }

    /**
     * Built fresh for each job from the inventory, lifecycle and monitoring services bound at that
     * moment.
     */
    private RestartRuntimeComponents getRestartComponentsExecutor() {
        return new RestartRuntimeComponents(inventoryService.get(), lifecycleOperationsServiceRef.get(), basicMonitoringServiceRef.get());
    }

    @Reference(unbind = "unsetDeploymentStateService")
    public void setDeploymentStateService(DeploymentStateService deploymentRuntimeStateService) {
        this.deploymentStateServiceRef.set(deploymentRuntimeStateService);
    }

    public void unsetDeploymentStateService(DeploymentStateService deploymentRuntimeStateService) {
        // compareAndSet clears the field only if the departing service is still the one held, so a
        // replacement already bound is not wiped; the other unbind methods follow the same rule.
        this.deploymentStateServiceRef.compareAndSet(deploymentRuntimeStateService, null);
    }

    public void removeAssetManagementSpi(AssetManagement spi, Map<String, String> properties) {
        registry.remove(spi, properties);
    }

    @Reference(unbind = "unsetInventoryExService")
    public void setInventoryExService(InventoryExService inventory) {
        inventoryService.set(inventory);
    }

    public void unsetInventoryExService(InventoryExService inventory) {
        inventoryService.compareAndSet(inventory, null);
    }

    @Reference(unbind = "unsetJobManagerExService")
    public void setJobManagerExService(JobManagerExService jobManagerSvc) {
        jobManager.set(jobManagerSvc);
    }

    public void unsetJobManagerExService(JobManagerExService jobManagerSvc) {
        jobManager.compareAndSet(jobManagerSvc, null);
    }

    @Reference(unbind = "unsetLifecycleService")
    public void setLifecycleService(LifecycleOperationsService lifecycleService) {
        lifecycleOperationsServiceRef.set(lifecycleService);
    }

    public void unsetLifecycleService(LifecycleOperationsService lifecycleService) {
        lifecycleOperationsServiceRef.compareAndSet(lifecycleService, null);
    }

    @Reference(unbind = "unsetMonitoringService")
    public void setMonitoringService(BasicMonitoringService monitoringService) {
        basicMonitoringServiceRef.set(monitoringService);
    }

    public void unsetMonitoringService(BasicMonitoringService monitoringService) {
        basicMonitoringServiceRef.compareAndSet(monitoringService, null);
    }

    @Reference(unbind = "unsetRuntimeStatusService")
    public void setRuntimeStatusService(RuntimeStatusService runtimeStatusService) {
        runtimeStatusServiceRef.set(runtimeStatusService);
    }

    public void unsetRuntimeStatusService(RuntimeStatusService runtimeStatusService) {
        runtimeStatusServiceRef.compareAndSet(runtimeStatusService, null);
    }

    @Reference(unbind = "unsetLarService")
    public void setLarService(LarService larService) {
        larServiceRef.set(larService);
    }

    public void unsetLarService(LarService larService) {
        larServiceRef.compareAndSet(larService, null);
    }
}
