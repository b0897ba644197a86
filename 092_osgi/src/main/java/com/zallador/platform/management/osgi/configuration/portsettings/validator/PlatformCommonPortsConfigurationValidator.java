/*
 * Validates the ports of a new COMMON-PORTS configuration for OSGI-* runtime components by alias
 * alone: each port must have an alias that AliasValidator accepts. The first failing port stops
 * validation by throwing a ConfigurationValidationException holding one ERROR message; if none
 * fails, an empty collection is returned. Deleting or changing an existing configuration yields no
 * messages.
 */
package com.zallador.platform.management.osgi.configuration.portsettings.validator;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;
import com.zallador.platform.management.util.validators.AliasValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.osgi.service.component.annotations.Component;

/**
 * Validates the aliases of ports.
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=OSGI-*", "configurationTypeId=COMMON-PORTS", "category=PROCESS" })
public class PlatformCommonPortsConfigurationValidator implements ConfigurationValidator {
  // Resource key of the message for a port with no alias.
  private static final String EMPTY_ALIAS_ERROR_MESSAGE_ID = "SPMOGIE0090";

  // Resource key of the message for an alias that AliasValidator rejects.
  private static final String INVALID_URL_ALIAS_ERROR_MESSAGE_ID = "SPMOGIE0091";



  public Collection<ValidationMessage> validateNewConfiguration(final RuntimeComponent runtimeComponent, final ConfigurationType configurationType,
      final Object newConfiguration) throws ConfigurationValidationException {
    final Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
    // Assumes the new configuration is a PortSettings; any other object makes this cast throw
    // ClassCastException.
    final PortSettings portSettings = (PortSettings) newConfiguration;
    final List<Port> ports = portSettings.getPort();
    for (final Port port : ports) {
      final String portAlias = port.getAlias();
      // Because throwValidationException always throws, a null alias never reaches AliasValidator.
      if (portAlias == null) {
        throwValidationException(EMPTY_ALIAS_ERROR_MESSAGE_ID);
      }
      if (!AliasValidator.isValid(portAlias)) {
        throwValidationException(INVALID_URL_ALIAS_ERROR_MESSAGE_ID);
      }
    }
    return errors;
  }

  // Both the message and its details are resolved from the one id against this class's resources,
  // and the exception carries that single ERROR message.
  private void throwValidationException(final String messageId) throws ConfigurationValidationException {
    final Collection<ValidationMessage> validationErrors = new ArrayList<ValidationMessage>();
    final String validationErrorMessage = Resources.getMessage(messageId, this.getClass());
    final String validationErrorMessageDetails = Resources.getMessage(messageId, this.getClass());
    validationErrors.add(ValidationMessage.Factory.create(Severity.ERROR, validationErrorMessage, validationErrorMessageDetails));
    throw new ConfigurationValidationException(validationErrors);
  }

  // Deletion is always accepted: a new empty list is returned.
  public Collection<ValidationMessage> validateDeleteConfiguration(final RuntimeComponent runtimeComponent, final ConfigurationInstance configurationInstance,
      final Object configuration) {
    return new ArrayList<ValidationMessage>();
  }

  // Edits to an existing configuration are not checked here; a new empty list is returned.
  public Collection<ValidationMessage> validateExistingConfiguration(final RuntimeComponent runtimeComponent, final ConfigurationInstance configurationInstance,
      final Object oldConfiguration, final Object newConfiguration) {
    return new ArrayList<ValidationMessage>();
  }

}
