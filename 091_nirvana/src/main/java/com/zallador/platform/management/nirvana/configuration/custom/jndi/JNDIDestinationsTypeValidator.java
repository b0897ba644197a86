package com.zallador.platform.management.nirvana.configuration.custom.jndi;

import org.osgi.service.component.annotations.Component;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks new destinations only; existing and deleted configurations are accepted without checks.
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-JNDI-DEST" })
public class JNDIDestinationsTypeValidator implements ConfigurationValidator {

	private static final Logger _logger = LoggerFactory.getLogger(JNDIDestinationsTypeValidator.class);

	@Override
	public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtime,
			ConfigurationType configurationType, Object jndiDest)
			throws ConfigurationValidationException {
		_logger.debug("JNDIDestinationsTypeValidator.validateNewConfiguration " + runtime.getId());
		
		if(jndiDest == null) {
			throw new IllegalArgumentException("The provided configuration data can not be null.");
		}

		// Fails on the first invalid attribute by exception, so the returned list is always empty.
		validateDestination((JNDIDestinationBean)jndiDest);
		
		return new ArrayList<ValidationMessage>(); // nothing is wrong
	}

	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtime,
			ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration)
			throws ConfigurationValidationException {
		_logger.debug("JNDIDestinationsTypeValidator.validateExistingConfiguration " + runtime.getId());
		
		return new ArrayList<ValidationMessage>(); // nothing is wrong
	}
	
	public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtime,
			ConfigurationInstance configurationInstance, Object oldConfiguration)
			throws ConfigurationValidationException {
		return new ArrayList<ValidationMessage>(); // nothing is wrong
	}	

	/**
	 * Performs validation for all destination attributes.
	 * @param jndiDest
	 * @throws ConfigurationValidationException
	 */
	private void validateDestination(JNDIDestinationBean jndiDest) throws ConfigurationValidationException {
		validateDestinationName(jndiDest.getName());
		validateDestinationType(jndiDest.getType());
		validateStoreName(jndiDest.getStoreName());
		validateAutoCreateDest(jndiDest.getAutoCreateDest());
	}

	
	/**
	 * Performs validation for destination name attribute (checks if it is empty and if its characters are valid).
	 * @param name
	 */
    private void validateDestinationName(String name) throws ConfigurationValidationException {
    	if(name == null || name.trim().length() <= 0 || !validateNameChars(name)) {
    		handleError("NUMSPME0098", "NUMSPME0098");
    	}
	}

    /**
     * Performs validation for destination type attribute (checks if it is empty and if is valid).
     * @param type
     */
	private void validateDestinationType(String type) throws ConfigurationValidationException {
		// handleError always throws, so a null type never reaches the switch, where it would raise
		// NullPointerException.
		if(type == null || type.trim().length() <= 0) {
    		handleError("NUMSPME0099", "NUMSPME0099");    		
    	}

		// The match is case-sensitive: "topic" or "queue" is rejected.
		switch (type) {
			case "Topic":
			case "Queue":
				break;
			default:
	    		handleError("NUMSPME0099", "NUMSPME0099");    		
	    }
	}

	/**
	 * Performs validation for store name attribute (checks if it is empty).
	 * @param storeName
	 */
	private void validateStoreName(String storeName) throws ConfigurationValidationException {
		if(storeName == null || storeName.trim().length() <= 0) {
    		handleError("NUMSPME0100", "NUMSPME0100");
    	}
	}

	/**
	 * Performs validation for autoCreateDest attribute (checks if it is empty and if it is "true" or "false").
	 * @param autoCreateDest
	 */
	private void validateAutoCreateDest(String autoCreateDest) throws ConfigurationValidationException {
		// Only exact lowercase "true" or "false" pass; "TRUE" or " true" fail.
		if(autoCreateDest == null || autoCreateDest.trim().length() <= 0 || (!"true".equals(autoCreateDest) && !"false".equals(autoCreateDest))) {
    		handleError("NUMSPME0101", "NUMSPME0101");
    	}
	}

	private boolean validateNameChars(String name) {
		// The first character must be a word character; later ones may also be '-', '.' or '~'.
		// "/app/q1" becomes "app--q1" and passes, while "::q1" becomes "--q1" and fails.
		Pattern uriPattern = Pattern.compile("^\\w+[\\w\\-\\.\\~\\_]*$");
		//transform the characters for topics and queues in order to match the regex pattern
		name = replaceNamespace(name);
		
		return uriPattern.matcher(name).matches();
	}

	/**
	 * Replaces double colon or slash chars with another one.
	 * Removes the begining slash char if present.
	 * @param orginalName
	 * @return
	 */
	private String replaceNamespace(String orginalName) {
		orginalName = orginalName.replaceAll("::", "--");
		// The leading slash is removed before the remaining slashes become "--"; otherwise "/a"
		// would turn into "--a" and fail the first-character rule.
		orginalName = orginalName.startsWith("/") ? orginalName.substring(1) : orginalName;
		return orginalName.replaceAll("/", "--");
	}

	/**
	 * Places the invalid attribute error and detailed message into the validation
	 * messages array and sends the exception.
	 * @param messageID
	 * @param detailMessage
	 * @throws ConfigurationValidationException
	 */
	private void handleError(String messageID, String detailMessage) throws ConfigurationValidationException {
		// A key missing from this bundle throws MissingResourceException instead of the validation
		// exception.
		ResourceBundle rb = ResourceBundle.getBundle("OSGI-INF/l10n/messages");

		// Both strings are looked up in the same bundle; every caller here passes the same key for
		// both.
		Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
		errors.add(ValidationMessage.Factory.create(
				Severity.ERROR, 
				rb.getString(messageID), 
				rb.getString(detailMessage)));
		
		_logger.debug(messageID);
		throw new ConfigurationValidationException(errors);				
	}

}
