package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.clustersettings.ClusterSettings;

import java.util.ArrayList;
import java.util.Collection;
import org.osgi.service.component.annotations.Component;

/**
 * A validator for a cluster settings configuration type {@link ClusterSettings}.
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-CLUSTER" })
public class CommonClusterConfigurationValidator implements ConfigurationValidator {

    /**
     * Resource-bundle key reported when the settings object or its server list is null.
     */
    private static final String CLUSTER_MISSING_SERVER_MESSAGE_ID = "SPMCFGE0196";

    /**
     * Validates a <code>ClusterSettings</code>
     * 
     * @param runtimeComponent
     *            New runtime component
     * @param type
     *            New configuration type
     * @param configuration
     *            New configuration
     * @return A collection of validation messages
     * @throws com.zallador.platform.management.common.exceptions.ConfigurationValidationException
     *             When the new configuration failed validation with errors
     */
    @Override
    public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent, ConfigurationType type, Object configuration)
        throws ConfigurationValidationException {

        // A configuration of another type fails this cast with ClassCastException; a null one
        // passes and is reported as a missing server.
        final ClusterSettings clusterSettings = (ClusterSettings) configuration;
        return validateRequiredProperties(clusterSettings);
    }

    /**
     * Validates a <code>ClusterSettings</code>
     * 
     * @param runtimeComponent
     *            New runtime component
     * @param configurationInstance
     *            Existing configuration instance
     * @param originalConfiguration
     *            Former configuration
     * @param newConfiguration
     *            New configuration
     * @return A collection of validation messages
     */
    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance,
        Object originalConfiguration, Object newConfiguration) {
        // no validation needed
        return new ArrayList<ValidationMessage>();
    }

    /**
     * Validates a <code>ClusterSettings </code>
     * 
     * @param runtimeComponent
     *            Runtime component
     * @param configurationInstance
     *            Configuration instance to be deleted
     * @param configuration
     *            Instance configuration
     * @return A collection of validation messages
     */
    @Override
    public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance,
        Object configuration) {
        // no validation needed
        return new ArrayList<ValidationMessage>();
    }

    /**
     * Checks that all required properties in <code>ClusterSettings</code> are set.
     * 
     * @param clusterSettings
     *            The cluster configuration
     * @return A collection of validation messages
     * @throws com.zallador.platform.management.common.exceptions.ConfigurationValidationException
     *             When the <code>ClusterSettings</code> failed validation with errors
     */
    private Collection<ValidationMessage> validateRequiredProperties(ClusterSettings clusterSettings) throws ConfigurationValidationException {

        // Checks append to this list rather than returning early, so any further required-property
        // checks report alongside the server check.
        final Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
        validateRequiredServer(errors, clusterSettings);
        return ValidatorTools.processCachedErrorMessages(errors);
    }

    /**
     * Checks that the servers are set.
     * 
     * @param errors
     *            The list of errors
     * @param clusterSettings
     *            The cluster configuration
     */
    private void validateRequiredServer(final Collection<ValidationMessage> errors, final ClusterSettings clusterSettings) {
        // Only null is rejected; an empty server collection passes this check.
        if (clusterSettings == null || clusterSettings.getServers() == null) {
            errors.add(constructValidationErrorMessage(CLUSTER_MISSING_SERVER_MESSAGE_ID));
        }
    }

    /**
     * Constructs a configuration validation message.
     * 
     * @param messageID
     *            String message ID.
     * 
     * @return A configuration validation message.
     */
    private ValidationMessage constructValidationErrorMessage(final String messageID) {
        return ValidatorTools.constructValidationErrorMessage(getMessage(messageID), messageID);
    }


    /**
     * Retrieves a message by the given message ID from the configuration messages' repository
     * [SPMCFG*.properties]
     * 
     * @param messageId
     *            String message ID to be retrieved
     * @return Localized String message if found in the bundle file, otherwise the message ID
     */
    private String getMessage(final String messageId) {
        // The message is looked up relative to this class, so the ID must exist in the bundle that
        // class resolves to.
        return Resources.getMessage(messageId, CommonClusterConfigurationValidator.class);
    }
}
