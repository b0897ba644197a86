package com.zallador.platform.management.configuration.spi;

import com.zallador.common.lic.SagLic;
import com.zallador.common.lic.SagLicException;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.licenselocation.LicType;
import com.zallador.platform.management.configuration.common.types.licenselocation.LicenseLocation;
import com.zallador.platform.management.instance.PathResolver;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.CharacterTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Default Configuration SPI instance for COMMON-LICLOC type.
 *
 * <p>
 * The implementation is not thread safe and relies on the fact that the activate methods will be
 * called by only once during its lifecycle! Any later call of this method will replace existing
 * settings.</p>
 */
@Component(service = ConfigurationManager.class, property = { "runtimeComponentId=OSGI-SPM", "configurationTypeId=COMMON-LICLOC", "licenseFile=${profile}/configuration/license.xml", "encoding=UTF-8" })
public class DefaultLicenseLocationConfigurationManager implements ConfigurationManager {

    /* Components metadata keys */
    static final String KEY_TYPE = "type";
    static final String KEY_ENCODING = "encoding";
    static final String KEY_LICENSE_FILE = "licenseFile";

    static final String LICENSE_STATUS_UNKNOWN = "Unknown";
    static final String LICENSE_STATUS_PRESENT = "Present";

    /**
     * The name of the licence file dirveriver in PlatformManager UI
     */
    protected static final String DISPLAY_NAME = "License file";

    /**
     * The constant name of the product info component
     */
    static final String PRODUCTINFO_COMPONENT = "ProductInfo";

    private static final String VARIABLE_EXPRESSION = "${";
    /**
     * The logger.
     */
    private static final Logger logger = LoggerFactory.getSlf4jLogger(DefaultLicenseLocationConfigurationManager.class);
    /**
     * The license file location, which is relative unless it contains variables.
     */
    private String licenseFileLocation;
    /**
     * The license file encoding
     */
    private String licenseFileEncoding;
    private LicType licenseType;
    /**
     * The fields below are set by the runtime via the
     * {@code setInventoryService} and the {@code setPathResolver}.
     *
     * They use {@code AtomicReference} to make sure that if these
     * fields are accessed from different threads they will be properly initialized.
     * Even if it is very unlikely that that these methods could be called after resolving
     * a configuration instance we still do this to be thread safe.
     *
     * Since it is possible that the services will be in unbounded in any time we must
     * check in the getter methods for {@code null}.
     */
    private AtomicReference<PathResolver> pathResolverReference = new AtomicReference<PathResolver>();
    /**
     * see #pathResolverReference
     */
    private AtomicReference<InventoryExService> inventoryServiceReference = new AtomicReference<InventoryExService>();

    /**
     * Defaults to CharacterTools.DEFAULT_UNICODE_CHARSET_NAME after activate when no "encoding"
     * property was given. isLicenseValid uses it to decode the license file.
     */
    protected String getLicenseFileEncoding() {
        return licenseFileEncoding;
    }

    protected LicType getLicenseType() {
        return licenseType;
    }

