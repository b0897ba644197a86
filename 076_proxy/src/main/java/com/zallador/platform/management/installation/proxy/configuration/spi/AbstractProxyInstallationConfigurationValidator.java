package com.zallador.platform.management.installation.proxy.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallation.CommonProxyInstallation;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;

/**
 * Abstract base class for a validator of a configuration of the type
 * {@link CommonProxyInstallation}.
 *
 */
public abstract class AbstractProxyInstallationConfigurationValidator
    implements ConfigurationValidator {

    /** The logger to use. */
    private static final Logger logger =
        LoggerFactory.getSlf4jLogger(AbstractProxyInstallationConfigurationValidator.class);

    /**
     * Validates a configuration of the type {@link CommonProxyInstallation}; implemented by
     * concrete, product specific subclasses.
     *
     * @param commonProxyInstallation the proxy platform manager installation configuration.
     * @return an error message if the configuration is not valid, otherwise <code>null</code>.
     * @throws PlatformManagerException	a problem occurs.
     */
    protected abstract String validateConfiguration(
        CommonProxyInstallation commonProxyInstallation)
        throws PlatformManagerException;

    /**
     * Throws a {@link ConfigurationValidationException exception} with the specified message.
     *
     * @param errorMessage to be contained in the exception.
     * @throws ConfigurationValidationException throw in any case
     */
    private void handleException(String errorMessage)
        throws ConfigurationValidationException {
        // Builds a single ERROR message. The summary is always the fixed text and the detail is
        // the message returned by the subclass.
        ValidationMessage validateMessage =
            ValidationMessage.Factory.create(
                Severity.ERROR,
                "Validation of proxy installation configuration failed.", errorMessage);
        // This overload never returns normally, so the caller needs no code after the call for the
        // invalid case.
        throw new ConfigurationValidationException(Arrays.asList(validateMessage));
    }

    /**
     * Handles the {@link PlatformManagerException}. If such exception occurs then
     * a log with an error message will be created and a
     * {@link ConfigurationValidationException} will be thrown.
     */
    private void handleException(String errorMessage, Exception e)
        throws ConfigurationValidationException {
        // Unlike the overload above, the caller's text becomes the summary and e.toString()
        // becomes the detail, so the exception class name shows up in the message.
        ValidationMessage validateMessage =
            ValidationMessage.Factory.create(Severity.ERROR, errorMessage, e.toString());
        // The stack trace is logged here because only its string form goes into the validation
        // message.
        logger.error(errorMessage, e);
        throw new ConfigurationValidationException(Arrays.asList(validateMessage));
    }

    /**
     * Validates a specific {@link CommonProxyInstallation configuration} instance for a specific
     * configuration type of a specific runtime component.
     *
     * @param newConfiguration the proxy platform manager installation configuration.
     * @return an empty collection if the configuration is valid.
     * @throws ConfigurationValidationException if configuration is not valid
     */
    private Collection<ValidationMessage> validateConfiguration(Object newConfiguration)
        throws ConfigurationValidationException {

        // Anything that is not a CommonProxyInstallation, including null, is not checked and is
        // reported as valid.
        if (newConfiguration instanceof CommonProxyInstallation) {
            try {
                String validationErrorMessage =
                    validateConfiguration((CommonProxyInstallation)newConfiguration);
                if (validationErrorMessage != null) {
                    handleException(validationErrorMessage);
                }
            } catch (ConfigurationValidationException e) {
                // The exception raised by handleException passes out as it is, instead of being
                // rebuilt by the branch below.
                throw e;
            } catch (PlatformManagerException e) {
                // A lookup or processing failure in the subclass is reported as a validation
                // failure, not as a different exception type.
                handleException(e.getMessage(), e);
            }
        }

        // Callers never receive messages in the returned collection. An invalid configuration is
        // reported only by the exception.
        return Collections.emptyList();
    }

    /**
     * Validates a specific {@link CommonProxyInstallation configuration} instance for a specific
     * configuration type of a specific runtime component.
     *
     * @param runtimeInstance
     * 			  the runtime component the configuration refers to.
     * @param configurationType
     * 			  the configuration type to validate the properties for.
     * @param newConfiguration
     * 			  the configuration object to be validated.
     * @return an empty collection if the new configuration is valid.
     * @throws ConfigurationValidationException if configuration is not valid.
     */
    public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeInstance,
        ConfigurationType configurationType, Object newConfiguration)
        throws ConfigurationValidationException {
        // The runtime component and configuration type play no part in the check; only the object
        // decides.
        return validateConfiguration(newConfiguration);
    }

    /**
     * Validates a specific {@link CommonProxyInstallation configuration} instance for a specific
     * configuration type of a specific runtime component.
     *
     * @param runtimeInstance
     * 		  	  the runtime component the configuration refers to.
     * @param configurationInstance
     * 			  the configuration instance which already exists.
     * @param oldConfiguration
     * 			  the old configuration object which has had properties changed.
     * @param newConfiguration
     * 			  the new configuration object to be validated.
     * @return an empty collection if the new configuration is valid.
     * @throws ConfigurationValidationException if configuration is not valid.
     */
    public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeInstance,
        ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration) throws ConfigurationValidationException {
        // Only the new object is validated. The old configuration and the existing instance are
        // not compared.
        return validateConfiguration(newConfiguration);
    }

    /**
     * Validates if a specific {@link CommonProxyInstallation configuration} may be deleted.
     *
     * @param runtimeInstance
     * 		  	  the runtime component the configuration refers to.
     * @param configurationInstance
     * 		  	  the configuration instance which will be deleted.
     * @param configuration
     * 			  the configuration object which will be deleted.
     * @return always an empty collection.
     */
    public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeInstance,
        ConfigurationInstance configurationInstance, Object configuration) {
    	 // Deletion is never blocked by this validator.
    	 return Collections.emptyList();
    }
}
