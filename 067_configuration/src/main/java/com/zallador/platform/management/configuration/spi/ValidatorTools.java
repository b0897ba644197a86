package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;

import java.util.Arrays;
import java.util.Collection;

/**
 * This class contains often required helper functions for validators
 * 
 */
public final class ValidatorTools {

	/**
	 * Utility class, not to be instantiated.
	 */
	private ValidatorTools() {
	}
	
	/**
	 * Tests if the existing configuration instance is the excluded one.
	 * 
	 * @param excludedConfigurationInstance
	 *             component to ignore
	 * @param existingConfigurationInstance
	 *             component that needs to be compared
	 * @return true if both share the same id and runtime component id, else false
	 */
	public static boolean isExcludedConfigurationInstance(ConfigurationInstance excludedConfigurationInstance,
			ConfigurationInstance existingConfigurationInstance) {

		// A null exclusion excludes nothing. The existing instance and its id must be non-null.
		if (excludedConfigurationInstance != null) {
			if (existingConfigurationInstance.getId().equals(excludedConfigurationInstance.getId()) &&
					existingConfigurationInstance.getRuntimeComponentId()
							.equals(excludedConfigurationInstance.getRuntimeComponentId())) {
				// excluded configuration & configurationToBeChecked entities share same ids
				return true;
			}
		}

		return false;

	}

	/**
	 * Processes a list of the ValidationMessage and if any ValidationMessage exist which have Severity.ERROR throws
	 * ConfigurationValidationException.
	 * 
	 * @param errors
	 *                 Collection of ValidationMessage.
	 * @return Collection of ValidationMessage
	 * @throws ConfigurationValidationException
	 *                 if validationMessage has Severity.Error
	 */
	public static Collection<ValidationMessage> processCachedErrorMessages(Collection<ValidationMessage> errors)
			throws ConfigurationValidationException {

		// The first ERROR throws the whole collection, so warnings travel with it. A null or
		// error-free collection is returned unchanged.
		if (errors != null && !errors.isEmpty()) {

			for (ValidationMessage validationMessage : errors) {
				if (validationMessage.getSeverity() == Severity.ERROR) {
					throw new ConfigurationValidationException(errors);
				}
			}
		}

		return errors;
	}

	/**
	 * Checks if the given String value is null or empty.
	 * 
	 * @param testValue
	 *                  String value represents the value for check.
	 * @return true if the value is null or empty.
	 */

	public static boolean isNullOrEmpty(String testValue) {
		return testValue == null || testValue.isEmpty();
	}

	/**
	 * Constructs a collection with one ValidationMessage with severity error, message and detailed message.
	 * 
	 * @param message
	 *                      The error message.
	 * @param detailMessage
	 *                      Detailed error message.
	 * @return Collection of ValidationMessage.
	 */

	public static Collection<ValidationMessage> constructValidationErrorMessageCollection(String message,
			String detailMessage) {
		ValidationMessage validationMessage = constructValidationErrorMessage(message, detailMessage);
		// Arrays.asList gives a fixed-size list, so adding to it throws
		// UnsupportedOperationException.
		return Arrays.asList(validationMessage);
	}

	/**
	 * Constructs a ValidationMessage with severity error, message and detailed error message.
	 * 
	 * @param message
	 *                      the error message
	 * @param detailMessage
	 *                      the detailed error message
	 * @return a ValidationMessage with severity error
	 */
	public static ValidationMessage constructValidationErrorMessage(String message, String detailMessage) {
		return ValidationMessage.Factory.create(Severity.ERROR, message, detailMessage);
	}
	
}
