/*
 * Validates COMMON-LDAP settings for any runtime component by checking required fields and the URI
 * scheme, then proving the settings work with a live login. For each test it writes temporary JAAS
 * realm factory configurations through ConfigurationAdmin under a realm name made from the current
 * time. It then waits through a ServiceTracker for the LoginRealm service registered under that
 * name, logs in with test or technical-user credentials and reports the groups found. The
 * ConfigurationService and ConfigurationAdmin are dynamic references held in AtomicReferences.
 * activate must run before any test, because its BundleContext builds the tracker filter.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.jaas.LoginRealm;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.InvalidConfigurationInstanceException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.common.types.ldapsettings.LDAPSettings;
import com.zallador.platform.management.configuration.common.types.ldapsettings.Property;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.jaxb.PropertiesToJAXBTools;
import com.zallador.security.jaas.login.SagCallbackHandler;
import com.zallador.security.jaas.login.SagCredentials;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * <p>
 * Validate common LDAP configuration settings.
 * </p>
 */
@Component(service = { ConfigurationValidator.class, SecureConfigurationValidator.class }, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-LDAP" })
public class CommonLDAPConfigurationValidator extends BaseLDAPTools implements SecureConfigurationValidator {

	private static final Logger logger = LoggerFactory.getSlf4jLogger(CommonLDAPConfigurationValidator.class);

	private static final String LDAP_PROTOCOL = "ldap";
	private static final String LDAPS_PROTOCOL = "ldaps";
	// Prefix of the temporary realm name; testConfiguration appends System.currentTimeMillis(),
	// giving for example "ldapValidationRealm12345".
	private static final String REALM_TEST_NAME = "ldapValidationRealm";
	// When this extended property and EXTENDED_PROP_PASSWORD both hold non-empty values, they are
	// used as login credentials instead of the technical user from the settings.
	private static final String EXTENDED_PROP_USERNAME = "testLdapUsername";
	private static final String EXTENDED_PROP_PASSWORD = "testLdapPassword";
	// Upper bound on how long the default LoginRealmProvider waits for the temporary realm service
	// before yielding null.
	private static final long WAIT_FOR_SERVICE_MILLIS = 5000;

	// When this system property is "true", ignoring case, both validate methods return a single
	// warning without checking anything.
	protected static final String SYSPROP_SKIP_VALIDATION_KEY = "com.zallador.platform.management.configuration.spi.CommonLDAPConfigurationValidator.skipValidation";

    // Held in an AtomicReference so the dynamic unbind can clear it with compareAndSet only if it
    // still holds the instance being unbound.
    private AtomicReference<ConfigurationService> configurationService = new AtomicReference<>();
	private AtomicReference<ConfigurationAdmin> adminService = new AtomicReference<>();
	private BundleContext bundleContext;

	// Optional override of how the LoginRealm is obtained; while null, getLoginRealmProvider
	// supplies a provider that waits on the tracker.
	private LoginRealmProvider loginRealmProvider;

	/**
	 * activate validator.
	 * 
	 * @param context the context of the bundle using this class
	 */
	@Activate
	public void activate(BundleContext context) {
		// Needed later by testConfiguration to build the realm filter and the ServiceTracker.
		this.bundleContext = context;
	}

	@Override
	public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent, ConfigurationType configurationType, Object newConfiguration)
			throws ConfigurationValidationException {

		// Null security context: any "@secure.cred" value is copied into "cred" without
		// decryption.
		return validateNewConfiguration(runtimeComponent, configurationType, newConfiguration, null);
	}

	// Returns true only when looking up the instance "COMMON-LDAP-" plus the alias succeeds; alias
	// "corp" looks up "COMMON-LDAP-corp". A not-found exception and any other lookup error both
	// yield false.
	private boolean validateExists(LDAPSettings ldapSettings, RuntimeComponent runtimeComponent) {

		try {
			configurationService.get().getConfigurationInstance(runtimeComponent.getId(), "COMMON-LDAP-" + ldapSettings.getAlias());

		} catch (InvalidConfigurationInstanceException e) {
			logger.debug("Error during validation of LDAP configuration.", e);
			return false;
		} catch (IOException | PlatformManagerException e) {
			logger.error("Cannot check for already existing LDAP configuration due to.", e);
			return false;
		}

		return true;
	}

	// Checks alias, URL and user root DN in that order, then the URI scheme; the first failure
	// throws an exception holding one ERROR message. Only settings that pass all checks reach the
	// live login test, which may retry once.
	private ValidationMessage validateNewLdapSettings(LDAPSettings ldapSettings, ConfigurationSecurityContext securityContext) throws ConfigurationValidationException {

		String alias = ldapSettings.getAlias();
		if (null == alias || alias.isEmpty())
			throw new ConfigurationValidationException(Collections.singletonList(ValidationMessage.Factory.create(Severity.ERROR, "Alias cannot be empty.", "Please provide alias.")));

		String urlString = ldapSettings.getURL();

		if (null == urlString || urlString.isEmpty()) {
			throw new ConfigurationValidationException(
					Collections.singletonList(ValidationMessage.Factory.create(Severity.ERROR, "LDAP URI cannot be empty.", "Please provide LDAP connection URI.")));
		}

		String userRootDN = ldapSettings.getUserRootDn();

		if (null == userRootDN || userRootDN.isEmpty()) {
			throw new ConfigurationValidationException(
					Collections.singletonList(ValidationMessage.Factory.create(Severity.ERROR, "User root DN is required.", "Provide valid user root DN.")));
		}

		try {
			URI uri = new URI(urlString);
			String protocol = uri.getScheme();
			if (!(LDAP_PROTOCOL.equals(protocol) || LDAPS_PROTOCOL.equals(protocol))) {
				throwInvalidUri(urlString);
			}
		} catch (URISyntaxException e) {
			// throwInvalidUri always throws, so this path ends the method just as the scheme check
			// does.
			throwInvalidUri(urlString);
		}

		return testConfiguration(ldapSettings, securityContext, true);
	}

	private void throwInvalidUri(String urlString) throws ConfigurationValidationException {
		throw new ConfigurationValidationException(Collections.singletonList(ValidationMessage.Factory.create(Severity.ERROR,
				String.format("LDAP URI \"%s\" is not valid.", urlString), "Please provide valid LDAP connection URI (\"http://www.ietf.org/rfc/rfc2255.txt\").")));
	}

	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration)
			throws ConfigurationValidationException {

		// Null security context, as in the three-argument validateNewConfiguration.
		return validateExistingConfiguration(runtimeComponent, configurationInstance, oldConfiguration, newConfiguration, null);
	}
	
	@Override
	public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object configuration)
			throws ConfigurationValidationException {
		// Deletion is always accepted with no messages.
		return Collections.emptyList();
	}

	/**
     * set the {@link ConfigurationService}.
     * @param configurationService {@link ConfigurationService} to be used to access the instance configuration store
     *             */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
    public void setConfigurationService(final ConfigurationService configurationService) {
        this.configurationService.set(configurationService);
    }

    /**
     * unset the {@link ConfigurationService} used.
     * 
     * @param service {@link ConfigurationService} to be used to access the instance configuration store
     */
    public void unsetConfigurationService(ConfigurationService service) {
        // compareAndSet keeps a newer service that was bound before the old one is unbound; only
        // the matching instance is cleared.
        this.configurationService.compareAndSet(service, null);
    }

	/**
	 * @param admin {@link ConfigurationAdmin} instance to be used to modify the configuration of runtime components.
	 */
	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetAdminService")
	public void setAdminService(ConfigurationAdmin admin) {
		adminService.set(admin);
	}

	/**
	 * unset the {@link ConfigurationAdmin} used.
	 * 
	 * @param admin {@link ConfigurationAdmin} instance to be used to modify the configuration of runtime components.
	 */
	public void unsetAdminService(ConfigurationAdmin admin) {
		adminService.compareAndSet(admin, null);
	}

	// Runs one live login against temporary realm configurations. If a login, interrupt, filter or
	// I/O error occurs and retryWithTechnicalUserDN is true, the user root DN is replaced by the
	// principal DN and the method recurses once with the flag false. The finally block closes the
	// tracker, restores the caller's user root DN and deletes the temporary configurations. In a
	// retry this happens in both the inner and the outer call.
	private ValidationMessage testConfiguration(LDAPSettings ldapSettings, ConfigurationSecurityContext securityContext, boolean retryWithTechnicalUserDN)
			throws ConfigurationValidationException {

		Properties ldapProps = null;
		String contextId;
		String userRootDn = ldapSettings.getUserRootDn();

		try {
			// Any failure of the JAXB-to-properties conversion becomes a single ERROR carrying the
			// exception message.
			ldapProps = PropertiesToJAXBTools.convertJAXB(ldapSettings, LDAP_JAXB_TO_PROPS, LDAPSettings.class);
		} catch (Exception ex) {
			logger.error("while converting jaxb to properties", ex);
			throw new ConfigurationValidationException(Collections.singletonList(ValidationMessage.Factory.create(Severity.ERROR, "error while converting JAXB to properties", ex.getMessage())));
		}

		// Same value is used as the realm alias, in the service filter and as the key for deleting
		// the temporary configurations.
		contextId = REALM_TEST_NAME + System.currentTimeMillis();

		// Matches only the LoginRealm registered for this test's realm name, so other realms are
		// never picked up.
		String filterString = "(&(objectClass=com.zallador.platform.jaas.LoginRealm)(realm=" + contextId + "))";

		LoginRealm loginRealm = null;
		ServiceTracker serviceTracker = null;
		try {
			// A ConfigurationValidationException passes through unchanged; a
			// PlatformManagerException is reported as a failed keystore or truststore password
			// decryption.
			processSpecialHandlingFromJAXBToProps(ldapSettings, ldapProps, null);

		} catch (ConfigurationValidationException e) {

			throw e;
		} catch (PlatformManagerException e) {
			logger.error("An error occurred while decrypting the keystore or the truststore password", e);
		throw new ConfigurationValidationException(
				Collections.singletonList(ValidationMessage.Factory.create(Severity.ERROR, e.getMessage(), "The password decryption for the keystore or the truststore was unsuccessful")));
        }

        try {

            // The "@secure.cred" value replaces "cred". It is decrypted only when a security
            // context is given; if decryption fails, the error is logged and the value is used as
            // read.
            String secureCred = ldapProps.getProperty("@secure.cred");
            if (secureCred != null) {
                if (securityContext != null) {
                    try {
                        secureCred = securityContext.decrypt(secureCred);
                    } catch (PlatformManagerException ex) {
                        logger.error("Error while decrypting password", ex);
                    }
                }
                ldapProps.put("cred", secureCred);
            }

			// The alias is overwritten with contextId, so the realm registers under the test name
			// and not the configured alias.
			ldapProps.put("alias", contextId);
			Collection<Map<String, String>> configs = createJaasConfigs(ldapProps, contextId).values();
			// Each map becomes a new factory configuration that stays stored until
			// deleteConfiguration runs in the finally block.
			createFactoryConfigs("com.zallador.jaas.realm.pid", configs);

			// Test credentials from the extended properties take precedence; otherwise the
			// technical user and password are required.
			SagCredentials creds = checkForTestCredentials(ldapSettings);
			if (creds == null)
				creds = buildCredentials(ldapProps);

			SagCallbackHandler handler = new SagCallbackHandler(creds);
			// The tracker is opened before the provider is asked, so a realm service registered
			// after the configuration update can still be caught while waiting.
			serviceTracker = new ServiceTracker(bundleContext, bundleContext.createFilter(filterString), null);
			serviceTracker.open();
			loginRealm = getLoginRealmProvider().provideLoginRealm(serviceTracker);

			// Null means no matching realm appeared; with the default provider, that is after the
			// wait expires.
			if (loginRealm == null) {
				throw new ConfigurationValidationException(Collections.singletonList(ValidationMessage.Factory.create(Severity.ERROR,
						"Provided configuration properties are not enough to create login realm", "Provide valid configuration")));
			}

			return checkLogin(loginRealm, handler);

		} catch (LoginException | InterruptedException | InvalidSyntaxException | IOException ex) {
			if (retryWithTechnicalUserDN) {
				logger.info("trying to replace user root dn with technical user dn to perform login in testConfiguration", ex);
				// Mutates the caller's settings; the finally block of this outer call puts the
				// original DN back.
				ldapSettings.setUserRootDn(ldapSettings.getPrincipalDn());
				return testConfiguration(ldapSettings, securityContext, false);
			}
			logger.error("error in testConfiguration", ex);
			throw new ConfigurationValidationException(Collections.singletonList(ValidationMessage.Factory.create(Severity.ERROR, ex.getMessage(), "Provide valid configuration.")));
		} finally {

			if (serviceTracker != null)
				serviceTracker.close();
			ldapSettings.setUserRootDn(userRootDn);
			// Runs on success and on failure, so temporary realms do not accumulate in
			// ConfigurationAdmin.
			deleteConfiguration(contextId);
		}
	}

	// Scans every extended property; a later duplicate name overrides an earlier one. Both values
	// must be non-empty, otherwise null is returned and the caller falls back to buildCredentials.
	private SagCredentials checkForTestCredentials(LDAPSettings ldapSettings) {
		if (ldapSettings.getExtendedProperties() != null) {

			String username = null;
			String password = null;

			for (Property property : ldapSettings.getExtendedProperties().getProperty()) {
				if (property.getName() != null && property.getName().equals(EXTENDED_PROP_USERNAME))
					username = property.getValue();
				if (property.getName() != null && property.getName().equals(EXTENDED_PROP_PASSWORD))
					password = property.getValue();
			}

			if (!isNullOrEmpty(username) && !isNullOrEmpty(password)) {
				SagCredentials creds = new SagCredentials();
				creds.setUserName(username);
				creds.setPassword(password.toCharArray());
				return creds;
			}
		}
		return null;
	}

	private boolean isNullOrEmpty(String string) {
		return string == null || string.isEmpty();
	}

	// Requires a non-empty "prin" value, which is passed with the "domain" property through
	// findUserNameFromDN to form the user name. It also requires a non-empty "cred" value for the
	// password; a missing value throws a single ERROR.
	private SagCredentials buildCredentials(Properties ldapProps) throws ConfigurationValidationException {
		SagCredentials creds = new SagCredentials();

		String userName = ldapProps.getProperty("prin");
		if (userName == null || userName.isEmpty())
			throw new ConfigurationValidationException(
					Collections.singletonList(ValidationMessage.Factory.create(Severity.ERROR, "No technical user", "Provide Technical User DN")));

		creds.setUserName(findUserNameFromDN(userName, ldapProps.getProperty("domain")));

		String pass = ldapProps.getProperty("cred");
		if (pass != null && !pass.isEmpty()) {
			creds.setPassword(pass.toCharArray());
		} else
			throw new ConfigurationValidationException(
					Collections.singletonList(ValidationMessage.Factory.create(Severity.ERROR, "Password is missing", "Provide password for the technical user")));

		return creds;
	}

	// A LoginException from login() propagates to testConfiguration, where it may cause the retry.
	// After success, an empty group string gives a WARNING and a non-empty one gives INFO, with
	// the groups as the detail text.
	private ValidationMessage checkLogin(LoginRealm loginRealm, SagCallbackHandler handler) throws LoginException {
		LoginContext ctx = loginRealm.createLoginContext(null, handler);
		ctx.login();

		String retrievedGroups = getInfoFromPrincipal(ctx);

		// if empty show a warning message instead
		if (retrievedGroups.isEmpty()) {
			return ValidationMessage.Factory.create(Severity.WARNING, "Successfully validated LDAP connection. No groups retrieved.", retrievedGroups);
		}

		return ValidationMessage.Factory.create(Severity.INFO, "Successfully retrieved LDAP groups for technical user.", retrievedGroups);
	}

	private void createFactoryConfigs(String pid, Collection<Map<String, String>> configs) throws IOException, ConfigurationValidationException {

		for (Map<String, String> props : configs) {
			// The map is copied into a Hashtable because Configuration.update takes a Dictionary;
			// the null location argument is passed as given.
			getConfigAdmin().createFactoryConfiguration(pid, null).update(new Hashtable<String, String>(props));
		}

	}

	private List<Configuration> listConfigs(final String factoryPid) throws Exception {
		// Selects all factory configurations created under the given factory PID, including ones
		// from other tests.
		return listConfigs(FrameworkUtil.createFilter("(service.factoryPid=" + factoryPid + ")"));
	}

	private List<Configuration> listConfigs(final Filter filter) throws Exception {
		Configuration[] configs = getConfigAdmin().listConfigurations(filter.toString());
		// listConfigurations returns null when nothing matches, which becomes an empty list here.
		return configs != null ? Arrays.asList(configs) : Collections.<Configuration> emptyList();
	}

	// Deletes only configurations whose "0.realm" property equals contextId. Any error is logged,
	// not thrown, so cleanup inside the finally block cannot replace the validation result or
	// exception.
	private void deleteConfiguration(String contextId) {
		try {
			List<Configuration> configs = listConfigs("com.zallador.jaas.realm.pid");

			for (Configuration cfg : configs) {
				String realm = (String) cfg.getProperties().get("0.realm");
				if (contextId.equals(realm))
					cfg.delete();
			}
		} catch (Exception ex) {
			logger.error("while deleting configurations for validation", ex);
		}
	}

	// Throws a "Try Again" validation error while no ConfigurationAdmin is bound, for example
	// between an unbind and the next bind.
	private ConfigurationAdmin getConfigAdmin() throws ConfigurationValidationException {

		ConfigurationAdmin service = adminService.get();

		if (service == null)
			throw new ConfigurationValidationException(
					Collections.singletonList(ValidationMessage.Factory.create(Severity.ERROR, "No ConfigurationAdmin Service", "Try Again.")));
		return service;
	}
	
	// Order: the skip check, then field checks with the live test, then the duplicate-alias check,
	// so a duplicate alias is reported only after the login test has passed.
	@Override
	public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent, ConfigurationType configurationType, Object newConfiguration,
			ConfigurationSecurityContext securityContext) throws ConfigurationValidationException {

		LDAPSettings ldapSettings = (LDAPSettings) newConfiguration;

		if (skipValidation()) {
			logger.info("skipping ldap validation for a new configuration {}", ldapSettings.getAlias());
			return buildSkippedValidationMessages();
		}

		ValidationMessage result = validateNewLdapSettings(ldapSettings, securityContext);

		if (validateExists(ldapSettings, runtimeComponent)) {
			throw new ConfigurationValidationException(Collections.singletonList(ValidationMessage.Factory.create(Severity.ERROR,
					String.format("LDAP configuration with the Alias \"%s\"already exists.", ldapSettings.getAlias()), "Please provide LDAP configuration with different alias.")));
		}

		return Collections.singletonList(result);
	}

	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object oldConfiguration,
			Object newConfiguration, ConfigurationSecurityContext securityContext) throws ConfigurationValidationException {

		// Cast without a type check; the component is registered only for the COMMON-LDAP
		// configuration type.
		LDAPSettings newLdapSettings = (LDAPSettings) newConfiguration;

		if (skipValidation()) {
			logger.info("skipping ldap validation for existing configuration {}", newLdapSettings.getAlias());
			return buildSkippedValidationMessages();
		}

		// This call already runs a live login test, but its message is discarded; the message
		// returned comes from the second testConfiguration call below.
		validateNewLdapSettings(newLdapSettings, securityContext);

		LDAPSettings oldLdapSettings = (LDAPSettings) oldConfiguration;

		// The alias identifies the stored instance ("COMMON-LDAP-" plus alias), so a changed alias
		// is rejected with the old alias in both texts.
		if (!oldLdapSettings.getAlias().equals(newLdapSettings.getAlias())) {
			throw new ConfigurationValidationException(
					Collections.singletonList(ValidationMessage.Factory.create(Severity.ERROR, String.format("Alias \"%s\" cannot be changed.", oldLdapSettings.getAlias()),
							String.format("The Alias must be \"%s\".", oldLdapSettings.getAlias()))));
		}

		return Collections.singletonList(testConfiguration(newLdapSettings, securityContext, true));
	}
	
	private boolean skipValidation() {

		// Boolean.parseBoolean yields true only for "true" in any case; an unset property or any
		// other value means validation runs.
		return Boolean.parseBoolean(System.getProperty(SYSPROP_SKIP_VALIDATION_KEY, "false"));
	}

	private Collection<ValidationMessage> buildSkippedValidationMessages() {
		return Collections.singletonList(ValidationMessage.Factory.create(Severity.WARNING, "LDAP related validation was skipped.", ""));
	}
	
	// Package-private, letting code in the same package substitute how the LoginRealm is found.
	void setLoginRealmProvider(LoginRealmProvider loginRealmProvider) {
		this.loginRealmProvider = loginRealmProvider;
	}
	
	LoginRealmProvider getLoginRealmProvider() throws InterruptedException {
		if (loginRealmProvider != null)
			return loginRealmProvider;
		
		// Default provider: blocks up to WAIT_FOR_SERVICE_MILLIS (5000 ms) for a matching service
		// and returns null if none appears in time.
		return serviceTracker -> (LoginRealm) serviceTracker.waitForService(WAIT_FOR_SERVICE_MILLIS);
	}
	
}
