/*
 * Checks a MemorySettings update: the initial size must be positive, and the maximum size must be
 * positive and not below the initial size, while any extended properties draw a warning. All
 * findings are gathered first; the method then throws them together in one exception when any is
 * an error, or returns them.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.memorysettings.MemorySettings;

import java.util.ArrayList;
import java.util.Collection;
import org.osgi.service.component.annotations.Component;

/**
 * Registered with service properties tying it to configuration type COMMON-MEMORY and, through the
 * wildcard, to any runtime component id.
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-MEMORY" })
public class CommonMemoryConfigurationValidator implements ConfigurationValidator {
    @Override
    public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent,
            ConfigurationType configurationType, Object newConfiguration) throws ConfigurationValidationException {
        // New memory configurations get no checks here; the result is null, not an empty
        // collection.
        return null;
    }

    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent,
            ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration)
            throws ConfigurationValidationException {
        // The cast expects a MemorySettings; another type throws ClassCastException, and null
        // fails with NullPointerException on the next line.
        MemorySettings newMemorySettings = (MemorySettings) newConfiguration;
        Integer initSize = newMemorySettings.getInitSize();
        Integer maxSize = newMemorySettings.getMaxSize();
        ArrayList<ValidationMessage> messages = new ArrayList<ValidationMessage>();
        if (initSize == null || initSize <= 0) {
            ValidationMessage msg = ValidationMessage.Factory.create(Severity.ERROR,
                    Resources.getMessage("SPMCFGE0173", CommonMemoryConfigurationValidator.class),
                    Resources.getExplanation("SPMCFGE0173", null, CommonMemoryConfigurationValidator.class.getClassLoader()));
            messages.add(msg);
        }
        // The comparison with initSize runs only when it is present, e.g. init 1024 with max 512
        // gives SPMCFGE0181, while a missing init with max 512 yields only SPMCFGE0173.
        if (maxSize == null || maxSize <= 0 || (initSize != null && maxSize < initSize)) {
            ValidationMessage msg = ValidationMessage.Factory.create(Severity.ERROR,
                    Resources.getMessage("SPMCFGE0181", CommonMemoryConfigurationValidator.class),
                    Resources.getExplanation("SPMCFGE0181", null, CommonMemoryConfigurationValidator.class.getClassLoader()));
            messages.add(msg);
        }
        // Extended properties are allowed but flagged with a warning; a null or empty list draws
        // none.
        if (newMemorySettings.getExtendedProperties() != null && newMemorySettings.getExtendedProperties().getProperty() != null && !newMemorySettings.getExtendedProperties().getProperty().isEmpty()) {
            messages.add(ValidationMessage.Factory.create(Severity.WARNING, Resources.getMessage("SPMCFGW0203", CommonMemoryConfigurationValidator.class), Resources.getExplanation("SPMCFGW0203", null, CommonMemoryConfigurationValidator.class.getClassLoader())));
        }
        ConfigurationValidationException configurationValidationException = new ConfigurationValidationException(messages);
        // When an error is present, the thrown exception carries every message, the warning
        // included; otherwise the returned list holds at most that warning and may be empty.
        if (configurationValidationException.hasErrors(Severity.ERROR)) {
            throw configurationValidationException;
        } else {
            return messages;
        }
    }

    @Override
    public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent,
            ConfigurationInstance configurationInstance, Object configuration) throws ConfigurationValidationException {
        // Deletion is not checked here; the result is null.
        return null;
    }

}
