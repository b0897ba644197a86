/*
 * Answers diagnostic queries about the bundles in the OSGi container that carry a
 * PlatformManagementExtension-ProductId manifest header. Each public query first gets those
 * bundles through getBundlesWithProductIdHeader and then builds DTOs from the bundle state,
 * manifest headers and service references, with product and version data taken from the bound
 * InventoryService. The shared populate helpers build the service and SPI entries for both the
 * detailed bundle view and the single-service lookups. The bundle context is set in activate and
 * the inventory service is bound by the container, so the queries need both to be in place first.
 * Most queries catch their own exceptions, log them and return whatever they have built so far.
 */
package com.zallador.platform.management.spm.diagnostics.administration.impl;

import com.zallador.platform.management.administration.spi.Administration;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Fix;
import com.zallador.platform.management.common.inventory.InventoryService;
import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.inventory.dto.VersionDTO;
import com.zallador.platform.management.common.inventory.dto.VersionDTOFactory;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.Activate;

/**
 * Registered as an Administration service; the runtimeComponentId and namespace properties are
 * what set this instance apart from other Administration services.
 */
@Component(service = Administration.class, property = { "runtimeComponentId=OSGI-SPM", "namespace=diagnostics" })
public class SpmDiagnosticsAdministration implements Administration {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(SpmDiagnosticsAdministration.class);


    // Key in the request args map that holds the product id to match against each bundle's product
    // id header.
    private static final String PRODUCT_ID = "productId";

    /**
     * The OSGi context needed to communicate with the OSGi container.
     */
    private BundleContext context;

    // Held in an AtomicReference so that bind and unbind can swap it without extra locking; get()
    // returns null when nothing is bound, and the callers' try blocks then catch and log the
    // resulting exception.
    private AtomicReference<InventoryService> inventoryService = new AtomicReference<>();

 


    private static final String IMPORTED_PACKAGE = "Import-Package";

    private static final String EXPORTED_PACKAGE = "Export-Package";

    private static final String BUNDLE_SYMBOLIC_NAME = "Bundle-SymbolicName";

    // Request argument key; its value is compared with the bundle's Bundle-SymbolicName header,
    // not with this key's own spelling.
    private static final String BUNDLE_SYMBOLIC_REQUEST_NAME = "bundleSymbolicName";


    private static final String SERVICE_ID = "service.id";

    // Service property keys left out of the property listing built by getPropertiesForReferance,
    // since objectClass and service.id are reported in their own fields and the rest are framework
    // or component bookkeeping.
    private Set<String> filterPropertyKeys = Stream.of("objectClass", "configurationMetaData", 
                                                       "component.name", SERVICE_ID, "component.id", 
                                                       "service.bundleid", "service.scope"
                                                       ).collect(Collectors.toSet());  

    /**
     * 
     * This method iterates through installed bundles that carry a product id header and collects
     * information about the corresponding installed product.
     * 
     */
    public PluginInfoListWrapperDTO getPluginInfo(
            RuntimeComponentEx        runtimeComponent, 
            Map<String, String> args) throws PlatformManagerException {
        // Bundles whose product cannot be looked up are left out, so the list can be shorter than
        // the number of bundles with the header.
        PluginInfoListWrapperDTO productInfoList = new PluginInfoListWrapperDTO();
        // @formatter:off
        getBundlesWithProductIdHeader().forEach(
                bundle -> {
                    PluginInfoDTO pluginInfo = new PluginInfoDTO();
                    String bundleProductIdHeader = getBundleProductIdHeader(bundle);
                    Product installedProduct;
                    try {
                        // Any exception here, such as an unknown product id, skips only this
                        // bundle; the catch below logs the header value at info level and the loop
                        // goes on to the next bundle.
                        installedProduct = inventoryService.get().getInstalledProduct(bundleProductIdHeader);
                        pluginInfo.setProductDisplayName(installedProduct.getDisplayName());
                        pluginInfo.setProductId(installedProduct.getId());

                        pluginInfo.setBundleSymbolicName(bundle.getSymbolicName());
                        pluginInfo.setPluginVersion(bundle.getVersion().toString());

                        // True only for the ACTIVE state (32); STARTING and RESOLVED bundles count
                        // as not activated.
                        pluginInfo.setActivated(bundle.getState() == Bundle.ACTIVE ? true : false);
                        pluginInfo.setBundleStateString(this.getBundleStateString(bundle.getState()));
                        pluginInfo.setBundleStateInteger(bundle.getState());

                        String productVersion = installedProduct.getVersion().getString();
                        // The version DTO is set only when the product reports a version string;
                        // otherwise the plugin entry is still added, without one.
                        if (productVersion != null) {
                            VersionDTO versionDTO = VersionDTOFactory.createVersion(productVersion);
                            pluginInfo.setVersion(versionDTO);
                        }

                        productInfoList.getPluginInfoList().add(pluginInfo);
                    } catch (Exception e) {
                        logger.info("[SPMIMPI0015]",
                                bundleProductIdHeader,
                                e);
                    }
                });
        return productInfoList;
    }

