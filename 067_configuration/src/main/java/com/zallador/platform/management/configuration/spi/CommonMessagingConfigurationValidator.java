/*
 * Validates MessagingSettings for the COMMON-WMMESSAGING configuration type on create and update,
 * and always accepts deletion with an empty list. Create and update share one path: a structural
 * check that messaging and provider exist, then, only for a provider of type BROKER, checks on the
 * client group and the authentication settings. Each check stops at the first problem by throwing
 * a ConfigurationValidationException that holds exactly one error message, so a configuration with
 * several problems reports only the earliest in check order. A configuration that passes gets an
 * empty list and no warnings.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.messagingsettings.Keystore;
import com.zallador.platform.management.configuration.common.types.messagingsettings.MessagingSettings;

import java.util.ArrayList;
import java.util.Collection;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Validator for CommonMessagingConfiguration type instance.
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-WMMESSAGING" })
public class CommonMessagingConfigurationValidator implements ConfigurationValidator {

    public CommonMessagingConfigurationValidator() {
    }
    
    @Override
    public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent,
            ConfigurationType configurationType, Object newConfiguration) throws ConfigurationValidationException {
        // A value of another type throws ClassCastException here; null passes the cast and is
        // rejected with SPMCFGE0021 by checkNewConfiguration.
        MessagingSettings messagingSettings = (MessagingSettings) newConfiguration;
        return validateMessagingConfiguration(messagingSettings);
    }

    private Collection<ValidationMessage> validateMessagingConfiguration(MessagingSettings messagingSettings)
            throws ConfigurationValidationException {
        // Must run first: it guarantees that messaging and provider are non-null before the next
        // two lines dereference them.
        checkNewConfiguration(messagingSettings);
        MessagingSettings.Messaging msg = messagingSettings.getMessaging();
        MessagingSettings.Messaging.Provider provider = msg.getProvider();
        // The comparison ignores case, so "broker" also matches; a null or any other provider type
        // skips every remaining check and the configuration is accepted.
        if ( "BROKER".equalsIgnoreCase(provider.getType())) {
        	checkClientGroup(provider.getClientGroup());
        	// Client group is checked before authentication, so when both are missing only
        	// SPMCFGE0153 is reported.
        	checkAuth(provider.getAuth(), provider);
        }
        return new ArrayList<ValidationMessage>();
    }

    /**
     * Check newConfiguration whether is valid.
     * 
     * @param newConfiguration
     * @throws ConfigurationValidationException
     */
    private void checkNewConfiguration(MessagingSettings newConfiguration) throws ConfigurationValidationException {
    	// The short-circuit order keeps each getter from being called on null; a missing
    	// configuration, messaging element or provider all give the same SPMCFGE0021 error.
    	if ((newConfiguration == null) || newConfiguration.getMessaging() == null
    			|| newConfiguration.getMessaging().getProvider() == null) {
    		Class<? extends CommonMessagingConfigurationValidator> clazz = this.getClass();
    		throwValidationException(ValidationMessage.Factory.create(Severity.ERROR,
    				Resources.getMessage("SPMCFGE0021", clazz),
    				Resources.getExplanation("SPMCFGE0021", null, clazz.getClassLoader())));
    	}
    }

    private void checkClientGroup(String clientGroup) throws ConfigurationValidationException { 
    	// An empty string counts as missing, but a blank one such as a single space passes.
    	if ( null==clientGroup || clientGroup.isEmpty() ) {
         	// The client group is mandatory for broker type.
            Class<? extends CommonMessagingConfigurationValidator> clazz = this.getClass();
        	throwValidationException(
                    ValidationMessage.Factory.create(
                                    Severity.ERROR, 
                                    Resources.getMessage("SPMCFGE0153", clazz),
                                    Resources.getExplanation("SPMCFGE0153", null, clazz.getClassLoader())));
    	}
    }    

    // Takes the provider as well because the encryption setting lives on the provider, not on the
    // auth element.
    private void checkAuth(MessagingSettings.Messaging.Provider.Auth auth, MessagingSettings.Messaging.Provider provider) throws ConfigurationValidationException {
    	if ( null==auth ) {
        	// The authentication is mandatory for broker type connections.
            Class<? extends CommonMessagingConfigurationValidator> clazz = this.getClass();
        	throwValidationException(
                    ValidationMessage.Factory.create(
                                    Severity.ERROR, 
                                    Resources.getMessage("SPMCFGE0154", clazz),
                                    Resources.getExplanation("SPMCFGE0154", null, clazz.getClassLoader())));
    	} else {
    		// Each of the four checks below looks at authType and does nothing for types it does
    		// not cover, so a null or unrecognised type passes all of them.
    		String authType = auth.getType(); 

    		String user = auth.getUser();
    		// Order decides what is reported: for BASIC with both user and password empty only
    		// SPMCFGE0155 is raised, and for SSL with neither keystore nor encryption only
    		// SPMCFGE0157.
    		checkAuthUser(authType, user);

    		String pwd = auth.getPassword();
    		checkAuthPwd(authType, pwd);

    		Keystore keystore = auth.getKeystoreDefinition();
    		checkAuthKeystore(authType, keystore);

    		MessagingSettings.Messaging.Provider.Encryption enc = provider.getEncryption();
    		checkAuthEncryption(authType, enc);
    	}
    }
    
    private void checkAuthUser(String authType, String user) throws ConfigurationValidationException {
    	// User name only matters in BASIC auth type.
    	if ( "BASIC".equalsIgnoreCase(authType) ) {
    		// Applies only when authType is BASIC in any letter case; a null or empty user then
    		// fails with SPMCFGE0155.
    		if ( null==user || user.isEmpty() ) {
                Class<? extends CommonMessagingConfigurationValidator> clazz = this.getClass();
            	throwValidationException(
                        ValidationMessage.Factory.create(
                                        Severity.ERROR, 
                                        Resources.getMessage("SPMCFGE0155", clazz),
                                        Resources.getExplanation("SPMCFGE0155", null, clazz.getClassLoader())));
    		}
    	}
    }            

    private void checkAuthPwd(String authType, String pwd) throws ConfigurationValidationException {
    	// Password only matters in BASIC auth type.
    	if ( "BASIC".equalsIgnoreCase(authType) ) {
    		// As with the user, a password of spaces is accepted; only null or empty fails.
    		if ( null==pwd ||  pwd.isEmpty() ) {
                Class<? extends CommonMessagingConfigurationValidator> clazz = this.getClass();
            	throwValidationException(
                        ValidationMessage.Factory.create(
                                        Severity.ERROR, 
                                        Resources.getMessage("SPMCFGE0156", clazz),
                                        Resources.getExplanation("SPMCFGE0156", null, clazz.getClassLoader())));
    		}
    	}    	
    }

    private void checkAuthKeystore(String authType, Keystore keystore) throws ConfigurationValidationException {
    	// Keystore only matters in SSL auth type.
    	if ( "SSL".equalsIgnoreCase(authType) ) {
    		// Only the keystore's presence is checked; its contents are not examined here.
    		if ( null==keystore ) {
                Class<? extends CommonMessagingConfigurationValidator> clazz = this.getClass();
            	throwValidationException(
                        ValidationMessage.Factory.create(
                                        Severity.ERROR, 
                                        Resources.getMessage("SPMCFGE0157", clazz),
                                        Resources.getExplanation("SPMCFGE0157", null, clazz.getClassLoader())));
    		}
    	}    	
    }

    private void checkAuthEncryption(String authType, MessagingSettings.Messaging.Provider.Encryption enc) throws ConfigurationValidationException {
    	// Encryption only matters in SSL auth type.
    	if ( "SSL".equalsIgnoreCase(authType) ) {
    		// Encryption must exist for SSL authentication; because this check runs last, it is
    		// reported only when the keystore is present.
    		if ( null==enc ) {
                Class<? extends CommonMessagingConfigurationValidator> clazz = this.getClass();
            	throwValidationException(
                        ValidationMessage.Factory.create(
                                        Severity.ERROR, 
                                        Resources.getMessage("SPMCFGE0158", clazz),
                                        Resources.getExplanation("SPMCFGE0158", null, clazz.getClassLoader())));
    		}
    	}    	
    }
    
    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent,
            ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration)
            throws ConfigurationValidationException {
        // The old configuration is ignored, so an update is validated exactly like a new
        // configuration.
        return validateMessagingConfiguration((MessagingSettings) newConfiguration);
    }

    @Override
    public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent,
            ConfigurationInstance configurationInstance, Object configuration) {
        // Deletion of a messaging configuration is never refused.
        return new ArrayList<ValidationMessage>();
    }
    
    /**
     * Throw ConfigurationValidationException with specific validation message
     * 
     */
    private Collection<ValidationMessage> throwValidationException(ValidationMessage message)
            throws ConfigurationValidationException {
        // Always throws; every check relies on this to stop validation at the first problem, and
        // no caller uses the declared return value.
        Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
        errors.add(message);
        throw new ConfigurationValidationException(errors);
    }
    
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
    public void setConfigurationService(ConfigurationService service) {
    }

    public void unsetConfigurationService(ConfigurationService service) {
    }

}
