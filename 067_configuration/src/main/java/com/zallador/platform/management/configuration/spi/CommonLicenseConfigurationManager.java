/*
 * Presents license files as configuration instances derived from the license-location
 * configurations of a separately bound manager. Listing and each file operation first find the
 * matching license-location instance and load its LicenseLocation object for the file path and
 * license type. The file is then read, written or deleted, using a charset chosen by the license
 * type. Instance ids map between the two kinds: "COMMON-LICLOC" becomes "COMMON-LICENSE", and a
 * suffixed location id keeps its suffix under the "COMMON-LICENSE-" prefix. The location manager
 * is bound and cleared by OSGi at runtime, so those methods need it bound when they are called.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSource;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.serializer.ConfigurationSourceFactory;
import com.zallador.platform.management.configuration.common.serializer.PlainTextConfigurationSerializer;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.licenselocation.LicType;
import com.zallador.platform.management.configuration.common.types.licenselocation.LicenseLocation;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.CharacterTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component(service = ConfigurationManager.class, property = { "runtimeComponentId=OSGI-SPM", "configurationTypeId=COMMON-LICENSE" })
public class CommonLicenseConfigurationManager implements ConfigurationManager
{
    // Charset for license files whose location type is SAGLIC; any other type is read and written
    // with CharacterTools' default unicode charset name.
    private static final String SIGLIC_ENCODING = "US-ASCII";

    // Prefix for license instance ids built from suffixed license-location ids; the unsuffixed
    // case uses "COMMON-LICENSE" with no trailing dash.
    public static final String CONFIGURATION_INSTANCE_ID = "COMMON-LICENSE-";

    // One serializer shared by load and update, turning file text into a configuration object and
    // back.
    private PlainTextConfigurationSerializer licenseSerializer = new PlainTextConfigurationSerializer();

    // Set and cleared by the dynamic OSGi reference below; it may change or become null between
    // calls.
    private ConfigurationManager licLocConfigurationManager;

    @Override
    public ConfigurationType getConfigurationType()
    {
        return ConfigurationTypesFactory.createCommonLicense();
    }

    @Override
    public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException
    {
        ArrayList<ConfigurationInstance> instances = new ArrayList<>();
        // Yields one license instance per location instance that has a path; a location whose path
        // is null is skipped, so the result can be empty.
        Collection<ConfigurationInstance> licLocInstances = licLocConfigurationManager.getConfigurationInstances(runtimeComponent);
        for (ConfigurationInstance licLocConfiguraitonInstance : licLocInstances)
        {
            LicenseLocation licLocObject = getLicLocObject(runtimeComponent, licLocConfiguraitonInstance);
            if (null != licLocObject.getLocation())
            {
                ConfigurationInstance licenseConfigurationInstance = createConfigurationInstance(runtimeComponent, licLocConfiguraitonInstance);
                instances.add(licenseConfigurationInstance);
            }
        }
        return instances;
    }

    private ConfigurationInstance createConfigurationInstance(RuntimeComponentEx runtimeComponent, ConfigurationInstance licLocConfiguraitonInstance)
    {
        String licenseDisplayName = Resources.getMessage("SPMCFGI0118", CommonLicenseConfigurationManager.class);
        // The description is filled from the product's display name and the location instance's
        // "Module" attribute.
        String licenseDescription = Resources.getMessage("SPMCFGI0119", new String[] {runtimeComponent.getProduct().getDisplayName(), licLocConfiguraitonInstance.getAttribute("Module")},
                CommonLicenseConfigurationManager.class);
        return ConfigurationFactory.createConfigurationInstance(getLicenseInstanceId(licLocConfiguraitonInstance), runtimeComponent.getId(), "COMMON-LICENSE", licenseDisplayName, licenseDescription, null);
    }
    
    private String getLicenseInstanceId(ConfigurationInstance licLocConfiguraitonInstance)
    {
        // The exact base id maps to the base license id, compared case-insensitively.
        if("COMMON-LICLOC".equalsIgnoreCase(licLocConfiguraitonInstance.getId()))
                {
                    return "COMMON-LICENSE";
                }
        StringBuilder stringBuilder = new StringBuilder(CONFIGURATION_INSTANCE_ID);
        // Drops "COMMON-LICLOC" (13 chars) plus one separator, e.g. "COMMON-LICLOC-A1" gives
        // substring(14) = "A1" and then "COMMON-LICENSE-A1". An id of 13 chars or fewer that is
        // not the exact base id makes substring throw.
        stringBuilder.append(licLocConfiguraitonInstance.getId().substring("COMMON-LICLOC".length() + 1));
        return stringBuilder.toString();
    }
    private ConfigurationInstance getLicLocConfigurationInstance(RuntimeComponentEx runtimeComponent, ConfigurationInstance licenseConfigurationInstance) throws IOException, PlatformManagerException
    {

        // CommonLicenseTools does the reverse mapping. The live location instances are then
        // scanned for that id, ignoring case.
        String licLocInstanceId = CommonLicenseTools.getLicLocInstanceId(licenseConfigurationInstance);
        Collection<ConfigurationInstance> licLocInstances = licLocConfigurationManager.getConfigurationInstances(runtimeComponent);
        for (ConfigurationInstance configurationInstance : licLocInstances)
        {
            if(configurationInstance.getId().equalsIgnoreCase(licLocInstanceId)) {
                return configurationInstance;
            }

        }
        // Reached when no location instance matches.
        return null;
    }

    @Override
    public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance licenseConfigurationInstance, ConfigurationStatus status)
            throws IOException, PlatformManagerException
    {
        // Resolves the location freshly on every load, so a changed location takes effect without
        // caching.
        LicenseLocation licenseLocationObject = getLicLocObject(runtimeComponent, getLicLocConfigurationInstance(runtimeComponent, licenseConfigurationInstance));
        String fileLocation = licenseLocationObject.getLocation();
        if (null == fileLocation) {
            // A location without a path cannot be loaded and is reported as an error, unlike a
            // path whose file is missing.
            throw new PlatformManagerException("SPMCFGE0120", this);
        }
        // try-with-resources closes the stream after deserializing or on failure.
        try (InputStream is = new FileInputStream(fileLocation))
        {
            ConfigurationSource configurationSource = ConfigurationSourceFactory.createConfigurationSource(is, getEncoding(licenseLocationObject));
            return licenseSerializer.deserialize(configurationSource);
        } catch (FileNotFoundException e) {
            // A configured path with no file on disk loads as an empty license string, not an
            // error.
            return "";
        }
    }

    @Override
    public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance licenseConfigurationInstance, Object configurationObject) throws IOException, PlatformManagerException
    {
        LicenseLocation licenseLocationObject = getLicLocObject(runtimeComponent, getLicLocConfigurationInstance(runtimeComponent, licenseConfigurationInstance));
        String fileLocation = licenseLocationObject.getLocation();
        // The file is opened for overwrite before serializing. The writer is closed, and so
        // flushed, when the try exits, after the return value is computed.
        try (Writer output = new OutputStreamWriter(new FileOutputStream(fileLocation), getEncoding(licenseLocationObject));){
            ConfigurationSource configurationSource = ConfigurationSourceFactory.createConfigurationSource(licenseConfigurationInstance, configurationObject);
            String serializedLicense = licenseSerializer.serialize(configurationSource);
            output.write(serializedLicense);
            // The new license is on disk but only reported as pending a restart.
            return ConfigurationStatus.PENDING_RESTART;
        }finally {
            // After the write, whether it succeeded or not, the location instance is looked up and
            // loaded again; the result is discarded. An exception thrown here replaces the try
            // block's outcome.
            getLicLocObject(runtimeComponent, getLicLocConfigurationInstance(runtimeComponent, licenseConfigurationInstance));
        }

    }

    private String getEncoding(LicenseLocation licenseLocationObject)
    {
        // Only the SAGLIC type uses ASCII; any other type, including null, falls through to the
        // unicode default.
        if (LicType.SAGLIC == licenseLocationObject.getType())
        {
            return SIGLIC_ENCODING;
        }
        return CharacterTools.DEFAULT_UNICODE_CHARSET_NAME;
    }

    @Override
    public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject)
    {
        // License instances come only from location configurations, so they cannot be created
        // here.
        throw new UnsupportedOperationException();
    }

    @Override
    public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance) throws IOException, PlatformManagerException
    {
        LicenseLocation licenseLocationObject = getLicLocObject(runtimeComponent, getLicLocConfigurationInstance(runtimeComponent, configurationInstance));
        String fileLocation = licenseLocationObject.getLocation();
        File f = new File(fileLocation);
        // Reports DELETED only when the file existed and File.delete succeeded. A file that was
        // already absent gives NOT_DELETED.
        if (f.exists() && f.delete())
        {
            return ConfigurationStatus.DELETED;
        }
        return ConfigurationStatus.NOT_DELETED;
    }

    private LicenseLocation getLicLocObject(RuntimeComponentEx runtimeComponent, ConfigurationInstance licLocConfigurationInstance) throws IOException, PlatformManagerException
    {
        // Always loads the location with status CURRENT and casts the result to LicenseLocation.
        return (LicenseLocation) licLocConfigurationManager.loadConfiguration(runtimeComponent, licLocConfigurationInstance, ConfigurationStatus.CURRENT);
    }

    // Binds only the location manager registered for runtime component OSGI-SPM.
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetLicLocConfigurationManager", target = "(&(configurationTypeId=COMMON-LICLOC)(runtimeComponentId=OSGI-SPM))")
    public void setLicLocConfigurationManager(ConfigurationManager manager)
    {
        licLocConfigurationManager = manager;
    }

    /**
     * Clears the reference only when it still holds the manager passed.
     */
    public void unsetLicLocConfigurationManager(ConfigurationManager manager)
    {
        // The identity check lets a replacement manager bound before the old one is unbound stay
        // in place.
        if (licLocConfigurationManager == manager)
        {
            licLocConfigurationManager = null;
        }
    }
}
