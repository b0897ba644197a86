package com.zallador.platform.management.inventory.impl;

import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixServiceProvider;
import com.zallador.fixinstall.spm.api.IFixUnit;
import com.zallador.fixinstall.spm.api.ITargetProduct;
import com.zallador.fixinstall.spm.api.NoManagerException;
import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.component.ServiceRegistryImpl;
import com.zallador.platform.management.common.component.SimpleKeyProvider;
import com.zallador.platform.management.common.exceptions.InvalidProductException;
import com.zallador.platform.management.common.exceptions.InvalidRuntimeComponentException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.installation.proxy.InstallationProxyInventoryService;
import com.zallador.platform.management.common.inventory.Fix;
import com.zallador.platform.management.common.inventory.InventoryService;
import com.zallador.platform.management.common.inventory.Platform;
import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.inventory.dto.FixDTO;
import com.zallador.platform.management.common.inventory.dto.PlatformDTOFactory;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.inventory.ProductService;
import com.zallador.platform.management.inventory.spi.Inventory;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.MeteringTimeStampsManager;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.PlatformDetails;
import com.zallador.plm.sd.introspect.InstallerService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;

/**
 * Merges products and runtime components from the ProductService, the registered Inventory SPIs
 * and the installation proxy service. The product caches are guarded by the totalCachedProducts
 * monitor and the runtime component caches by the inventorySpis monitor; updateCache takes each of
 * them in turn, never nested.
 */
@Component(service = { InventoryExService.class, InventoryService.class })
public class InventoryServiceImpl implements InventoryExService {
    private static final Logger logger = LoggerFactory.getSlf4jLogger(InventoryServiceImpl.class);

    /**
     * Bound services sit in AtomicReferences so that DS bind and unbind calls can run alongside
     * readers without extra locking.
     */
    private final AtomicReference<InstallerService> installerService = new AtomicReference<InstallerService>();
    private final AtomicReference<PlatformDetails> platformDetails = new AtomicReference<PlatformDetails>();

    /* A cached map of id vs Products */
    private final Map<String, ProductEx> cachedProducts = new HashMap<String, ProductEx>();
    
    /* A map of id vs Products, which is filled on a call of getInstalledProducts */
    private final Map<String, ProductEx> totalCachedProducts = new HashMap<String, ProductEx>();

    /* A registry of Inventory SPIs,  which are able to acquire runtime components */
    private final ServiceRegistry<Inventory> inventorySpis = new ServiceRegistryImpl<Inventory>(new SimpleKeyProvider("productId"));

    /* A collection of RuntimeComponents, which is filled when calling getRuntimeComponents*/
    private final Collection<RuntimeComponentEx> cachedRuntimeComponents = new HashSet<RuntimeComponentEx>();
    
    /* A collection of RuntimeComponents, which is filled on a call of getRuntimeComponents */
    private final Collection<RuntimeComponentEx> totalCachedRuntimeComponents = new HashSet<RuntimeComponentEx>();

    private final AtomicReference<IFixServiceProvider> fixProvider = new AtomicReference<IFixServiceProvider>();

    /* Service reference of metering timestamps manager, used to obtain time stamps */
    private final AtomicReference<MeteringTimeStampsManager> meteringTimeStampsManagerService = new AtomicReference<>();

    /* Service reference of InstallationProxyInventoryService*/
    private final AtomicReference<InstallationProxyInventoryService> installationProxyInventoryService = new AtomicReference<>();

    /* A cached map of id vs Proxy Installation Products */
    private final Map<String, ProductEx> cachedProxyInstallationProducts = new HashMap<String, ProductEx>();
    /* True after a reset of the cached proxy installation products (marker) */
    private boolean cachedProxyInstallationProductsReset = false;
    
    /* A collection of proxy installation RuntimeComponents*/
    private final Collection<RuntimeComponentEx> cachedProxyInstallationRuntimeComponents = new HashSet<RuntimeComponentEx>();
    /* True after a reset of the cached proxy installation runtime components (marker) */
    private boolean cachedProxyInstallationRuntimeComponentsReset = false;
    
    private AtomicReference<ProductService> productServiceRef = new AtomicReference<>();
    
    /**
     * Called by DS when an instance of ProductService is registered.
     * 
     * 
     * @param productService
     *            the product service
     */
    @Reference(unbind = "unsetProductService")
    public void setProductService(final ProductService productService) {
        productServiceRef.set(productService);
    }