    /**
     * Called by container
     *
     * @param properties
     */
    @Activate
    public void activate(Map<String, String> properties) {
        licenseFileLocation = properties.get(KEY_LICENSE_FILE);
        licenseFileEncoding = properties.get(KEY_ENCODING);
        String type = properties.get(KEY_TYPE);
        if (type != null) {
            licenseType = LicType.fromValue(type);
        } else {
            licenseType = LicType.SAGLIC;
        }
        if (licenseFileLocation == null) {
            logger.warn("No license file specified");
        }
        if (licenseFileEncoding == null) {
            licenseFileEncoding = CharacterTools.DEFAULT_UNICODE_CHARSET_NAME;
            logger.warn("No encoding specified. The default one is {}", licenseFileEncoding);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConfigurationType getConfigurationType() {
        return ConfigurationTypesFactory.createCommonLicLoc();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException {
        // The same id is produced for every component of one product, because it is built from the
        // product id only.
        String instanceId = createInstanceId(runtimeComponent);
        File licenseFile = getLicenseFileLocation(runtimeComponent);
        URL licenseUrl = null;
        String description = null;
        Calendar licenseExpiryDate = null;
        // With no license file configured, the URL, description and expiry date stay null.
        if (licenseFile != null) {
            // URL uses the File.toURI to encode the path to File!
            licenseUrl = licenseFile.toURI().toURL();
            description = getDescription(runtimeComponent);
            licenseExpiryDate = getLicenseExpiryDate(licenseFile);
        }
        final Map<String, String> props = new HashMap<>();
        String licenseStatus = getLicenseStatus(licenseFile, licenseExpiryDate);
        props.put("Module", runtimeComponent.getDisplayName());
        props.put("Status", licenseStatus);
        // With no file there is no expiry date to show, so the date is left empty rather than
        // formatted as "Never".
        props.put("ExpirationDate",
            (licenseStatus == "Not present") ? "" : getExpirationDate(licenseExpiryDate));
        ConfigurationInstance configurationInstance = ConfigurationFactory.createConfigurationInstance(
                instanceId, runtimeComponent.getId(), "COMMON-LICLOC", DISPLAY_NAME, description, licenseUrl, getLicenseFileEncoding(), props);
        return Arrays.asList(configurationInstance);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, ConfigurationStatus status)
            throws PlatformManagerException {
        LicenseLocation liclocSettings = new LicenseLocation();
        // The location handed on is the path part of the URL built from the resolved license file.
        liclocSettings.setLocation(configurationInstance.getURL().getFile());
        // The type comes from activate and is the same for every instance this manager returns.
        liclocSettings.setType(getLicenseType());
        return liclocSettings;
    }

    /**
     * This driver is "Read-only" so no implementation!
     */
    @Override
    public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, Object configurationObject) {
        throw new UnsupportedOperationException();
    }

    /**
     * This driver is "Read-only" so no implementation!
     */
    @Override
    public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject) {
        throw new UnsupportedOperationException();
    }

    /**
     * This driver is "Read-only" so no implementation!
     */
    @Override
    public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance) {
        throw new UnsupportedOperationException();
    }

    private String getDescription(RuntimeComponent runtimeComponent) {
        return String.format("%s for %s", DISPLAY_NAME, runtimeComponent.getDisplayName());
    }

    /**
     * The license file location is either resolved by the path resolver, when it contains variables,
     * or taken relative to the product's suite install directory.
     *
     * @param runtimeComponent
     * @return The {@code File} that represents the path to the license file.
     */
    private File getLicenseFileLocation(RuntimeComponentEx runtimeComponent) throws PlatformManagerException {
        // Locations containing "${" go to the path resolver. Any other location is joined to the
        // suite install directory, so it is taken as relative. A null location yields null.
        if (licenseFileLocation != null) {
            if (licenseFileLocation.contains(VARIABLE_EXPRESSION)) {
                // in case of variable we do not no how to resolve it, thus, we ask the path resolver
                return resolveFile(runtimeComponent);
            } else {
                // if the  license file does not contains variable  it is relative to products root
                return new File(runtimeComponent.getProduct().getSuiteInstallDirectory(), licenseFileLocation);
            }
        }
        return null;
    }

    private File resolveFile(RuntimeComponentEx runtimeComponent) throws PlatformManagerException {
        PathResolver pathResolver = getPathResolver();
        // Both the path resolver and the inventory service must be bound for a location with
        // variables. Otherwise an IllegalStateException is thrown instead of returning a file.
        if (pathResolver != null) {
            return new File(pathResolver.resolve(licenseFileLocation,
                findInstanceRuntimeComponent(runtimeComponent)));
        } else {
            throw new IllegalStateException("The provided license location contains variables but " +
                "the required path resolver service is not set");
        }
    }

