package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.variables.Variable;
import com.zallador.platform.management.configuration.common.types.variables.VariableSettings;

import java.util.ArrayList;
import java.util.Collection;
import org.osgi.service.component.annotations.Component;

/**
 * Configuration validator for configuration type variables settings.
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-VARS" })
public class CommonVarsConfigurationValidator implements ConfigurationValidator {
    /**
     * {@inheritDoc}
     * <p>
     * This method is implemented to do nothing.
     */
    @Override
    public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent,
        ConfigurationType configurationType, Object newConfiguration) {
        // Returns null rather than an empty collection, so callers must handle null.
        return null;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Performs the necessary top-level validations on the specified configuration object such as checking that the
     * new configuration refers to the same variable key as the old one.
     * </p>
     * <p>
     * In the case of validation errors occurred a {@link ConfigurationValidationException} is thrown.
     * </p>
     *
     * @throws ConfigurationValidationException
     *             if the new configuration is null or its variable does not match the old one
     */
    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent,
        ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration)
        throws ConfigurationValidationException {

        // This list is never filled. Every failure is thrown, so a normal return always yields an
        // empty collection.
        Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
        Class<? extends CommonVarsConfigurationValidator> clazz = this.getClass();

        if (newConfiguration == null) {
            // A null new configuration is rejected before any cast takes place.
            throwValidationException(ValidationMessage.Factory.create(Severity.ERROR,
                Resources.getMessage("SPMCFGE0021", clazz), Resources.getExplanation("SPMCFGE0021", null,
                    clazz.getClassLoader())));
        } else {
            // If we are here, the new configuration is not null and we should be able to get its variable
            VariableSettings newSettings = (VariableSettings) newConfiguration;
            // The old configuration is cast and dereferenced without a null check, so it must be a
            // non-null VariableSettings.
            VariableSettings oldSettings = (VariableSettings) oldConfiguration;

            Variable varNew = newSettings.getVariable();
            Variable varOld = oldSettings.getVariable();

            // varOld is supposed to be non-null
            if ((varNew == null) || (varOld == null) || (!varNew.getKey().equals(varOld.getKey()))) {
                // An update must keep the variable key unchanged. A missing variable on either
                // side is rejected with the same message.
                throwValidationException(ValidationMessage.Factory.create(Severity.ERROR,
                    Resources.getMessage("SPMCFGE0160", clazz), Resources.getExplanation("SPMCFGE0160", null,
                        clazz.getClassLoader())));
            }
        }

        return errors;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method is implemented to do nothing.
     */
    @Override
    public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent,
        ConfigurationInstance configurationInstance, Object configuration) {
        // Returns null, so deletion is never blocked by this validator.
        return null;
    }

    /**
     * Always throws, so the declared return value is never produced.
     */
    private Collection<ValidationMessage> throwValidationException(ValidationMessage message)
        throws ConfigurationValidationException {
        Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
        errors.add(message);
        throw new ConfigurationValidationException(errors);
    }
}