    /**
     * Called by DS when an instance of ProductService is unregistered.
     * 
     * @param productService
     *            the product service
     */
    public void unsetProductService(final ProductService productService) {
        // compareAndSet clears the reference only if it still holds this instance, so a late
        // unbind of an old service never drops a replacement that was already bound.
        productServiceRef.compareAndSet(productService, null);
    }
    
    private InstallationProxyInventoryService getInstallationProxyInventoryService() {
        return installationProxyInventoryService.get();
    }

    @Override
    public Collection<Product> getInstalledProducts() {
        // Also guards cachedProducts, cachedProxyInstallationProducts and their reset flag;
        // updateCache clears them under this same monitor.
        synchronized (totalCachedProducts) {
            //Clear from previous calls
            totalCachedProducts.clear();
            
            // An empty cache means reload. If the service fails or returns no products, the cache
            // stays empty and the next call retries.
            if (cachedProducts.isEmpty()) {
                logger.debug("No cached Products. Retrieving from {}", productServiceRef.get().getClass().getName());
                try {
                    // Two products with the same id make toMap throw IllegalStateException.
                    cachedProducts.putAll(productServiceRef.get().getInstalledProducts().stream().collect(Collectors.toMap(Product::getId, p-> p)));
                } catch (PlatformManagerException e) {
                    logger.error("Error during retrieval of products.",e);
                }
                logger.debug("Filled cache with Products: {}", cachedProducts.keySet());
            }
            
            totalCachedProducts.putAll(cachedProducts);

            // refill Proxy Installation products after a reset or an update
            if (getInstallationProxyInventoryService().proxyInstallationProductsUpdated()) {
                cachedProxyInstallationProducts.clear();
                cachedProxyInstallationProductsReset = true;
            }
            if (cachedProxyInstallationProductsReset) {
                logger.debug("No cached proxy installation Products or proxy installation products have . Retrieving from InstallationProxies {}", getInstallationProxyInventoryService().getClass().getName());
                cachedProxyInstallationProducts.putAll(getProxyInstallationProducts());
                logger.debug("Added proxy installataion product to cache: {}", cachedProxyInstallationProducts.keySet());
                cachedProxyInstallationProductsReset = false;
            }
            
            // Proxy products go in after local ones, so a proxy product with a local product's id
            // replaces it in the returned view only, not in cachedProducts.
            totalCachedProducts.putAll(cachedProxyInstallationProducts);
            // Returns a copy because totalCachedProducts is cleared and refilled on the next call.
            return Collections.unmodifiableCollection(new ArrayList<>(totalCachedProducts.values()));
        }
    }
    
    /**
     * Builds a fresh map on every call without touching the cache. Entries that are not ProductEx
     * are dropped, and a later product with an already seen id replaces the earlier one.
     */
    private synchronized Map<String, ProductEx> getProxyInstallationProducts() {
        Map<String, ProductEx> proxyInstallationProducts = new HashMap<>();
        Collection<Product> products = getInstallationProxyInventoryService().getProducts();
        for(Product product : products) {
            if (!(product instanceof ProductEx)) {
                continue;
            }
            proxyInstallationProducts.put(product.getId(), (ProductEx) product);
        }
        return proxyInstallationProducts;
    }

    @Override
    public ProductEx getInstalledProduct(final String productId) throws PlatformManagerException {
        // The local ProductService is asked first. The proxy service is queried directly, not the
        // cache, and only when the local lookup gives null; if neither has the id,
        // InvalidProductException is thrown.
        Optional<ProductEx> result = Optional.ofNullable(productServiceRef.get().getInstalledProduct(productId));
        
        if (!result.isPresent()) {
            result = Optional.ofNullable(getProxyInstallationProducts().get(productId));
        }
        
        return result.orElseThrow(() -> new InvalidProductException(productId));
    }

    @Override
    public RuntimeComponentEx getRuntimeComponent(final String runtimeComponentId)
            throws PlatformManagerException {
        // Uses the same monitor as getRuntimeComponents, which re-enters it. Ids are compared with
        // equals, so case must match exactly.
        synchronized (inventorySpis) {
            final Collection<RuntimeComponent> runtimeComponents = getRuntimeComponents();
            for (final RuntimeComponent runtimeComponent : runtimeComponents) {
                if (runtimeComponent.getId().equals(runtimeComponentId)) {
                    // The cast holds because every cached component is a RuntimeComponentEx.
                    return (RuntimeComponentEx) runtimeComponent;
                }
            }

            throw new InvalidRuntimeComponentException(runtimeComponentId);
        }
    }
    
