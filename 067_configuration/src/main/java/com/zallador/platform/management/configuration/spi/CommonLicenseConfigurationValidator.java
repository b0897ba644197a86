/*
 * Validates license text on update against the license type of the matching license-location
 * configuration. Location managers arrive through a multiple, dynamic OSGi reference and are
 * stored in a map under keys computed from their service properties. Validation looks one up by
 * runtime component id and "COMMON-LICLOC", finds the location instance paired with the license
 * instance, and passes its type to CommonLicenseTools. When the type cannot be found it defaults
 * to SAGLIC. Validating a new or deleted configuration always succeeds with an empty list. A
 * failed update check is logged and thrown as a ConfigurationValidationException.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.common.lic.SagLicException;
import com.zallador.platform.management.common.component.ConfigurationKeyProvider;
import com.zallador.platform.management.common.component.ServiceComponent;
import com.zallador.platform.management.common.component.ServiceComponentsUtil;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.common.types.licenselocation.LicType;
import com.zallador.platform.management.configuration.common.types.licenselocation.LicenseLocation;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-LICENSE" })
public class CommonLicenseConfigurationValidator implements ConfigurationValidator {

    private static final Logger logger = LoggerFactory
            .getSlf4jLogger(CommonLicenseConfigurationValidator.class);

    private ConfigurationKeyProvider keyProvider;

    // Several keys from one service's properties can point to the same manager. add and remove
    // lock on this map.
    private Map<String,ServiceComponent<ConfigurationManager>> configurationManagers;

    public CommonLicenseConfigurationValidator() {
        keyProvider = new ConfigurationKeyProvider();
        configurationManagers = new HashMap<String, ServiceComponent<ConfigurationManager>>();
    }

    @Override
    public Collection<ValidationMessage> validateNewConfiguration(
            RuntimeComponent runtimeComponent,
            ConfigurationType configurationType, Object newConfiguration) {
        // New license configurations are accepted without checks.
        return new ArrayList<ValidationMessage>();
    }

    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(
            RuntimeComponent runtimeComponent,
            ConfigurationInstance configurationInstance,
            Object oldConfiguration, Object newConfiguration) throws ConfigurationValidationException {
            try
            {
                // The new configuration must be a String and the component a RuntimeComponentEx;
                // the casts are not caught. Only license and platform errors become validation
                // failures.
                CommonLicenseTools.validateLicense((String)newConfiguration,getLicenseType((RuntimeComponentEx) runtimeComponent,CommonLicenseTools.getLicLocInstanceId(configurationInstance)));
            }
            catch (SagLicException | PlatformManagerException e)
            {
                logger.error("Error during validation of License configuration.", e);
                // handleException always throws, so the empty list below is returned only when
                // validation passed.
                handleException(e);
            }

        return new ArrayList<>();
    }

    private void handleException(Exception e) throws ConfigurationValidationException {
        // A single ERROR message is built, taking its text from the exception message and its
        // details from toString.
        ValidationMessage validateMessage = ValidationMessage.Factory
                .create(Severity.ERROR, e.getMessage(), e.toString());
        throw new ConfigurationValidationException(Arrays.asList(validateMessage));
    }

    @Override
    public Collection<ValidationMessage> validateDeleteConfiguration(
            RuntimeComponent runtimeComponent,
            ConfigurationInstance configurationInstance, Object configuration) {
        // Deletion of a license configuration is never blocked.
        return new ArrayList<ValidationMessage>();
    }

    /**
     * Callback invoked when a new License Location ConfigurationManager is
     * added.
     *
     * @param licLocConfigurationManager
     *            the new configuration manager instance
     * @param properties
     *            the attributes associated with the configuration manager
     */
    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC, unbind = "removeLicLocConfigurationManager", target = "(configurationTypeId=COMMON-LICLOC)")
    public void addLicLocConfigurationManager(
            ConfigurationManager licLocConfigurationManager,
            Map<String, String> properties) {
        synchronized (configurationManagers) {
            // Each key derived from the properties gets its own wrapper holding the manager and
            // its properties.
            Collection<String> keys = keyProvider.createKeys(properties);
            for (String key : keys) {
                configurationManagers.put(key, new ServiceComponent<ConfigurationManager>(
                        licLocConfigurationManager, properties));
            }
        }
    }

    /**
     * Callback invoked when a License Location ConfigurationManager should be
     * removed.
     *
     * @param licLocConfigurationManager
     *            the configuration manager instance to remove
     * @param properties
     *            the attributes associated with the configuration manager
     */
    public void removeLicLocConfigurationManager(
            ConfigurationManager licLocConfigurationManager,
            Map<String, String> properties) {
        synchronized (configurationManagers) {
            // Keys are recomputed from the same properties, and whatever entry sits under each one
            // is removed.
            Collection<String> keys = keyProvider.createKeys(properties);
            for (String key : keys) {
                configurationManagers.remove(key);
            }
        }
    }

    private LicType getLicenseType(RuntimeComponentEx runtimeComponent, String expectedLicLocInstanceId)
    {
        try
        {
            // Scans the live location instances for the one paired with the license, comparing ids
            // without case.
            Collection<ConfigurationInstance> licLocInstances = _getLicLocConfigurationManager(runtimeComponent.getId()).getConfigurationInstances(runtimeComponent);
            for (ConfigurationInstance licLocConfiguraitonInstance : licLocInstances)
            {
                if (licLocConfiguraitonInstance.getId().equalsIgnoreCase(expectedLicLocInstanceId)) {

                    LicenseLocation licLocObject = getLicLocObject(runtimeComponent, licLocConfiguraitonInstance);
                    return licLocObject.getType();

                }
            }
        } catch (PlatformManagerException e)
        {
            // Lookup errors are printed and not rethrown, so validation goes on with the default
            // type.
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        // Used when no location instance matches or the lookup fails.
        return LicType.SAGLIC;
    }

    private LicenseLocation getLicLocObject(RuntimeComponentEx runtimeComponent, ConfigurationInstance licLocConfigurationInstance) throws IOException, PlatformManagerException
    {
        // Loads the location with status CURRENT from the manager found for this runtime
        // component.
        return (LicenseLocation) _getLicLocConfigurationManager(runtimeComponent.getId()).loadConfiguration(runtimeComponent, licLocConfigurationInstance, ConfigurationStatus.CURRENT);
    }

    private ConfigurationManager _getLicLocConfigurationManager(String runtimeComponentId) {
        // The lookup key pairs the runtime component id with the location type id, built by the
        // same key provider used when storing.
        return (ConfigurationManager) ServiceComponentsUtil.findService(
                keyProvider.createUniqueId(runtimeComponentId,
                        "COMMON-LICLOC"), configurationManagers);
    }
}
