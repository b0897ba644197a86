/*
 * Checks connection factory data before it is created or updated, registered as the OSGi
 * ConfigurationValidator for UM-JNDI-CF on Universal-Messaging components. Both paths cast the
 * data to JNDIConnectionFactoryBean and run the name, type, URL and durable-type checks in that
 * order. The first failing check throws a ConfigurationValidationException holding one localized
 * error, so any list that is returned is empty. Deletion is always accepted, and the
 * instance-ID-to-name rule repeats the type manager's.
 */
package com.zallador.platform.management.nirvana.configuration.custom.jndi;

import org.osgi.service.component.annotations.Component;

import com.pcbsys.nirvana.client.nDurableAttributes;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-JNDI-CF" })
public class JNDIConnectionFactoryTypeValidator implements ConfigurationValidator
{

	private static final Logger _logger = LoggerFactory.getLogger(JNDIConnectionFactoryTypeValidator.class);
	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration)
			throws ConfigurationValidationException {
		_logger.debug("JNDIConnectionFactoryTypeValidator.validateExistingConfiguration " + runtimeComponent.getId());
		if (newConfiguration == null) {
			throw new IllegalArgumentException("The provided configuration data can not be null.");
		}
		// Passing the existing name turns the name check into a test that the name is unchanged.
		String oldCFName = getNameFromConfigID(configurationInstance.getId());
		validateConnectionFactory((JNDIConnectionFactoryBean)newConfiguration, oldCFName, false);
		return new ArrayList<ValidationMessage>();
   }
   
   @Override
    public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationType configurationType, Object newConfiguration) throws ConfigurationValidationException {
	
	   _logger.debug("JNDIConnectionFactoryTypeValidator.validateNewConfiguration " + runtimeComponent.getId());
	    if (newConfiguration == null) {
		   throw new IllegalArgumentException("The provided configuration data can not be null.");
	    }
	   // A null old name selects the create rules: a non-blank, URI-friendly name and an optional
	   // durable type.
	   validateConnectionFactory((JNDIConnectionFactoryBean)newConfiguration, null, true);
	   return new ArrayList<ValidationMessage>();
	}
    
    @Override
	public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationInstance configurationInstance, Object configuration) throws ConfigurationValidationException {
			return new ArrayList<ValidationMessage>();
	}
    
    private void validateConnectionFactory(JNDIConnectionFactoryBean cfBean,  String oldCFName, boolean isCreate) throws ConfigurationValidationException {
		// Order matters here. The type check throws on a null or unknown type before the
		// durable-type switch runs, and that switch would otherwise throw NullPointerException on
		// a null type.
		validateConnectionFactoryName(cfBean.getName(), oldCFName);
		validateConnectionFactoryType(cfBean.getUrl(), cfBean.getType());
		validateConnectionFactoryURL(cfBean.getUrl());
		validateConnectionFactorySD(cfBean.getUrl(), cfBean.getType(), cfBean.getDurableType(), isCreate);
	}
	
	private void validateConnectionFactoryName(String name,  String oldCFName) throws ConfigurationValidationException {
		// On update only equality with the existing name is checked, so the character pattern is
		// not applied again. On create, a blank name or one that fails the pattern raises
		// NUMSPME0092.
		if(oldCFName != null) {
			if(!oldCFName.equals(name)) {
				handleError("NUMSPME0093", "NUMSPME0093");
			}
		} else if(name == null || name.trim().length() <= 0 || !validateNameChars(name)) {
			handleError("NUMSPME0092", "NUMSPME0092");
		}
	}
	
	private boolean validateNameChars(String name) {
		// The pattern needs a word character first, then word characters, hyphens, dots or tildes.
		// So orders.cf-1 passes, while -orders and "my cf" fail.
		Pattern uriPattern = Pattern.compile(JNDIConstants.URI_FRIENDLY_PATTERN);
 	    Matcher uriMatcher = uriPattern.matcher(name);
 	    return uriMatcher.matches();
	}
	
	private void validateConnectionFactoryType(String url,  String type) throws ConfigurationValidationException {
		// handleError always throws, so a blank type never reaches the switch.
		if(type == null || type.trim().length() <= 0) {
			handleError("NUMSPME0095",  "NUMSPME0095");
		}
		
		// Accepts exactly the four factory type constants, compared case-sensitively, and any
		// other value raises NUMSPME0095.
		switch (type) {
			case JNDIConstants.JNDI_CF: 
			case JNDIConstants.JNDI_TOPIC_CF: 
				break;
			case JNDIConstants.JNDI_QUEUE_CF: 
				break;
			case JNDIConstants.JNDI_XA_CF: 
				break;
			default: 
				handleError("NUMSPME0095",  "NUMSPME0095");
		}
	}
			
	private void validateConnectionFactoryURL(String url) throws ConfigurationValidationException {
		// Besides being non-blank, the URL must pass JNDIUtil.isRNameURLValid, or NUMSPME0096 is
		// raised.
		if(url == null || url.trim().length() <= 0 || !JNDIUtil.isRNameURLValid(url)) {
			handleError("NUMSPME0096", "NUMSPME0096");
		}
	}
	
	private void validateConnectionFactorySD(String url,  String type, String durableType, boolean isCreate) throws ConfigurationValidationException {
		// Only plain and topic connection factories carry a durable type, and queue and XA types
		// pass unchecked. On create a blank value is allowed. Any value that is given on create,
		// and every value on update, must name an nDurableType constant, otherwise NUMSPME0097 is
		// raised.
		switch (type) {
			case JNDIConstants.JNDI_CF:
			case JNDIConstants.JNDI_TOPIC_CF: 
				if(isCreate && (durableType == null || durableType.trim().length() <= 0)) {
					break;
				} else if(durableType == null || durableType.trim().length() <= 0 || !isValidDurableType(durableType)) {
					handleError("NUMSPME0097", "NUMSPME0097");
				}
				break;
		}
	}
	
	private String getNameFromConfigID(String configID) {
		  // Strips the prefix the same way as the type manager, so UM-JNDI-CF-orders gives orders.
		  return configID.substring(getConfigurationTypeId().length()+1, configID.length());
	}
	
	protected String getConfigurationTypeId() {
		return JNDIConstants.JNDI_CF_CONFIG_TYPE_ID;
	}	

	private void handleError(String messageID, String detailMessage) throws ConfigurationValidationException {
		// Both texts are looked up in the OSGI-INF/l10n/messages bundle, and the callers here pass
		// the same key for summary and detail. A missing key makes getString throw
		// MissingResourceException.
		ResourceBundle rb = ResourceBundle.getBundle("OSGI-INF/l10n/messages");
		Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
		errors.add(ValidationMessage.Factory.create(Severity.ERROR, rb.getString(messageID), rb.getString(detailMessage)));
		_logger.debug(messageID);
		throw new ConfigurationValidationException(errors);
	}
	
	private boolean isValidDurableType(String durableType) {
		boolean found = false;
		EnumSet<nDurableAttributes.nDurableType> durableSet = EnumSet.allOf(nDurableAttributes.nDurableType.class);
		if(durableType != null && !durableType.isEmpty()) {
			for(nDurableAttributes.nDurableType durable : durableSet) {
				// Matching is exact on each constant's toString, so the letter case must agree.
				if(durable.toString().equals(durableType)) {				
					found = true;
					break;
				}  
			}
		}
		return found;
	}
	
}