    @Override
    public Collection<RuntimeComponent> getRuntimeComponents() {
        synchronized (inventorySpis) {
            //Clear from previous call
            totalCachedRuntimeComponents.clear();
            
            List<RuntimeComponentEx> runtimeComponents = new ArrayList<>();

            // When the SPIs report nothing, the cache stays empty and every call queries all SPIs
            // again.
            if (cachedRuntimeComponents.isEmpty()) {
                processProductIds(runtimeComponents);
                cachedRuntimeComponents.addAll(runtimeComponents); // fills runtime component cache
            }
            
            totalCachedRuntimeComponents.addAll(cachedRuntimeComponents);

            // refill Proxy Installation RuntimeComponents after a reset or an update
            if(getInstallationProxyInventoryService().proxyInstallationRuntimeComponentsUpdated()) {
                cachedProxyInstallationRuntimeComponents.clear();
                cachedProxyInstallationRuntimeComponentsReset = true;
            }
            if (cachedProxyInstallationRuntimeComponentsReset) {
                cachedProxyInstallationRuntimeComponents.addAll(getProxyInstallationRuntimeComponents());
                cachedProxyInstallationRuntimeComponentsReset = false;
            }
            
            totalCachedRuntimeComponents.addAll(cachedProxyInstallationRuntimeComponents);
            
            // Returns a snapshot because totalCachedRuntimeComponents is cleared on the next call.
            return Collections.unmodifiableCollection(new ArrayList<>(totalCachedRuntimeComponents));
        }
        
    }
    
    /**
     * Components that are not RuntimeComponentEx are skipped; the cache is not touched.
     */
    private synchronized Collection<RuntimeComponentEx> getProxyInstallationRuntimeComponents() {
        List<RuntimeComponentEx> proxyInstallationRuntimeComponents = new ArrayList<>();
        Collection<RuntimeComponent> runtimeComponents = getInstallationProxyInventoryService().getRuntimeComponents();
        for(RuntimeComponent runtimeComponent : runtimeComponents) {
            if (!(runtimeComponent instanceof RuntimeComponentEx)) {
                continue;
            }
            proxyInstallationRuntimeComponents.add((RuntimeComponentEx) runtimeComponent);
        }
        return proxyInstallationRuntimeComponents;
    }

    /**
     * Obtains the Runtime Components of the available Products by product Id.
     * @param runtimeComponents the list collecting runtime components
     */
    private void processProductIds(List<RuntimeComponentEx> runtimeComponents) {
        // The keys are copied while holding the key collection's own lock, so SPIs can be added or
        // removed while the slow SPI calls run on the copy.
        Collection<String> keysCollection = inventorySpis.getKeys();
        List<String> keys = Collections.emptyList();
        synchronized (keysCollection) {
            keys = new ArrayList<>(keysCollection);
        }
        for (String productId : keys) { // for each registered inventory spi's product id
            try {
                // A failure for one product is logged, and the remaining products are still
                // processed.
                getRuntimeComponentsForProductId(runtimeComponents, productId);
            } catch (Exception e) { // catch exception thrown during retrieval of runtime components
                logger.warn(
                        "Error while retrieving runtime components for Product \"{}\". Continue to next inventory spi...",
                        productId, e);
            }
        }
    }