    public PluginDetailedInfoWrapperDTO getPluginInfoDetailedInfo(RuntimeComponentEx runtimeComponent,
                                                                  Map<String, String> args) {
        PluginDetailedInfoWrapperDTO pluginWrapper = new PluginDetailedInfoWrapperDTO();

        try {
            String productId = args.get(PRODUCT_ID);

            String bundleName = args.get(BUNDLE_SYMBOLIC_REQUEST_NAME);

            // At most one of the three conditions can hold for a bundle, so each bundle is added
            // once or not at all: both args set matches product and symbolic name, only productId
            // set matches product alone, neither set returns every bundle. When only bundleName is
            // given, nothing is added.
            getBundlesWithProductIdHeader().forEach(bundle -> {
                // input bundleSymbolicName refers to the Bundle-SymbolicName header
                if ((bundleName != null && productId != null) && (productId.equals(getBundleProductIdHeader(bundle))) && (bundleName
                        .equals(bundle.getHeaders().get(BUNDLE_SYMBOLIC_NAME)))) {
                    pluginWrapper.getPluginInfoList().add(populateDetailedInfoDTO(bundle));
                }
                if (bundleName == null && productId != null && productId.equals(getBundleProductIdHeader(bundle))) {
                    pluginWrapper.getPluginInfoList().add(populateDetailedInfoDTO(bundle));
                }
                if (productId == null && bundleName == null) {
                    pluginWrapper.getPluginInfoList().add(populateDetailedInfoDTO(bundle));
                }
            });
        } catch (Exception e) {
            // An exception from a populate step ends the loop over all bundles, so the wrapper
            // then holds only the bundles finished before it.
            logger.warn("[SPMIMPW0016]", e);
        }

        return pluginWrapper;
    }

