/*
 * Validates COMMON-JNDI settings when they are created, updated or deleted, and fills in provider
 * defaults on the settings being saved. Create and update run the same check chain on the new
 * settings. Null settings, or anything other than exactly one JNDI entry, aborts with a
 * ConfigurationValidationException. A badly formed alias, an alias already used by another saved
 * COMMON-JNDI instance of the same runtime component, or a missing required provider field is
 * collected as a message and returned. Once the checks return without throwing, default URL and
 * initial context factory values are written into that same settings object according to the
 * provider type. Alias uniqueness reads saved instances through the ConfigurationService that OSGi
 * binds and unbinds.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.jndisettings.JNDI;
import com.zallador.platform.management.configuration.common.types.jndisettings.JNDISettings;
import com.zallador.platform.management.configuration.common.types.jndisettings.ProvideType;
import com.zallador.platform.management.configuration.common.types.jndisettings.Provider;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.validators.AliasValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * The properties register this validator for the COMMON-JNDI type on every runtime component id;
 * the same type id is hard-coded again in the scan of saved instances.
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-JNDI" })
public class CommonJndiConfigurationValidator implements ConfigurationValidator {

    // Default initial context factory class names per provider type, read only through the
    // factory-default map below.
    static final String DEFAULT_WEBLOGIC_INITIAL_CONTEXT_FACTORY = "weblogic.jndi.WLInitialContextFactory"; //$NON-NLS-1$
    static final String DEFAULT_JBOSS_INITIAL_CONTEXT_FACTORY = "org.jnp.interfaces.NamingContextFactory"; //$NON-NLS-1$
    static final String DEFAULT_NIRVANA_INITIAL_CONTEXT_FACTORY = "com.pcbsys.nirvana.nSpace.NirvanaContextFactory"; //$NON-NLS-1$
    static final String DEFAULT_BROKER_INITIAL_CONTEXT_FACTORY = "com.webmethods.jms.naming.WmJmsNamingCtxFactory"; //$NON-NLS-1$
    static final String DEFAULT_LDAP_INITIAL_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory"; //$NON-NLS-1$
    static final String DEFAULT_FILE_INITIAL_CONTEXT_FACTORY = "com.sun.jndi.fscontext.RefFSContextFactory"; //$NON-NLS-1$

    // Default provider URLs; FILE and CUSTOM have none, so their URL is never filled in
    // automatically.
    static final String DEFAULT_WEBLOGIC_URL = "t3://localhost:7001"; //$NON-NLS-1$
    static final String DEFAULT_JBOSS_URL = "jnp://localhost:1099"; //$NON-NLS-1$
    static final String DEFAULT_NIRVANA_URL = "nsp://localhost:9000"; //$NON-NLS-1$
    static final String DEFAULT_BROKER_URL = "wmjmsnaming://Broker #1@localhost:6849"; //$NON-NLS-1$
    static final String DEFAULT_LDAP_URL = "ldap://localhost:389"; //$NON-NLS-1$

    // Message ids; each is turned into text through getMessage and attached to the resulting
    // ValidationMessage or exception.
    private static final String JNDI_NULL_CONFIGURATION_MESSAGE_ID = "SPMCFGE0128"; //$NON-NLS-1$
    private static final String JNDI_WRONG_COUNT_MESSAGE_ID = "SPMCFGE0129"; //$NON-NLS-1$
    private static final String JNDI_INVALID_ALIAS_MESSAGE_ID = "SPMCFGE0130"; //$NON-NLS-1$
    private static final String JNDI_DUPLICATED_ALIAS_MESSAGE_ID = "SPMCFGE0131"; //$NON-NLS-1$
    private static final String ERROR_INSTANCES_READ_MESSAGE_ID = "SPMCFGE0132"; //$NON-NLS-1$
    private static final String JNDI_PROVIDER_MISSING_URL_MESSAGE_ID = "SPMCFGE0133"; //$NON-NLS-1$
    private static final String JNDI_PROVIDER_MISSING_CONTEXT_FACTORY_MESSAGE_ID = "SPMCFGE0134"; //$NON-NLS-1$

    private static final Logger LOGGER = LoggerFactory.getSlf4jLogger(CommonJndiConfigurationValidator.class);

    // Provider types whose empty URL gets a default; built once in the static block and only read
    // afterwards. A type missing here, such as FILE or CUSTOM, keeps its URL as entered.
    private static final Map<ProvideType, String> DEFAULT_URL_GENERATION_MAPPING = new HashMap<>();
    static {
        DEFAULT_URL_GENERATION_MAPPING.put(ProvideType.LDAP, DEFAULT_LDAP_URL);
        DEFAULT_URL_GENERATION_MAPPING.put(ProvideType.BROKER, DEFAULT_BROKER_URL);
        DEFAULT_URL_GENERATION_MAPPING.put(ProvideType.NIRVANA, DEFAULT_NIRVANA_URL);
        DEFAULT_URL_GENERATION_MAPPING.put(ProvideType.JBOSS, DEFAULT_JBOSS_URL);
        DEFAULT_URL_GENERATION_MAPPING.put(ProvideType.WEBLOGIC, DEFAULT_WEBLOGIC_URL);
    }

    // Same scheme for the initial context factory: every listed type, FILE included, gets a
    // default, while CUSTOM is absent and gets none.
    private static final Map<ProvideType, String> DEFAULT_INITIAL_CONTEXT_FACTORY_GENERATION_MAPPING = new HashMap<>();
    static {
        DEFAULT_INITIAL_CONTEXT_FACTORY_GENERATION_MAPPING.put(ProvideType.FILE, DEFAULT_FILE_INITIAL_CONTEXT_FACTORY);
        DEFAULT_INITIAL_CONTEXT_FACTORY_GENERATION_MAPPING.put(ProvideType.LDAP, DEFAULT_LDAP_INITIAL_CONTEXT_FACTORY);
        DEFAULT_INITIAL_CONTEXT_FACTORY_GENERATION_MAPPING.put(ProvideType.BROKER, DEFAULT_BROKER_INITIAL_CONTEXT_FACTORY);
        DEFAULT_INITIAL_CONTEXT_FACTORY_GENERATION_MAPPING.put(ProvideType.NIRVANA, DEFAULT_NIRVANA_INITIAL_CONTEXT_FACTORY);
        DEFAULT_INITIAL_CONTEXT_FACTORY_GENERATION_MAPPING.put(ProvideType.JBOSS, DEFAULT_JBOSS_INITIAL_CONTEXT_FACTORY);
        DEFAULT_INITIAL_CONTEXT_FACTORY_GENERATION_MAPPING.put(ProvideType.WEBLOGIC, DEFAULT_WEBLOGIC_INITIAL_CONTEXT_FACTORY);
    }

    // Provider types that must carry a non-empty URL; validateRequiredProviderProperties reports
    // SPMCFGE0133 for them.
    private static final Collection<ProvideType> REQUIRED_URL_MAPPING = new ArrayList<>();
    static {
        REQUIRED_URL_MAPPING.add(ProvideType.CUSTOM);
        REQUIRED_URL_MAPPING.add(ProvideType.FILE);
    }

    // Only CUSTOM must supply its own initial context factory, matching the fact that it is the
    // one type with no factory default.
    private static final Collection<ProvideType> REQUIRED_INITIAL_CONTEXT_MAPPING = new ArrayList<>();
    static {
        REQUIRED_INITIAL_CONTEXT_MAPPING.add(ProvideType.CUSTOM);
    }

    // Set and cleared by the dynamic OSGi reference methods at the end; only the alias-uniqueness
    // scan uses it.
    private ConfigurationService configurationService;

    @Override
    public Collection<ValidationMessage> validateNewConfiguration(final RuntimeComponent runtimeComponent, final ConfigurationType configurationType,
            final Object newConfiguration) throws ConfigurationValidationException {
        // Validation runs first: if it throws for null settings or a wrong entry count, defaults
        // are never applied, which matters because loadJndi reads entry 0 without checking. New
        // settings pass no instance to exclude from the duplicate scan.
        final Collection<ValidationMessage> errors = validateRequiredProperties((JNDISettings) newConfiguration, null, runtimeComponent);
        // Defaults are applied even when error messages were returned, so the caller's object is
        // modified in place either way.
        initializeDefaultProperties(newConfiguration);
        return errors;
    }

    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(final RuntimeComponent runtimeComponent,
            final ConfigurationInstance configurationInstance, final Object oldConfiguration, final Object newConfiguration)
            throws ConfigurationValidationException {
        // The instance being edited is passed so that its own saved alias is not reported as a
        // duplicate of itself.
        final Collection<ValidationMessage> errors = validateRequiredProperties((JNDISettings) newConfiguration, configurationInstance,
                runtimeComponent);
        initializeDefaultProperties(newConfiguration);
        return errors;
    }

    @Override
    public Collection<ValidationMessage> validateDeleteConfiguration(final RuntimeComponent runtimeComponent, final ConfigurationInstance configurationInstance,
            final Object configuration) {
        // Deletion is never refused: an empty, mutable list is returned.
        return initializeValidationMessages();
    }

    // A fresh mutable list per call, since the checks append to it.
    private ArrayList<ValidationMessage> initializeValidationMessages() {
        return new ArrayList<>();
    }

    // Maps the alias of each other saved COMMON-JNDI instance on the runtime component to that
    // instance. Only the first JNDI entry of each saved settings object is keyed, matching the
    // one-entry rule enforced on input. If two saved instances share an alias, the later one
    // overwrites the map entry; only key presence is checked afterwards.
    private Map<String, ConfigurationInstance> loadJndiInstancesFromExistingComponents(final Collection<ValidationMessage> errors,
            final ConfigurationInstance excludedConfigurationInstance, final RuntimeComponent runtimeComponent) {
        final Map<String, ConfigurationInstance> loadedJndiConfigurationInstances = new HashMap<>();
        try {
            // A read failure here or in any loadConfiguration call ends the scan: an SPMCFGE0132
            // message is added, and the aliases collected before the failure are still returned.
            final Collection<ConfigurationInstance> configurationInstances = configurationService.getConfigurationInstances(runtimeComponent.getId());
            for (final ConfigurationInstance ci : configurationInstances) {
                // This type id must match the one in the component registration.
                final boolean isNotJndi = !"COMMON-JNDI".equals(ci.getConfigurationTypeId()); //$NON-NLS-1$
                if (isNotJndi || ValidatorTools.isExcludedConfigurationInstance(excludedConfigurationInstance, ci)) {
                    continue;
                }
                // Reads the CURRENT status of the saved configuration; a null result is skipped.
                final JNDISettings existingJndiSettings = (JNDISettings) configurationService.loadConfiguration(ci.getRuntimeComponentId(), ci.getId(),
                        ConfigurationStatus.CURRENT);
                if (existingJndiSettings != null) {
                    final List<JNDI> existingJndiInstances = existingJndiSettings.getJNDI();
                    if (!existingJndiInstances.isEmpty()) {
                        final String existingAlias = existingJndiInstances.get(0).getAlias();
                        loadedJndiConfigurationInstances.put(existingAlias, ci);
                    }
                }
            }
        } catch (final PlatformManagerException pme) {
            handleConfigurationInstancesFetchException(errors, pme);
        } catch (final IOException ioe) {
            handleConfigurationInstancesFetchException(errors, ioe);
        }
        return loadedJndiConfigurationInstances;
    }

    // Shared by both catch branches: records an SPMCFGE0132 message for the caller and logs the
    // cause under the same id in brackets.
    private void handleConfigurationInstancesFetchException(final Collection<ValidationMessage> errors, final Exception pme) {
        errors.add(constructValidationErrorMessage(ERROR_INSTANCES_READ_MESSAGE_ID));
        LOGGER.error("[" + ERROR_INSTANCES_READ_MESSAGE_ID + "]", pme); //$NON-NLS-1$ //$NON-NLS-2$
    }

    // Runs the checks in a fixed order, with the two throwing checks first because the later ones
    // dereference the settings and its single entry. The remaining three only append, so one call
    // can report an invalid alias, a duplicate and missing provider fields together. The collected
    // list is passed through ValidatorTools.processCachedErrorMessages, and its result is
    // returned.
    private Collection<ValidationMessage> validateRequiredProperties(final JNDISettings jndiSettings,
            final ConfigurationInstance excludedConfigurationInstance, final RuntimeComponent runtimeComponent)
            throws ConfigurationValidationException {
        final Collection<ValidationMessage> errors = initializeValidationMessages();
        validateJndiSettingsInstance(jndiSettings);
        final JNDI jndiInstance = loadAndValidateJndiInstance(jndiSettings);
        validateValidAliasProperty(errors, jndiInstance);
        validateUniqueAliasProperty(errors, excludedConfigurationInstance, jndiInstance, runtimeComponent);
        validateRequiredProviderProperties(errors, jndiInstance);
        return ValidatorTools.processCachedErrorMessages(errors);
    }

    // Null settings cannot be checked further, so validation ends with an exception instead of a
    // returned message.
    private void validateJndiSettingsInstance(final Object newConfiguration) throws ConfigurationValidationException {
        if (newConfiguration == null) {
            throw new ConfigurationValidationException(constructValidationErrorMessageCollection(JNDI_NULL_CONFIGURATION_MESSAGE_ID));
        }
    }

    // Exactly one entry is accepted: a null list, an empty list or two entries all throw
    // SPMCFGE0129.
    private JNDI loadAndValidateJndiInstance(final JNDISettings jndiSettings) throws ConfigurationValidationException {
        final List<JNDI> jndiInstances = jndiSettings.getJNDI();
        if ((jndiInstances != null) && (jndiInstances.size() == 1)) {
            return jndiInstances.get(0);
        }
        throw new ConfigurationValidationException(constructValidationErrorMessageCollection(JNDI_WRONG_COUNT_MESSAGE_ID));
    }

    private void validateValidAliasProperty(final Collection<ValidationMessage> errors, final JNDI jndiInstance) {
        final String jndiInstanceAlias = jndiInstance.getAlias();
        // A format check only, delegated to AliasValidator; uniqueness is checked separately.
        if (!AliasValidator.isValid(jndiInstanceAlias)) {
            errors.add(constructValidationErrorMessage(JNDI_INVALID_ALIAS_MESSAGE_ID));
        }
    }

    private void validateUniqueAliasProperty(final Collection<ValidationMessage> errors, final ConfigurationInstance excludedConfigurationInstance,
            final JNDI jndiInstance, final RuntimeComponent runtimeComponent) {
        final String jndiInstanceAlias = jndiInstance.getAlias();
        final Map<String, ConfigurationInstance> existingJndiInstances = loadJndiInstancesFromExistingComponents(errors, excludedConfigurationInstance,
                runtimeComponent);
        // Exact, case-sensitive match, since the keys are plain Strings in a HashMap.
        if (existingJndiInstances.containsKey(jndiInstanceAlias)) {
            errors.add(constructValidationErrorMessage(JNDI_DUPLICATED_ALIAS_MESSAGE_ID));
        }
    }

    private void validateRequiredProviderProperties(final Collection<ValidationMessage> errors, final JNDI jndiInstance) {
        final Provider jndiProvider = jndiInstance.getProvider();
        // Without a provider there is nothing to require, and initializeDefaultProviderProperties
        // skips it in the same way.
        if (jndiProvider == null) {
            return;
        }
        // For example, a FILE provider with an empty URL adds SPMCFGE0133. Its empty initial
        // context factory is not an error, because a default is filled in afterwards.
        if (isUrlRequiredFor(jndiProvider) && ValidatorTools.isNullOrEmpty(jndiProvider.getURL())) {
            errors.add(constructValidationErrorMessage(JNDI_PROVIDER_MISSING_URL_MESSAGE_ID));
        }
        if (isInitialContextFactoryRequiredFor(jndiProvider) && ValidatorTools.isNullOrEmpty(jndiProvider.getInitialContextFactory())) {
            errors.add(constructValidationErrorMessage(JNDI_PROVIDER_MISSING_CONTEXT_FACTORY_MESSAGE_ID));
        }
    }

    // Reached only when validation did not throw, so the settings hold exactly one entry here.
    private void initializeDefaultProperties(final Object newConfiguration) {
        final JNDI jndiInstance = loadJndi((JNDISettings) newConfiguration);
        initializeDefaultProviderProperties(jndiInstance);
    }

    private void initializeDefaultProviderProperties(final JNDI jndiInstance) {
        final Provider jndiProvider = jndiInstance.getProvider();
        if (jndiProvider == null) {
            return;
        }
        if (needDefaultUrlGenerationFor(jndiProvider) && ValidatorTools.isNullOrEmpty(jndiProvider.getURL())) {
            final String defaultUrl = provideDefaultUrlGenerationFor(jndiProvider);
            jndiProvider.setURL(defaultUrl);
        }
        if (needDefaultInitialContextFactoryGenerationFor(jndiProvider) && ValidatorTools.isNullOrEmpty(jndiProvider.getInitialContextFactory())) {
            final String defaulInitialContextFactory = provideDefaultInitialContextFactoryGenerationFor(jndiProvider);
            jndiProvider.setInitialContextFactory(defaulInitialContextFactory);
        }
    }

    private boolean isInitialContextFactoryRequiredFor(final Provider jndiProvider) {
        return REQUIRED_INITIAL_CONTEXT_MAPPING.contains(jndiProvider.getType());
    }

    private boolean isUrlRequiredFor(final Provider jndiProvider) {
        return REQUIRED_URL_MAPPING.contains(jndiProvider.getType());
    }

    private boolean needDefaultInitialContextFactoryGenerationFor(final Provider jndiProvider) {
        return DEFAULT_INITIAL_CONTEXT_FACTORY_GENERATION_MAPPING.containsKey(jndiProvider.getType());
    }

    private String provideDefaultInitialContextFactoryGenerationFor(final Provider jndiProvider) {
        return DEFAULT_INITIAL_CONTEXT_FACTORY_GENERATION_MAPPING.get(jndiProvider.getType());
    }

    private boolean needDefaultUrlGenerationFor(final Provider jndiProvider) {
        return DEFAULT_URL_GENERATION_MAPPING.containsKey(jndiProvider.getType());
    }

    private String provideDefaultUrlGenerationFor(final Provider jndiProvider) {
        return DEFAULT_URL_GENERATION_MAPPING.get(jndiProvider.getType());
    }

    // Reads entry 0 without checks; relies on loadAndValidateJndiInstance having accepted exactly
    // one entry.
    private JNDI loadJndi(final JNDISettings jndiSettings) {
        final List<JNDI> jndiInstances = jndiSettings.getJNDI();
        return jndiInstances.get(0);
    }

    // Wraps a single message in a collection for the ConfigurationValidationException thrown by
    // the fatal checks.
    private Collection<ValidationMessage> constructValidationErrorMessageCollection(final String messageId) {
        return ValidatorTools.constructValidationErrorMessageCollection(getMessage(messageId), messageId);
    }

    // A single message, appended to the error list by the non-fatal checks.
    private ValidationMessage constructValidationErrorMessage(final String messageId) {
        return ValidatorTools.constructValidationErrorMessage(getMessage(messageId), messageId);
    }

    // Resolves the text for an id through Resources, keyed by this class.
    private String getMessage(final String messageId) {
        return Resources.getMessage(messageId, CommonJndiConfigurationValidator.class);
    }

    /**
     * The unset method clears the service only if the instance passed in is the one currently bound.
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
    public void setConfigurationService(final ConfigurationService service) {
        // The dynamic policy lets the bound service change while this component stays active.
        configurationService = service;
    }

    public void unsetConfigurationService(final ConfigurationService service) {
        // Reference comparison: with a dynamic reference a replacement can be bound before the old
        // service is unbound, and clearing unconditionally would then drop the new one.
        if (configurationService == service) {
            configurationService = null;
        }
    }

}