    /**
     * Fills passed List with Runtime Components according to the supplied Product Id
     * @param runtimeComponents the list collecting runtime components
     * @param productId the id of the product to retrieve the runtime components for.
     * @throws PlatformManagerException if the product information can't be obtained.
     */
    private void getRuntimeComponentsForProductId(
            List<RuntimeComponentEx> runtimeComponents, String productId)
            throws PlatformManagerException {

        // If the product is not installed, every SPI registered for this id is skipped.
        ProductEx installedProduct = null;
        try {
            installedProduct = getInstalledProduct(productId);
        } catch (InvalidProductException e) {
            // Do not break here! Product is not installed but is declared as being checked by the
            // inventory spi.
            logger.warn("Product with id \"{}\" was not found.", productId, e);
            return;
        }
        for (Inventory inventorySpi : inventorySpis.findServices(productId)) {
            Collection<RuntimeComponentEx> productRuntimeComponents = null;
            try {
                // Each SPI is isolated: one that throws is logged and the next SPI still runs.
                productRuntimeComponents = inventorySpi.getRuntimeComponents(installedProduct);
            } catch (Exception e) {
                logger.error("Inventory SPI {} threw unexpected exception!", inventorySpi, e);
                continue;
            }
            logger.debug("Invoking Inventory SPI for product {}", installedProduct.getId());
            if (productRuntimeComponents == null || productRuntimeComponents.isEmpty()) {
                logger.debug("Inventory SPI: {} reports empty list of RuntimeComponents.", inventorySpi);
                continue;
            }

            for (final RuntimeComponentEx runtimeComponentEx : productRuntimeComponents) {

                final String runtimeComponentId = runtimeComponentEx.getId();

                // Rejected ids are logged and left out of the result.
                if (isRuntimeComponentIdInvalid(runtimeComponentId)) {
                    logger.error(
                            "Invalid Runtime Component Id {}. It should not contain URI unfriendly characters.",
                            runtimeComponentId);
                    continue;
                }

                // The first component seen with a given id wins, across all SPIs and products.
                // Later ones with the same id are dropped.
                if (runtimeComponents.stream().anyMatch(
                        r -> r.getId().equals(runtimeComponentId))) {
                    logger.debug("Runtime Component {} already registered!", runtimeComponentId);
                    continue;
                }

                // All runtime component IDs here should be unique because
                // we checked against the collected list
                runtimeComponents.add(runtimeComponentEx);
                logger.debug("Registered Runtime Component {}", runtimeComponentId);
            }
        }
    }

    /**
     * Checks if the id of a RuntimeComponent is invalid
     * 
     * @param runtimeComponentId
     *            the id
     * @return True when the id contains URI unfriendly characters
     */
    private boolean isRuntimeComponentIdInvalid(final String runtimeComponentId) {
        // The first character must be a word character (letter, digit or underscore), followed by
        // word characters, '-', '.', '~' or '_'. For example "node_1.a~b" passes, while "-x",
        // ".x", "a b" and the empty string fail.
        Pattern pattern = Pattern.compile("^\\w+[\\w\\-\\.\\~\\_]*$");
        Matcher matcher = pattern.matcher(runtimeComponentId);
        return !matcher.matches();
    }

    public Platform getPlatformInfo() {
        String currentOsPlatformString = null;
        String osPlatformDescription = null;
        String osVersion = null;
        String cpuArch = null;
        int coreCount = 0;
        int physicalCoreCount = 0;
        int logicalCoreCount = 0;
        String cpuType = "";
        String latestMeteringTimeStamp = null;
        String[] hardwareIds = null;

        try {
            // A missing installer service throws here and is caught below. The OS platform string
            // and description then stay null.
            currentOsPlatformString = installerService.get().getCurrentOSPlatformString();
            osPlatformDescription =
                    installerService.get().getOSPlatformDescription(currentOsPlatformString);
        } catch (Exception e) {
            logger.warn("[SPMINVW0003]", e);
        }

        try {
            if (platformDetails.get() == null) {
                logger.warn(
                        "DS did not set a PlatformDetails service reference, so no cpu information will be provided for this node.");
            } else {
                cpuArch = platformDetails.get().getCpuArchitecture();
                coreCount = platformDetails.get().getCpuCores();
                physicalCoreCount = platformDetails.get().getPhysicalCores();
                logicalCoreCount = platformDetails.get().getLogicalCores();
                cpuType = platformDetails.get().getCpuType();
                hardwareIds = platformDetails.get().getHardwareIds();
                osVersion = platformDetails.get().getOsVersion();
                // The OS name from PlatformDetails replaces the description obtained from the
                // installer service.
                osPlatformDescription = platformDetails.get().getOsName();

                // Any failure from here on is caught below, but the CPU and OS values already
                // assigned are kept and the timestamp message stays null.
                MeteringTimeStampsManager meteringTimeStampsManager = meteringTimeStampsManagerService.get();
                String timeStamp = meteringTimeStampsManager.getLatestMeteringTimeStamp();
                if (timeStamp != null && !timeStamp.isEmpty()) {
                    // The stored timestamp is epoch milliseconds, formatted in the default time
                    // zone; for example "86400000" gives "01/02/1970 00:00:00" in UTC. A
                    // non-numeric value throws NumberFormatException, which the outer catch logs.
                    // A new SimpleDateFormat is built per call because instances are not
                    // thread-safe.
                    String date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(Long.valueOf(timeStamp));
                    latestMeteringTimeStamp = Resources.getMessage(InventoryServiceImpl.class, "SPMINVI0006", new Object[]{date, meteringTimeStampsManager.getLatestMeteringClientId()});
                } else {
                    // With no stored timestamp, a message without arguments is used instead.
                    latestMeteringTimeStamp = Resources.getMessage(InventoryServiceImpl.class, "SPMINVI0005", new Object[0]);
                }
            }
        } catch (Exception e) {
            logger.warn("[SPMINVW0004]", e);
        }

        return PlatformDTOFactory.create(currentOsPlatformString, osPlatformDescription, osVersion, cpuArch,
                hardwareIds, coreCount, physicalCoreCount, logicalCoreCount, cpuType, latestMeteringTimeStamp);
    }