    /**
     * Finds the component which owns the configuration, this isn't necessearily the same runtime component
     * on which the {@code getConfigurationInstances()} or {@code loadConfiguration()} is invoked.
     */
    private RuntimeComponentEx findInstanceRuntimeComponent(RuntimeComponentEx runtimeComponent) throws PlatformManagerException {
        InventoryExService inventoryService = getInventoryService();
        if (inventoryService != null) {
            // For an ENGINE component the variables are resolved against its runtime parent, not
            // the component itself.
            return isLayeredProduct(runtimeComponent) ?
                inventoryService.getRuntimeComponent(runtimeComponent.getRuntimeParentId()) : runtimeComponent;
        } else {
            throw new IllegalStateException("The provided license location contains variables but " +
                "the required inventory service is not set");
        }
    }

    private boolean isLayeredProduct(RuntimeComponentEx runtimeComponent) {
        return runtimeComponent.getCategory() == Category.ENGINE;
    }

    private PathResolver getPathResolver() {
        return pathResolverReference.get();
    }

    private InventoryExService getInventoryService() {
        return inventoryServiceReference.get();
    }

    /**
     * @param licenseExpiryDate
     * @return a localized string representation of the license expiration date.
     */
    protected String getExpirationDate(Calendar licenseExpiryDate) {
        // For OTHER license types no expiry date is read, so the date is reported as "Unknown".
        if (licenseType == LicType.OTHER) {
            return LICENSE_STATUS_UNKNOWN;
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread safe. It
        // uses the JVM default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.getDefault());
        // A null date covers an unlimited license, an OTHER type and a failed read. All three are
        // shown as "Never".
        return (licenseExpiryDate != null) ? sdf.format(licenseExpiryDate.getTime()) : "Never";
    }

    /**
     * Determines the status of the license.
     *
     * @param licenseFile       The file that contains the license info.
     * @param licenseExpiryDate The epxiration date of the license file.
     * @return The status of the license file.
     */
    protected String getLicenseStatus(File licenseFile, Calendar licenseExpiryDate) {
        // Absence is checked first, so a missing file never reaches the license library.
        if (licenseFile == null || !licenseFile.exists()) {
            return "Not present";
        }

        // OTHER licenses are only checked for presence, not for signature or expiry.
        if (getLicenseType() == LicType.OTHER) {
            return LICENSE_STATUS_PRESENT;
        }

        // Next this is used for license expiration status evalution and set
        // to current date.
        Calendar currentDate = Calendar.getInstance();
        LicenseExpirationStatuses statuses = new LicenseExpirationStatuses();
        // A valid license is compared against today plus 30 days. For example, an expiry 20 days
        // ahead gives "Expiring soon", and one 40 days ahead gives "Valid". An invalid license is
        // compared against today and gives "Expired" or "Invalid".
        if (isLicenseValid(licenseFile)) {
            // adding 30 days of margin for the "expiring soon" situation:
            // nevertheless we have a valid license feedback the user
            // with the potential advanced expiry date.
            currentDate.add(Calendar.DAY_OF_MONTH, 30);
            statuses.lincenseExpired = "Expiring soon";
            statuses.lincenseNotExpired = "Valid";
        } else {
            statuses.lincenseExpired = "Expired";
            statuses.lincenseNotExpired = "Invalid";
        }
        return getLicenseExpirationStatus(currentDate, licenseExpiryDate, statuses);
    }

    /**
     * This class represents a "holder" object for some string strings, which are used during a negative
     * evaluation of the license expiration.
     */
    static class LicenseExpirationStatuses {
        String lincenseExpired;
        String lincenseNotExpired;
    }

    /**
     * This helper method try to determine and return one of two status string.
     *
     * @param dateToCheck       The date to check for expiration.
     * @param licenseExpiryDate The license expiration date.
     * @param statuses          License expiration statuses object, which have described what kind of
     *                          status to determine in the case of valid license.
     * @return license valid status string in case of non-expired license, license invalid status string
     * otherwise.
     */
    private String getLicenseExpirationStatus(Calendar dateToCheck, Calendar licenseExpiryDate,
                                              LicenseExpirationStatuses statuses) {
        // A null expiry date always counts as not expired. A date equal to dateToCheck also counts
        // as not expired, since only a strictly later dateToCheck means expired.
        if (null == licenseExpiryDate || !(dateToCheck.after(licenseExpiryDate))) {
            return statuses.lincenseNotExpired;
        }
        return statuses.lincenseExpired;
    }

    protected Calendar getLicenseExpiryDate(File licenseFile) {
        if (getLicenseType() == LicType.OTHER) {
            return null;
        }
        // Failures from the license library are not raised. They are mapped to null, which callers
        // treat like an unlimited expiry.
        try {
            String licenseFilePath = licenseFile.getAbsolutePath();
            SagLic sagLic = new SagLic();
            if (sagLic.isExpirationDateUnlimited(licenseFilePath, PRODUCTINFO_COMPONENT)) {
                return null;
            } else {
                return sagLic.getExpirationDate(licenseFilePath, PRODUCTINFO_COMPONENT);
            }
        } catch (SagLicException ex) {
            return null;
        }
    }

    /**
     * Checks if the provided certificate is valid.
     *
     * @param licenseFilePath The path to the license file, which content have to be checked.
     * @return true if the license file is correct and false otherwise.
     */
    private boolean isLicenseValid(File licenseFilePath) {
        // Any failing check throws, so the license is valid only if signature, expiration and OS
        // checks all pass, in that order. An unsupported encoding name throws an IOException and
        // so also gives false.
        try {
            byte[] buf = Files.readAllBytes(licenseFilePath.toPath());
            SagLic sagLic = new SagLic();
            String myCertificate = new String(buf, getLicenseFileEncoding());
            // The signature is checked on the decoded file content. The later checks read the file
            // again by path.
            sagLic.LICcheckSignature(myCertificate);
            sagLic.LICcheckExpiration(licenseFilePath.getAbsolutePath(), PRODUCTINFO_COMPONENT);
            sagLic.LICcheckOS(licenseFilePath.getAbsolutePath(), PRODUCTINFO_COMPONENT);
            return true;
        } catch (SagLicException | IOException ex) {
            return false;
        }
    }

    /**
     * Creates an identifier for the configuration instance. By default one
     * configuration instance per component is supported and thus
     * we are using the components name.
     * <p>
     * In case a component have more than one configuration instances, then this method has to
     * be overriden(or a default implementation extracted) and to provide the extended logic.
     * </p>
     *
     * @param runtimeComponent The component for which we provide configuration instance.
     * @return The configuration instance identifier.
     */
    protected String createInstanceId(RuntimeComponentEx runtimeComponent) {
        return String.format("%s-%s", "COMMON-LICLOC", runtimeComponent.getProductId());
    }

    /**
     * This method is called by container shen a class that implements {@code InventoryExService}
     * is avaiable in the runtime.
     *
     * @param inventoryService
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetInventoryService")
    public void setInventoryService(InventoryExService inventoryService) {
        inventoryServiceReference.set(inventoryService);
    }

    /**
     * This method is called by container shen a class that implements {@code InventoryExService}
     * is avaiable for unbound in the runtime.
     *
     * @param inventoryService
     */
    public void unsetInventoryService(InventoryExService inventoryService) {
        // Clears the reference only if it still holds the service being unbound. A newer binding
        // set meanwhile is kept.
        inventoryServiceReference.compareAndSet(inventoryService, null);
    }

    /**
     * This method is called by container shen a class that implements {@code PathResolver}
     * is avaiable in the runtime.
     *
     * @param pathResolver
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetPathResolver")
    public void setPathResolver(PathResolver pathResolver) {
        pathResolverReference.set(pathResolver);
    }

    /**
     * This method is called by container shen a class that implements {@code PathResolver}
     * is unbound for unbound in the runtime.
     *
     * @param pathResolver
     */
    public void unsetPathResolver(PathResolver pathResolver) {
        // Same compare-and-set rule as unsetInventoryService.
        pathResolverReference.compareAndSet(pathResolver, null);
    }
}
