/*
 * Validates UM-GROUPS configurations for Universal Messaging runtime components. Only new groups
 * are really checked: validateNewConfiguration casts the object to GroupsBean and checks its name
 * in validateGroupCreation, which throws through handleError on a bad name. Updates and deletions
 * always pass with an empty message list.
 */
package com.zallador.platform.management.nirvana.configuration.groups.impl;

import org.osgi.service.component.annotations.Component;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;
import com.zallador.platform.management.nirvana.channelsandqueues.CommonHelperUtils;
import com.zallador.platform.management.nirvana.groups.GroupsBean;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that acts as a {@code ConfigurationValidator} for Nirvana Groups.
 */

@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-GROUPS" })
public class GroupsConfigurationValidator implements ConfigurationValidator {
	private static final Logger _logger = LoggerFactory.getLogger(GroupsConfigurationValidator.class);

	@Override
	public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationType configurationType, Object newConfiguration) throws ConfigurationValidationException {
		_logger.debug("GroupsConfigurationValidator.validateNewConfiguration " + runtimeComponent.getId());
		// A null configuration is rejected before the cast to GroupsBean.
		if (newConfiguration == null) {
			throw new IllegalArgumentException("The provided configuration data can not be null.");
		}

		return validateGroupCreation((GroupsBean) newConfiguration);
	}

	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration)
			throws ConfigurationValidationException {
		_logger.debug("GroupsConfigurationValidator.validateExistingConfiguration " + runtimeComponent.getId());
		// Any change to an existing group is accepted without checks.
		return new ArrayList<>();
	}

	public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationInstance configurationInstance, Object configuration)
			throws ConfigurationValidationException {
		_logger.debug("GroupsConfigurationValidator.validateDeleteConfiguration " + runtimeComponent.getId());
		// Any deletion is accepted without checks.
		return new ArrayList<>();
	}

	/**
	 * Validates the group name for the "ADD GROUP" operation: it must contain only supported characters, must not be
	 * empty or "//" and must not contain '@'.
	 * 
	 * @param group
	 *            the group to be created
	 * @throws ConfigurationValidationException
	 *             if the group name is invalid
	 */
	private Collection<ValidationMessage> validateGroupCreation(GroupsBean group)
			throws ConfigurationValidationException {
		Collection<ValidationMessage> errors = new ArrayList<>();
		String groupName = group.getName();
		// The name is rejected if the helper finds unsupported characters, if it is empty or
		// exactly "//", or if it contains '@'; for example "sales@eu" fails on the '@' test.
		if (!CommonHelperUtils.validateNameChars(groupName) || "".equals(groupName) || "//".equals(groupName) || groupName.contains("@")) {
			_logger.error(Messages.getMessage("NUMSPME0248", new Object[0]));
			// handleError always throws, so this method returns its empty list only for names that
			// pass.
			handleError("NUMSPME0248", "NUMSPME0248");
		}
		return errors;

	}

	// Looks up both texts in the OSGI-INF/l10n/messages bundle, which throws a
	// MissingResourceException if a key is absent, and wraps them in one ERROR message inside the
	// thrown exception.
	private void handleError(String messageID, String detailMessage) throws ConfigurationValidationException {
		ResourceBundle rb = ResourceBundle.getBundle("OSGI-INF/l10n/messages");
		Collection<ValidationMessage> errors = new ArrayList<>();
		errors.add(ValidationMessage.Factory.create(Severity.ERROR, rb.getString(messageID), rb.getString(detailMessage)));
		throw new ConfigurationValidationException(errors);

	}

}