    public Collection<Fix> getInstalledFixes() throws PlatformManagerException {
        // FixDTOs that are equal collapse in the set.
        final Collection<Fix> fixes = new HashSet<Fix>();
        final IFixService fixService = getFixService();
        // Without a fix service the result is an empty collection.
        if (fixService != null) {
            try {
                for (final IFixUnit fixUnit : fixService.getInstalledFixUnits()) {
                    final FixDTO fixDTO = new FixDTO();
                    fixDTO.setDisplayName(fixUnit.getName());
                    fixDTO.setGroup(fixUnit.getGroupName());
                    setIdVersion(fixDTO, fixUnit.getInternalName());
                    final Collection<ITargetProduct> targetProducts = fixUnit.getTargetProducts();
                    final List<String> targetProductIds = targetProducts.stream()
                            .map(ITargetProduct::getName).collect(Collectors.toList());
                    fixDTO.setProductIds(targetProductIds);
                    fixDTO.setInstallDate(fixUnit.getInstallDate());
                    fixDTO.setFixID(fixUnit.getFixID());
                    fixes.add(fixDTO);
                }
            } catch (final NoManagerException e) {
                logger.debug("Expected exception in InventoryService#getInstalledFixes().", e);
            } catch (final Exception e) {
                logger.warn("Unable to obtain fix information.", e);
                // Any other failure discards the partial result and is rethrown wrapped.
                throw new PlatformManagerException(e);
            }
        }
        return fixes;
    }

    @Override
    public IFixService getFixService() {
        try {
            // Only FixServiceException is turned into a null return.
            return fixProvider.get().createFixService();
        } catch (final FixServiceException e) {
            logger.warn("Error during creation of Fix Service.", e);
            return null;
        }
    }

    @Override
    public IFixServiceProvider getFixServiceProvider() {
        return fixProvider.get();
    }

    /**
     * Set both the name and version ID of the Fix.
     * 
     * @param fixDTO
     *            The DTO to set the ID and Version on.
     * @param internalName
     *            the internal product and version ID. Note that the internal name has the following
     *            pattern [productName]_[versionID].
     */
    private void setIdVersion(final FixDTO fixDTO, final String internalName) {
        // The split is at the last underscore, so "abc_def_1.0" gives id "abc_def" and version
        // "1.0". A name with no underscore gives -1, and substring then throws
        // StringIndexOutOfBoundsException.
        int ndx = internalName.lastIndexOf('_');
        fixDTO.setId(internalName.substring(0, ndx));
        fixDTO.setVersion(internalName.substring(ndx + 1));
    }

    /**
     * Sets the fix provider SPI.
     * 
     * @param svc
     *            the fix service provider
     */
    @Reference(unbind = "unsetFixServiceProvider")
    public void setFixServiceProvider(final IFixServiceProvider svc) {
        fixProvider.set(svc);
    }

    /**
     * Unsets the fix provider SPI.
     * 
     * @param svc
     *            the fix service provider
     */
    public void unsetFixServiceProvider(final IFixServiceProvider svc) {
        fixProvider.compareAndSet(svc, null);
    }