     public DiagnosticsVersionDTO getVersion(RuntimeComponentEx runtimeComponent, Map<String, String> args)
            throws PlatformManagerException {
        DiagnosticsVersionDTO version = new DiagnosticsVersionDTO();

        try {
            String productIdArgs = "SPM";
            // The version is first taken from the installed product with id SPM; if that lookup
            // throws, the catch below returns the DTO with no version and the list from
            // getInstalledFixes is never checked.
            String productVersion = inventoryService.get().getInstalledProduct(productIdArgs).getVersion().getString();

            if (productVersion != null) {
                version.setVersion(productVersion);
            }

            Collection<Fix> fixes = inventoryService.get().getInstalledFixes();
            if (fixes != null) {
                for (Fix fix : fixes) {
                    // An entry with this id overrides the product version, and the early return
                    // makes the first such entry win.
                    if ("wMFix.SPM".equals(fix.getId())) {

                        version.setVersion(fix.getVersion());

                        return version;
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("[SPMIMPW0017]", e);
        }
        return version;
    }

    @SuppressWarnings("boxing")
    public PluginDetailedInfoWrapperDTO getServiceInUseInfo(RuntimeComponentEx runtimeComponent,
                                                            Map<String, String> args) {
        PluginDetailedInfoWrapperDTO pluginWrapper = new PluginDetailedInfoWrapperDTO();
        PluginDetailedInfoDTO plugin = new PluginDetailedInfoDTO();
        // A given service id can show up in the in-use list of several bundles; this flag keeps
        // only the first matching reference, so the result holds at most one service entry.
        boolean refIdFound = false;

        try {
            // Service In Use details
            String serviceId = args.get("serviceInUseId");

            for (Bundle bundle : getBundlesWithProductIdHeader()) {
                ServiceReference<?>[] refs = bundle.getServicesInUse();
                if (refs != null) {
                    PluginDetailedInfoDTO.ServicesInUseDTO service = new PluginDetailedInfoDTO.ServicesInUseDTO();
                    for (ServiceReference<?> ref : refs) {
                        // A reference without a service.id property throws here; the catch logs it
                        // and the method still returns the wrapper with the plugin built so far.
                        if (ref.getProperty(SERVICE_ID).toString().equals(serviceId) && (refIdFound == false)) {
                            refIdFound = true;
                            populateServices(plugin, ref, service);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("Error in method getServiceInUseInfo", e);
        }
        // The plugin is added even when no reference matched, so callers get one entry with an
        // empty service list rather than an empty wrapper.
        pluginWrapper.getPluginInfoList().add(plugin);
        return pluginWrapper;
    }

    private void populateServices(PluginDetailedInfoDTO plugin, ServiceReference<?> ref,
            PluginDetailedInfoDTO.ServicesInUseDTO service) {
        // The service is fetched only to read its implementation class name, and ungetService
        // right after balances the use count this bundle's context took on it.
        Object serviceUsed = this.context.getService(ref);
        String impl = serviceUsed.getClass().getName();
        this.context.ungetService(ref);

        service.setServiceInUseImpl(impl);
        service.setServiceInUseImplDisplayName(formatString(impl));

        service.setServiceInUseInterfaceDisplayName(getServiceDisplayName(ref));
        service.setServiceInUseInterface(getServiceName(ref));

        service.setPropertiesForServiceInUse(getPropertiesForReferance(ref));

        // Filled from the same service.id property that the lookup methods compare against the
        // requested id.
        service.setServiceInUseId(ref.getProperty(SERVICE_ID).toString());

        plugin.getServices().add(service);
    }

    private void populateSpi(PluginDetailedInfoDTO plugin, ServiceReference<?> ref, PluginDetailedInfoDTO.SpiDTO spi) {
        // Same get and unget pairing as in populateServices, here for a service that the inspected
        // bundle registered.
        Object serviceUsed = this.context.getService(ref);
        String impl = serviceUsed.getClass().getName();
        this.context.ungetService(ref);

        spi.setImplementationName(impl);
        spi.setImplementationDisplayName(formatString(impl));
        spi.setSpiDisplayName(getServiceDisplayName(ref));
        spi.setSpiName(getServiceName(ref));
        spi.setProperties(getPropertiesForReferance(ref));
        spi.setServiceId(ref.getProperty(SERVICE_ID).toString());

        plugin.getSpi().add(spi);
    }

    @SuppressWarnings("boxing")
    public PluginDetailedInfoWrapperDTO getSpiInfo(RuntimeComponentEx runtimeComponent, Map<String, String> args) {

        PluginDetailedInfoWrapperDTO pluginWrapper = new PluginDetailedInfoWrapperDTO();
        PluginDetailedInfoDTO plugin = new PluginDetailedInfoDTO();
        // Service ids are matched across the registered services of all product bundles, and only
        // the first match is populated.
        boolean refIdFound = false;

        try {
            // SPI details
            String serviceId = args.get("serviceId");

            for (Bundle bundle : getBundlesWithProductIdHeader()) {
                ServiceReference<?>[] refs = bundle.getRegisteredServices();
                if (refs != null) {
                    PluginDetailedInfoDTO.SpiDTO spi = new PluginDetailedInfoDTO.SpiDTO();

                    for (ServiceReference<?> ref : refs) {
                        if (ref.getProperty(SERVICE_ID).toString().equals(serviceId) && (refIdFound == false)) {
                            refIdFound = true;
                            populateSpi(plugin, ref, spi);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("Error in method getSpiInfo", e);
        }
        // Added even when nothing matched, the same as in getServiceInUseInfo.
        pluginWrapper.getPluginInfoList().add(plugin);
        return pluginWrapper;
    }

    private List<Bundle> getBundlesWithProductIdHeader() {
        // Returns a new list each call, filtered from the context's current bundle array; context
        // must already be set by activate.
        return Arrays.stream(context.getBundles()).filter(t -> null != getBundleProductIdHeader(t))
                .collect(Collectors.toList());
    }

    @Activate
    public void activate(BundleContext bundleContext) {
        this.context = bundleContext;
    }

    @Reference(unbind = "unsetInventoryService")
    public void setInventoryService(InventoryService inventoryService) {
        this.inventoryService.set(inventoryService);
    }

    public void unsetInventoryService(InventoryService service) {
        // compareAndSet clears the reference only if it still holds this instance, so a late
        // unbind of an old service cannot remove one bound after it.
        this.inventoryService.compareAndSet(service, null);
    }

    private Set<String> separateByCommaOutsideQuotes(String input) {
        // Splits at the commas outside quotes, so a version range or a uses:="..." list stays whole.
        // The result is a set, so duplicates collapse and header order is lost.
        return Arrays.stream(input.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")).collect(Collectors.toSet());
    }

    private String getBundleProductIdHeader(Bundle bundle) {
        // Returns null when the header is absent, which getBundlesWithProductIdHeader uses as its
        // filter.
        return bundle.getHeaders().get("PlatformManagementExtension-ProductId");
    }

    private PluginDetailedInfoDTO populateDetailedInfoDTO(Bundle bundle) {
        PluginDetailedInfoDTO plugin = new PluginDetailedInfoDTO();
        getImportedPackages(bundle, plugin);
        getExportedPackages(bundle, plugin);
        getServicesInUse(bundle, plugin);
        getSpi(plugin, bundle);
        plugin.setBundleStateString(this.getBundleStateString(bundle.getState()));
        plugin.setBundleStateInteger(bundle.getState());

        return plugin;
    }

    // bundle states ----------------------------------------------------------------------
    public enum BundleState {
        /**
         * These values match the OSGi Bundle state constants, so getBundleStateString can map the
         * raw int returned by Bundle.getState() to a name.
         */
        ACTIVE(32), INSTALLED(2), RESOLVED(4), UNINSTALLED(1), STARTING(8), STOPPING(16);

        private int value;

        private BundleState(int value) {
            this.value = value;
        }
    }

    private String getBundleStateString(int value) {
        for (BundleState s : BundleState.values()) {
            if (s.value == value) {
                return s.name();
            }
        }
        // Returned for any int that matches none of the six constants.
        return "No bundle state";
    }

    // bundle states ----------------------------------------------------------------------

    private static Set<String> separateByCommaForImportedPackages(String input) {
        // Start of the current segment; it moves past each comma that is treated as a separator.
        int fromIndex = 0;
        Set<String> separated = new HashSet<>();

        // some headers are multiline and with an extra new line
        // those cases would not be correctly separated
        input = input.replaceAll("[\\r\\n]+\\s+", "");

        // Splits at commas except the first or last character and any comma followed by a digit,
        // so a range like [1.0,2.0) stays whole. Example: p.a;version="[1.0,2.0)",p.b gives
        // p.a;version="[1.0,2.0)" and p.b.
        for (int i = 0; i < input.length(); i++) {

            if ((input.charAt(i) == ',') && ((i > 0) && (i < input.length() - 1))
                    && (!Character.isDigit(input.charAt(i + 1)))) {
                separated.add(input.substring(fromIndex, i));
                fromIndex = i + 1;
            }
        }
        // The remainder after the last separator is always added, so an input with no separating
        // comma comes back as a one-element set.
        separated.add(input.substring(fromIndex, input.length()));

        return separated;
    }

    private void getImportedPackages(Bundle bundle, PluginDetailedInfoDTO plugin) {
        // Bundles without an Import-Package header get no imported entries.
        if (bundle.getHeaders().get(IMPORTED_PACKAGE) != null) {

            for (String s : separateByCommaForImportedPackages(bundle.getHeaders().get(IMPORTED_PACKAGE))) {
                PluginDetailedInfoDTO.ImportedPackageDTO imported = new PluginDetailedInfoDTO.ImportedPackageDTO();
                imported.setImportedPackage(s);
                plugin.getImportedPackages().add(imported);

            }
        }
    }

    // Handles the case for bundles without Export-Package header
    private void getExportedPackages(Bundle bundle, PluginDetailedInfoDTO plugin) {
        // Starts as an empty set so the loop below adds nothing when the header is absent.
        Set<String> stringHolder = new HashSet<>();
        if (bundle.getHeaders().get(EXPORTED_PACKAGE) != null) {
            stringHolder = separateByCommaOutsideQuotes(bundle.getHeaders().get(EXPORTED_PACKAGE));
        }
        for (String s : stringHolder) {
            PluginDetailedInfoDTO.ExportedPackageDTO exported = new PluginDetailedInfoDTO.ExportedPackageDTO();
            exported.setExportedPackage(s);
            plugin.getExportedPackages().add(exported);
        }
    }

    private void getServicesInUse(Bundle bundle, PluginDetailedInfoDTO plugin) {
        // Unlike getSpi, there is no per-reference catch here, so one failing reference ends the
        // whole populateDetailedInfoDTO call.
        ServiceReference<?>[] refsUsed = bundle.getServicesInUse();
        if ((refsUsed != null) && (refsUsed.length != 0)) {
            for (ServiceReference<?> refUsed : refsUsed) {
                PluginDetailedInfoDTO.ServicesInUseDTO service = new PluginDetailedInfoDTO.ServicesInUseDTO();
                populateServices(plugin, refUsed, service);
            }
        }
    }

    private String getServiceDisplayName(ServiceReference<?> ref) {
        // objectClass holds the interface names the service was registered under; example {a.B,
        // c.D} gives "(B) a.B, (D) c.D", and getServiceName gives "a.B, c.D".
        return Arrays.stream((String[]) ref.getProperty("objectClass")).map(t -> formatString(t))
                .collect(Collectors.joining(", "));
    }

    private String getServiceName(ServiceReference<?> ref) {
        return Arrays.stream((String[]) ref.getProperty("objectClass")).collect(Collectors.joining(", "));
    }

    private String formatString(String input) {
        String separate = null;
        // Ends at the index of the last dot, so the part after it is the simple class name.
        int lastDotIndex = 0;
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == '.') {
                lastDotIndex = i;
            }
        }
        // Example: "com.x.FooImpl" gives "(FooImpl) com.x.FooImpl".
        separate = input.substring(lastDotIndex + 1, input.length());

        return String.format("(" + separate + ") " + input);
    }

    // Example: keys objectClass, service.id and foo with foo=bar give "foo=bar"; keys with null
    // values are skipped too.
    private String getPropertiesForReferance(ServiceReference<?> ref) {
        // @formatter:off
        return Arrays.stream(ref.getPropertyKeys())
                .filter(key -> !filterPropertyKeys.contains(key) && ref.getProperty(key) != null)
                .map(key -> key + "=" + ref.getProperty(key))
                .collect(Collectors.joining(", "));
    }

    private void getSpi(PluginDetailedInfoDTO plugin, Bundle bundle) {
        ServiceReference<?>[] refs = bundle.getRegisteredServices();
        if (refs != null) {
            for (ServiceReference<?> ref : refs) {
                PluginDetailedInfoDTO.SpiDTO spi = new PluginDetailedInfoDTO.SpiDTO();
                // The catch keeps one failing registered service from stopping the rest; it is
                // logged with the bundle's symbolic name and left out of the SPI list.
                try {
                    populateSpi(plugin, ref, spi);
                } catch (Exception e) {
                    logger.warn("[SPMIMPW0018]",
                                bundle.getSymbolicName(),
                                e);
                }
            }

        }
    }
}
