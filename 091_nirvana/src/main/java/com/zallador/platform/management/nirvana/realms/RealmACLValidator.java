/*
 * Checks realm ACL configuration submitted for Universal Messaging components before it is
 * applied. New and existing configurations go through the same subject check, which throws
 * ConfigurationValidationException carrying a localized error for the first entry with a null or
 * empty subject. Deletes always pass.
 */
package com.zallador.platform.management.nirvana.realms;

import org.osgi.service.component.annotations.Component;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-REALM-ACL" })
public class RealmACLValidator implements ConfigurationValidator {

  private static final Logger _logger = LoggerFactory.getLogger(RealmACLValidator.class);

  @Override
  public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent,
      ConfigurationType configurationType, Object newConfiguration)
      throws ConfigurationValidationException {
    _logger.debug("RealmACLValidator.validateNewConfiguration " + runtimeComponent.getId());

    // Null input raises IllegalArgumentException instead of a validation message; non-null input
    // must be a RealmACLsBean or the cast fails.
    if (newConfiguration == null) {
      throw new IllegalArgumentException("The provided configuration data can not be null.");
    }
    return validateRealmACLAttributes((RealmACLsBean) newConfiguration);
  }

  private Collection<ValidationMessage> validateRealmACLAttributes(RealmACLsBean newConfiguration)
      throws ConfigurationValidationException {
    ArrayList<ValidationMessage> errorMessages = new ArrayList<ValidationMessage>();
    // A null or empty ACL list passes with no messages.
    if (newConfiguration.getRealmACLs() != null && !newConfiguration.getRealmACLs().isEmpty()) {
      for (RealmACLEntryBean entry : newConfiguration.getRealmACLs()) {
        // Only null and empty subjects fail; a whitespace-only subject passes here, and the
        // handler later skips it as blank without creating an entry.
        if (entry.getSubject() == null || entry.getSubject().isEmpty()) {
          _logger.error(Messages.getMessage("NUMSPME0284", new Object[] {}));
          // Throws, so validation stops at the first bad entry and later entries are not examined.
          handleError("NUMSPME0284", "NUMSPME0284");
        }
      }
    }
    // Problems are reported only by exception, so the list returned is empty.
    return errorMessages;

  }

  @Override
  public Collection<ValidationMessage> validateExistingConfiguration(
      RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance,
      Object oldConfiguration, Object newConfiguration) throws ConfigurationValidationException {
    _logger.debug("RealmACLValidator.validateExistingConfiguration " + runtimeComponent.getId());
    if (newConfiguration == null) {
      throw new IllegalArgumentException("The provided configuration data can not be null.");
    }

    return validateRealmACLAttributes((RealmACLsBean) newConfiguration);
  }

  // Deleting the realm ACL configuration is never refused.
  public java.util.Collection<ValidationMessage> validateDeleteConfiguration(
      RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance,
      java.lang.Object configuration) throws ConfigurationValidationException {
    return new ArrayList<ValidationMessage>();
  }

  private void handleError(String messageID, String detailMessage)
      throws ConfigurationValidationException {
    // The bundle is looked up on each error, and the same message id serves as the key for both
    // the summary and the localized detail text.
    ResourceBundle rb = ResourceBundle.getBundle("OSGI-INF/l10n/messages");
    Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();

    // 3rd parameter is localized detail message
    errors.add(ValidationMessage.Factory.create(Severity.ERROR, rb.getString(messageID), rb
        .getString(detailMessage)));
    throw new ConfigurationValidationException(errors);
  }
}
