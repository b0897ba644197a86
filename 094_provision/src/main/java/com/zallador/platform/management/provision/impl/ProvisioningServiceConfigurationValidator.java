/*
 * Validates configurations for the provisioning service when they are created, changed or deleted.
 * Problems are reported by throwing `ConfigurationValidationException`, and the returned
 * collections are always empty. The only check requires the path-to-sum property to be present; a
 * non-empty value must name an existing directory. Changes are validated only for instances whose
 * id contains the `ProvisioningService` simple name. Deletion is always refused.
 */
package com.zallador.platform.management.provision.impl;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;
import com.zallador.platform.management.provision.ProvisioningService;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

import org.slf4j.Logger;

public class ProvisioningServiceConfigurationValidator implements ConfigurationValidator {

    private static Logger logger = LoggerFactory.getSlf4jLogger(ProvisioningServiceConfigurationValidator.class);

    public ProvisioningServiceConfigurationValidator() {
    }

    /**
     * The new configuration is cast to `Properties`, so any other type fails with a
     * `ClassCastException`.
     */
    public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent, ConfigurationType configurationType, Object newConfiguration) throws ConfigurationValidationException {
        this.validate((Properties) newConfiguration);
        return new ArrayList<>();
    }

    public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration) throws ConfigurationValidationException {
        // Instances whose id does not contain the service's simple class name are accepted without
        // any check.
        if (!configurationInstance.getId().contains(ProvisioningService.class.getSimpleName())) {
            return Collections.emptyList();
        } else {
            this.validate((Properties) newConfiguration);
            return Collections.emptyList();
        }
    }

    public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object configuration) throws ConfigurationValidationException {
        // Passing `ERROR` makes `handleException` throw, so every delete request is rejected.
        this.handleException(Severity.ERROR, "SPMPROE0018", "SPMPROI0019");
        return new ArrayList<>();
    }

    private void validate(Properties config) throws ConfigurationValidationException {
        this.validateSumPath(config);
    }

    private void validateSumPath(Properties config) throws ConfigurationValidationException {
        // A missing key is rejected before its value is read.
        if (!config.containsKey("com.zallador.plm.spm.provisioning.pathtosum")) {
            this.handleException(Severity.ERROR, "SPMPROE0014", "SPMPROI0015");
        }

        String val = config.getProperty("com.zallador.plm.spm.provisioning.pathtosum");
        logger.info("Validating {}", val);
        // A present but empty value passes; a non-empty value must be an existing directory, so a
        // path to a regular file is rejected.
        if (val != null && val.length() > 0) {
            File loc = new File(val);
            if (!loc.exists() || !loc.isDirectory()) {
                this.handleException(Severity.ERROR, "SPMPROE0016", "SPMPROI0017");
            }
        }

    }

    /**
     * Builds one localized message from the two message ids. Any severity other than `INFO` throws
     * it inside a `ConfigurationValidationException`, and `INFO` returns it in a one-element list.
     * Every caller here passes `ERROR`, so each call throws.
     */
    private Collection<ValidationMessage> handleException(Severity severity, String messageID, String detailMessageId) throws ConfigurationValidationException {
        ValidationMessage msg = ValidationMessage.Factory.create(severity, Resources.getMessage(messageID, ProvisioningServiceConfigurationValidator.class), Resources.getMessage(detailMessageId, ProvisioningServiceConfigurationValidator.class));
        if (severity != Severity.INFO) {
            throw new ConfigurationValidationException(Arrays.asList(new ValidationMessage[]{msg}));
        }
        Collection<ValidationMessage> msgs = new ArrayList<>(1);
        msgs.add(msg);
        return msgs;
    }
}
