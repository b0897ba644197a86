/*
 * Checks edits to realm configuration properties against the realm's own config entries.
 * validateExistingConfiguration compares new and old Properties key by key. For each changed value
 * it fetches the realm node, maps the configuration instance id back to a group name with
 * findGroupName, looks up the entry by key and has it validate the new value. A failure becomes a
 * ConfigurationValidationException through one of the handleException overloads; new and delete
 * validation throw UnsupportedOperationException.
 */
package com.zallador.platform.management.nirvana.configuration.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import org.osgi.service.component.annotations.Reference;

import com.pcbsys.foundation.collections.SortedObject;
import com.pcbsys.nirvana.nAdminAPI.nAdminIllegalArgumentException;
import com.pcbsys.nirvana.nAdminAPI.nConfigEntry;
import com.pcbsys.nirvana.nAdminAPI.nConfigGroup;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.manager.NirvanaRealmManager;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of {@link ConfigurationValidator} that is responsible for validating the
 * {@link Properties} configuration change
 *
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=COMMON-SYSPROPS" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class RealmPropertiesConfigurationValidator extends NirvanaRealmManager implements
		ConfigurationValidator {

	private static final Logger _logger = LoggerFactory.getLogger(RealmPropertiesConfigurationValidator.class);

	// Length of the COMMON-SYSPROPS- prefix, 15 characters plus the hyphen, that starts each type
	// id the UI binder builds, so the group part begins at this index.
	private static final int GROUP_START_INDEX = 16;

	/*
	 * Extract the group name from the configuration id
	 */
	private String extractGroupName(String id) {
		// Every underscore becomes a space before the prefix is cut, e.g.
		// COMMON-SYSPROPS-Event_Storage gives Event Storage; a group whose real name had
		// underscores or several spaces in a row does not survive this round trip.
		String temp = id.replaceAll("_", " ");
		return temp.substring(GROUP_START_INDEX);
	}

	/*
	 * Finds the realm group whose id, built as the UI binder builds it, matches the given id, else
	 * falls back to extractGroupName
	 */
	private String findGroupName(nRealmNode realm, String id) {
		Enumeration<SortedObject> groups = realm.getConfigGroups();
		while (groups.hasMoreElements()) {
			String name = ((nConfigGroup) groups.nextElement()).getName();
			// Rebuilds each group's id as the binder does, reusing the id's own first 16
			// characters as prefix, and returns the real name on an exact match, so names
			// extractGroupName would decode wrongly are still found; an id shorter than 16
			// characters makes substring throw StringIndexOutOfBoundsException.
			if ((id.substring(0, GROUP_START_INDEX) + name.replaceAll("\\s+", "_")).equals(id)) {
				return name;
			}
		}
		return extractGroupName(id);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ValidationMessage> validateNewConfiguration(
			RuntimeComponent runtimeComponent, ConfigurationType configurationType,
			Object newConfiguration) throws ConfigurationValidationException {
		// Only edits of existing instances are supported by this validator.
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(
			RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance,
			Object oldConfiguration, Object newConfiguration)
			throws ConfigurationValidationException {
		_logger.debug("---> RealmPropertiesConfigurationValidator.validateExistingConfiguration "
				+ runtimeComponent.getId());
		Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
		// For each attribute changed in the configuration type UI evaluate
		Properties newProps = (Properties) newConfiguration;
		Properties oldProps = (Properties) oldConfiguration;
		try {
			// for every attribute
			for (Map.Entry<Object, Object> propEntry : newProps.entrySet()) {
				String key = (String) propEntry.getKey();
				String value = (String) propEntry.getValue();
				// A key absent from the old properties gives a null oldValue, which never equals
				// the new value, so added keys are validated too; unchanged keys never touch the
				// realm.
				String oldValue = oldProps.getProperty(key);

				if (!value.equals(oldValue)) {
					try {
						// The realm node is fetched again for each changed key; when it is null
						// the change goes unchecked and adds no error.
						nRealmNode currentRealm = getInterfaceFactoryService().getRealmNode(
								(RuntimeComponentEx) runtimeComponent);

						if (currentRealm != null) {
							// The group comes from the instance id, not the key, so every key of
							// one instance is checked within the same group.
							String groupName = findGroupName(currentRealm, configurationInstance.getId());
							nConfigGroup configGroup = currentRealm.getConfigGroup(groupName);
							nConfigEntry configEntry = null;
							try {
								configEntry = configGroup.find(key);
								if (configEntry != null) {
									// A bad value is signalled by nAdminIllegalArgumentException,
									// caught below and turned into a NUMSPME0062 validation error.
									configEntry.validateNewValue(value);
								} else {
									_logger.debug(Messages.getMessage("NUMSPME0064"));
									handleException("NUMSPME0064", "NUMSPME0064");
								}
							} catch (nAdminIllegalArgumentException e) {
								_logger.debug(e.getMessage());
								handleException(errors, "NUMSPME0062", e);
							}
						}
					} catch (NirvanaSPMException e) {
						_logger.debug(e.getMessage());
						handleException(errors, "NUMSPME0062", e);
					} catch (IOException e) {
						_logger.debug(e.getMessage());
						handleException(errors, "NUMSPME0062", e);
					}
				}
			}
		} finally {
			_logger.debug("<--- RealmPropertiesConfigurationValidator.validateExistingConfiguration "
					+ runtimeComponent.getId());
		}
		// Every handleException call throws, so this return is reached only when no check failed,
		// and the collection is then empty.
		return errors;
	}

	public Collection<ValidationMessage> validateDeleteConfiguration(
			RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance,
			Object configuration) throws ConfigurationValidationException {
		throw new UnsupportedOperationException();
	}

	// Adds an ERROR message with the localized text for messageID and the exception's toString as
	// detail, then throws the collection, which ends the loop in validateExistingConfiguration.
	private void handleException(Collection<ValidationMessage> errors, String messageID, Exception e)
			throws ConfigurationValidationException {
		ResourceBundle rb = ResourceBundle.getBundle("OSGI-INF/l10n/messages");
		errors.add(ValidationMessage.Factory.create(Severity.ERROR, rb.getString(messageID),
				e.toString()));
		throw new ConfigurationValidationException(errors);
	}

	/**
	 * Throws a validation exception built from the given message and detail keys.
	 *
	 */

	private void handleException(String messageID, String detailMessage)
			throws ConfigurationValidationException {
		// Unlike the overload above, it builds a fresh collection and also resolves the detail as
		// a bundle key, so both keys must exist in the messages bundle or getString throws
		// MissingResourceException.
		ResourceBundle rb = ResourceBundle.getBundle("OSGI-INF/l10n/messages");
		Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
		errors.add(ValidationMessage.Factory.create(Severity.ERROR, rb.getString(messageID),
				rb.getString(detailMessage)));
		throw new ConfigurationValidationException(errors);
	}

}