    /**
     * Sets the platform installer service.
     * 
     * @param installerService
     *            the service, that has been set
     */
    @Reference(unbind = "unsetInstallerService", cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC)
    public void setInstallerService(final InstallerService installerService) {
        this.installerService.set(installerService);
    }

    /**
     * Unsets the platform installer service.
     * 
     * @param service
     *            the service, that has been unset
     */
    public void unsetInstallerService(final InstallerService service) {
        installerService.compareAndSet(service, null);
    }

    /**
     * Sets the platform details service.
     * 
     * @param platformDetails
     *            the service, that has been set
     */
    @Reference(unbind = "unsetPlatformDetails", cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC)
    public void setPlatformDetails(final PlatformDetails platformDetails) {
        this.platformDetails.set(platformDetails);
    }

    /**
     * Unsets the platform details service.
     * 
     * @param details
     *            the service, that has been unset
     */
    public void unsetPlatformDetails(final PlatformDetails details) {
        platformDetails.compareAndSet(details, null);
    }

    /**
     * The product id is the key to store the SPI ref in the registry.
     * 
     * @param inventory
     *            spi
     * @param properties
     *            key properties, e.g. product id
     */
    @Reference(unbind = "removeInventorySpi", cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
    public void addInventorySpi(Inventory inventory, Map<String, String> properties) {
        // The caches are cleared after the SPI is added, so the next getRuntimeComponents queries
        // all SPIs including this one. The registry keeps the copy, not the caller's map.
        HashMap<String, String> copy = new HashMap<>(properties);
        inventorySpis.add(inventory, copy);
        updateCache(copy);
        
    }

    /**
     * Removes registered inventory spi implementation.
     * 
     * @param inventory
     *            spi reference
     * @param properties
     *            key properties, e.g. product id
     */
    public void removeInventorySpi(Inventory inventory, Map<String, String> properties) {
        HashMap<String, String> copy = new HashMap<>(properties);
        inventorySpis.remove(inventory, copy);
        updateCache(copy);
        
    }
    
    @Reference(unbind = "unsetMeteringTimeStampsManager")
    public void setMeteringTimeStampsManager(MeteringTimeStampsManager meteringTimeStampsManager) {
        this.meteringTimeStampsManagerService.set(meteringTimeStampsManager);
    }

    public void unsetMeteringTimeStampsManager(MeteringTimeStampsManager meteringTimeStampsManagerService) {
        this.meteringTimeStampsManagerService
                .compareAndSet(meteringTimeStampsManagerService, null);
    }

    @Reference(unbind = "unsetInstallationProxyInventoryService")
    public void setInstallationProxyInventoryService(InstallationProxyInventoryService installationProxyInventoryService) {
        this.installationProxyInventoryService.set(installationProxyInventoryService);
    }

    public void unsetInstallationProxyInventoryService(InstallationProxyInventoryService installationProxyInventoryService) {
        this.installationProxyInventoryService
                .compareAndSet(installationProxyInventoryService, null);
    }

    /**
     * After calling this method {@link #getRuntimeComponents()} has to issue a reload from the
     * Inventory SPI for all products. Calls <code>{@link ProductService#updateCache(Map)}</code>
     * after clearing internal caches.
     * 
     * @param properties the key/value pairs for the cache key.
     */
    @Override
    public void updateCache(final Map<String, String> properties) {
        logger.debug("Clear Inventory caches.");
        // Setting the reset flag forces the proxy components to be fetched again on the next
        // getRuntimeComponents.
        synchronized (inventorySpis) {
            cachedRuntimeComponents.clear();
            cachedProxyInstallationRuntimeComponents.clear();
            cachedProxyInstallationRuntimeComponentsReset = true;
        }
        synchronized (totalCachedProducts) {
            cachedProducts.clear();
            cachedProxyInstallationProducts.clear();
            // Forces the proxy products to be fetched again on the next getInstalledProducts.
            cachedProxyInstallationProductsReset = true;
            final Optional<ProductService> productService = Optional.ofNullable(productServiceRef.get());
            if (productService.isPresent()) {
                try {
                    // This runs while the product lock is still held, so getInstalledProducts
                    // cannot refill cachedProducts between the clear and the service's own cache
                    // update.
                    productService.get().updateCache(properties);
                } catch (PlatformManagerException e) {
                    logger.error("Error during Product Service cache update.", e);
                }
            }
        }
        
    }
}
