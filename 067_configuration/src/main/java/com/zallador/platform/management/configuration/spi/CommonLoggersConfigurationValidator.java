/*
 * Validates COMMON-LOGGERS configurations. New and deleted configurations always pass with an
 * empty list. An update fails when the configuration is null, or when its logger has a levels
 * element with no level in it. Each failure is thrown as a ConfigurationValidationException
 * holding one ERROR message, with localized text and an explanation looked up by message key.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.commonloggers.Loggers;

import java.util.ArrayList;
import java.util.Collection;
import org.osgi.service.component.annotations.Component;

@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-LOGGERS" })
public class CommonLoggersConfigurationValidator implements ConfigurationValidator {

    @Override
    public Collection<ValidationMessage> validateNewConfiguration(
        RuntimeComponent runtimeComponent, ConfigurationType configurationType, Object newConfiguration)
           throws ConfigurationValidationException {
        return new ArrayList<>();
    }

    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(
        RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object oldConfiguration, 
        Object newConfiguration) throws ConfigurationValidationException {
        Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
        // The runtime class is used to look up the message text, and its class loader to look up
        // the explanation.
        Class<? extends CommonLoggersConfigurationValidator> clazz = getClass();
        
        if(newConfiguration == null) {
            throwValidationException(ValidationMessage.Factory.create(Severity.ERROR, 
                Resources.getMessage("SPMCFGE0021", clazz), 
                Resources.getExplanation("SPMCFGE0021", null, clazz.getClassLoader())));
        } else {
            Loggers loggers = (Loggers) newConfiguration;
            Loggers.Logger logger = loggers.getLogger();
            // For example, a levels element present with a null level fails with SPMCFGE0159,
            // while a missing levels element passes.
            if( logger.getLevels() != null && logger.getLevels().getLevel() == null ) {
                throwValidationException(ValidationMessage.Factory.create(Severity.ERROR, 
                    Resources.getMessage("SPMCFGE0159", clazz), 
                    Resources.getExplanation("SPMCFGE0159", null, clazz.getClassLoader())));
            }
        }
        // Every failure throws, so reaching this line always returns the empty list.
        return errors;
    }

    @Override
    public Collection<ValidationMessage> validateDeleteConfiguration(
        RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object configuration)
           throws ConfigurationValidationException {
        return new ArrayList<>();
    }
    
    // Never returns normally; the declared return type only lets callers use it in an expression.
    private Collection<ValidationMessage> throwValidationException(ValidationMessage message) 
            throws ConfigurationValidationException {
        Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
        errors.add(message);
        throw new ConfigurationValidationException(errors);
    }
    
    // Stores nothing, and no @Reference annotation is declared here, so this validator holds no
    // configuration service.
    public void setConfigurationService (ConfigurationService service) {
        
    }

    public void unsetConfigurationService (ConfigurationService service) {
        
    }
}
