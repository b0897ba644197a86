/*
 * Wraps one configuration change. execute runs the subclass's doAction, and for four exception
 * types it first adds a localized warning to the owning command and then rethrows the same
 * exception, so the caller still sees the failure. Subclasses supply doAction and the three
 * message keys. They must also set the command field before execute runs, because every handler
 * dereferences it for addWarning and for the message lookup class.
 */
package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceDTO;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.InvalidRuntimeComponentException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.l10n.Resources;

import java.io.IOException;
import java.util.Collection;

public abstract class ConfigurationAction {
	/**
	 * The command that receives the warnings; its class is also passed to Resources for message
	 * lookups.
	 */
	protected BaseTemplateCommand command;

	/**
	 * Other exceptions, including an IOException, pass through without any warning being recorded.
	 */
	public ConfigurationStatus execute(SecureConfigurationService configurationService, ConfigurationInstance configurationInstance, Object configuration, String sharedSecret)
			throws IOException, PlatformManagerException {
		try {
			return doAction(configurationService, configurationInstance, configuration, sharedSecret);
		} catch (InvalidRuntimeComponentException e) {
			handleInvalidRuntimeException(getInvalidRuntimeComponentMessageKey(), configurationInstance);
			throw e;
		} catch (IllegalArgumentException e) {
			handleIllegalArgumentException(getIllegalArgumentMessageKey(), configurationInstance, e);
			throw e;
		} catch (UnsupportedOperationException e ) {
			handleUnsupportedOperationException(getUnsupportedOperationMessageKey(), configurationInstance);
			throw e;
		} catch (ConfigurationValidationException e) {
			handleConfigurationValidationException(e);
			throw e;
		}
	}
	
	/**
	 * Takes the configuration payload from the instance itself. The instance must be a
	 * ConfigurationInstanceDTO, or the cast throws ClassCastException.
	 */
	public ConfigurationStatus apply (SecureConfigurationService configurationService, ConfigurationInstance configurationInstance, String sharedSecret)
			throws IOException, PlatformManagerException {
		return execute(configurationService, configurationInstance, 
				((ConfigurationInstanceDTO)configurationInstance).getData(), sharedSecret);
	}

	protected abstract ConfigurationStatus doAction(SecureConfigurationService configurationService, ConfigurationInstance configurationInstance, Object configuration, String sharedSecret)
			throws IOException, PlatformManagerException;
	
	/**
	 * The message is filled with the configuration type id only.
	 */
	protected void handleUnsupportedOperationException(String messageKey, ConfigurationInstance configurationInstance) {
		String warning = Resources.getMessage(messageKey, new Object[] { 
						configurationInstance.getConfigurationTypeId() } , command.getClass());
		command.addWarning(warning);
	}
	
	/**
	 * The message is filled with the configuration instance id and the runtime component id, in
	 * that order.
	 */
	protected void handleInvalidRuntimeException(String messageKey, ConfigurationInstance configurationInstance) {
		String warning = Resources.getMessage(messageKey, new Object[] {configurationInstance.getId(),
				configurationInstance.getRuntimeComponentId()}, command.getClass());
		command.addWarning(warning);
	}
	
	/**
	 * The message is filled with the instance id, the runtime component id and the exception's
	 * localized message.
	 */
	protected void handleIllegalArgumentException(String messageKey, ConfigurationInstance configurationInstance,
			IllegalArgumentException e) {
		String warning = Resources.getMessage(messageKey, 
				new Object[] { configurationInstance.getId(), 
						configurationInstance.getRuntimeComponentId(), 
						e.getLocalizedMessage() }, command.getClass());
		command.addWarning(warning);
	}
	
	/**
	 * Builds one warning from all validation errors. For example, message "Invalid" with a single
	 * error of severity ERROR and text "x" gives "Invalid: ERROR:x; ". With no errors the result
	 * is "Invalid: ".
	 */
	private void handleConfigurationValidationException(ConfigurationValidationException e) {
		Collection<ValidationMessage> errors = e.getErrors();
		StringBuilder sb = new StringBuilder();
		for (ValidationMessage validationMessage : errors) {
			String logValidationMessage = String.format("%s:%s",validationMessage.getSeverity(), validationMessage.getMessage());
			sb.append(logValidationMessage);
			sb.append(';');
			sb.append(' ');
		}
		command.addWarning(String.format("%s: %s", e.getMessage(), sb.toString()));
	}
	
	/**
	 * Each key is looked up through Resources by the matching handler above.
	 */
	protected abstract String getIllegalArgumentMessageKey();

	protected abstract String getUnsupportedOperationMessageKey();
	
	protected abstract String getInvalidRuntimeComponentMessageKey();
	
}
