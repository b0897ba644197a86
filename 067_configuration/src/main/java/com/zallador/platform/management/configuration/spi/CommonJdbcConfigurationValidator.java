/*
 * Checks JDBC pool settings in two passes and reports problems either as one thrown exception or
 * as a returned collection of per-pool messages. The first pass, run by validate, gathers
 * structural errors into the shared errors list and throws them together. On a new configuration,
 * the pools of every stored COMMON-JDBC instance of the runtime component are then read to seed an
 * alias set and a primary-pool count. Each submitted pool is then checked against that seed and
 * handed to JdbcValidator. An update skips the seeding and instead compares each pool's alias with
 * the old pool at the same index. The fields poolAliasSet, errors, primaryPools and jdbcValidator
 * carry state between these steps, so the public validation entry points and the service setter
 * share the instance lock.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.ExternalMessage;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.DatabaseServer;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.DatabaseServerType;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.JDBCSettings;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.Pool;
import com.zallador.platform.management.configuration.validation.impl.JdbcValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Validates {@code JDBCSettings} configurations. For each pool given in the configuration,
 * the validation rules are as follows:
 * <ul>
 * <li>The alias must be unique among the JDBC pools of the runtime component.</li>
 * <li>On update, the alias of a pool must not be changed.</li>
 * <li>Only one pool in a configuration may be the primary pool.</li>
 * <li>If the pool uses the CUSTOM {@code DatabaseServerType}, then the driver class must be set.</li>
 * <li>If the pool does not use the CUSTOM type and the URL is not specified, then the host and portNumber must be specified.</li>
 * <li>If the pool does not use the CUSTOM type, the URL is not specified and the dbType is not ORACLE, then the database must be specified.</li>
 * <li>If the pool does not use the CUSTOM type, the URL is not specified and the dbType is ORACLE, then the SID must be specified.</li>
 * </ul>
 * <p>
 * Note that instances of this class have mutable state as they validate different jdbc settings during their lifecycle,
 * so the validations are synchronized.
 */
@Component(service = { ConfigurationValidator.class, SecureConfigurationValidator.class }, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-JDBC" })
public class CommonJdbcConfigurationValidator implements SecureConfigurationValidator {

	// Filled only on the new-configuration path with the aliases of stored pools, then grown by
	// each submitted alias, so a repeat within the submitted settings is caught as well as a clash
	// with stored ones.
	private Set<String> poolAliasSet;
	private ConfigurationService configurationService;
    // Receives the structural errors of one validate call and is replaced at the start of each
    // call.
    private Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
    // Running count of primary pools, reset in initAndValidateCommonState, raised by stored
    // instances on the new path, then raised by each submitted primary pool.
    private int primaryPools;
    // Created again for every validation; its result for each pool becomes one entry of the
    // returned collection.
    private JdbcValidator jdbcValidator;

	@Override
	public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent, ConfigurationType configurationType, Object newConfiguration) throws ConfigurationValidationException {
		// Delegates with a null security context, so the pool checks run without one.
		return validateNewConfiguration(runtimeComponent, configurationType, newConfiguration, null);
	}

    @Override
	public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration) throws ConfigurationValidationException {
		return validateExistingConfiguration(runtimeComponent, configurationInstance, oldConfiguration, newConfiguration, null);
    }

	private JDBCSettings initAndValidateCommonState(JDBCSettings newConfiguration) throws ConfigurationValidationException {
		// Must come before the seeding in validateNewConfiguration, which adds to this count;
		// otherwise counts from the previous call would carry over.
		primaryPools = 0;

        if (newConfiguration == null) {
            // The throwing helper ends the method here, so validate never receives null.
            throwConfigurationValidationException("SPMCFGE0049");
        }

        jdbcValidator = new JdbcValidator();
        // Throws all structural errors at once, before any stored instance is read.
        validate(newConfiguration);

        return newConfiguration;
	}

	@Override
	public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object configuration) {
		// Deletion of a JDBC configuration yields no messages from this validator.
		return new ArrayList<ValidationMessage>();
	}

	private Collection<ValidationMessage> addValidationErrors(JDBCSettings jdbcSettings, ConfigurationSecurityContext securityContext) throws ConfigurationValidationException {
		Collection<ValidationMessage> validationErrors = new ArrayList<ValidationMessage>();
		List<Pool> pools = jdbcSettings.getPool();
		// Settings without a pool list give an empty result rather than an error.
		if (pools != null) {
			validationErrors.addAll(validateJdbcSettings(pools, securityContext));
		}
		return validationErrors;
	}

	private Collection<ValidationMessage> addValidationErrorsOnUpdate(JDBCSettings oldJdbcSettings, JDBCSettings newJdbcSettings, ConfigurationSecurityContext securityContext) throws ConfigurationValidationException {
		Collection<ValidationMessage> validationErrors = new ArrayList<ValidationMessage>();
		List<Pool> pools = newJdbcSettings.getPool();
		if (pools != null) {
            List<Pool> oldPools = oldJdbcSettings.getPool();
			for (int i = 0; i < pools.size(); i++) {
                Pool pool = pools.get(i);
                // Pools are paired by index, and the old pool is null when the old list is missing
                // or shorter. For example, old [a, b] and new [a, c] throw at index 1, and so does
                // a plain reorder to [b, a]. An appended third pool is not checked.
                checkPoolAliasIsNotChanged(pool, oldPools != null && i < oldPools.size() ? oldPools.get(i) : null);
                checkOnlyOnePrimaryPool(pool);
                validationErrors.add(jdbcValidator.validateJdbcSettings(pool, securityContext));
            }
		}
		return validationErrors;
	}

    private void checkPoolAliasIsNotChanged(Pool newPool, Pool oldPool) throws ConfigurationValidationException {
        String poolAlias = newPool.getAlias();
        // A null new alias skips the check. A non-null new alias against an old pool with a null
        // alias fails, because equals returns false.
        if (poolAlias != null && oldPool != null && !poolAlias.equals(oldPool.getAlias())) {
            throwConfigurationValidationException("SPMCFGE0127");
        }
    }

    private void checkOnlyOnePrimaryPool(Pool pool) throws ConfigurationValidationException {
        // Example: after seeding from one stored primary pool, the count is 1, so a submitted
        // primary pool makes it 2 and the call throws SPMCFGE0053.
        if (pool.isPrimary())
            primaryPools++;
        if (primaryPools > 1) {
            throwConfigurationValidationException("SPMCFGE0053");
        }
    }

    private void initExistingJdbcPoolAlias(RuntimeComponent runtimeComponent) throws ConfigurationValidationException {
        poolAliasSet = new HashSet<String>();
		try {
			// Lists every instance of the component but loads only the CURRENT status of those
			// typed COMMON-JDBC.
			for (ConfigurationInstance ci : configurationService.getConfigurationInstances(runtimeComponent.getId())) {
				if ("COMMON-JDBC".equals(ci.getConfigurationTypeId())) {
	        		JDBCSettings currentSettings = (JDBCSettings) configurationService.loadConfiguration(runtimeComponent.getId(), ci.getId(), ConfigurationStatus.CURRENT);
	        		
	        		Set<String> aliasSet = getExistingJdbcAliasSet(currentSettings);
		            if (!aliasSet.isEmpty()) {
		            	poolAliasSet.addAll(aliasSet);
		            }
				}
        	}
		} catch (PlatformManagerException e) {
			// A read failure aborts validation with one message whose detail is the caught
			// exception's message.
			throwConfigurationValidationException("SPMCFGE0058", e.getMessage());
		} catch (IOException e) {
			throwConfigurationValidationException("SPMCFGE0090", e.getMessage());
		}
	}
    
    private void initExistingJdbcPrimaryPool(RuntimeComponent runtimeComponent) throws ConfigurationValidationException {
		try {
			for (ConfigurationInstance ci : configurationService.getConfigurationInstances(runtimeComponent.getId())) {
				if ("COMMON-JDBC".equals(ci.getConfigurationTypeId())) {
	        		JDBCSettings currentSettings = (JDBCSettings) configurationService.loadConfiguration(runtimeComponent.getId(), ci.getId(), ConfigurationStatus.CURRENT);
	        		// Adds to the count instead of setting it, so the reset in
	        		// initAndValidateCommonState must run first.
	        		primaryPools += getExistingPrimaryPoolCount(currentSettings);
				}
        	}
		} catch (PlatformManagerException e) {
			throwConfigurationValidationException("SPMCFGE0091", e.getMessage());
		} catch (IOException e) {
			throwConfigurationValidationException("SPMCFGE0092", e.getMessage());
		}
	}

    private Collection<ValidationMessage> validateJdbcSettings(Collection<Pool> pools, ConfigurationSecurityContext securityContext) throws ConfigurationValidationException {
        Collection<ValidationMessage> validationErrors = new ArrayList<ValidationMessage>();
        for (Pool pool : pools) {
        	// Set.add returns false when the alias is already present. Example: submitted pools
        	// [x, x], with x not stored, pass on the first x and throw SPMCFGE0051 on the second.
        	// Pools after the throw are not checked, and null aliases are never checked.
        	if (pool.getAlias() != null && !poolAliasSet.add(pool.getAlias())) {
        		throwConfigurationValidationException("SPMCFGE0051");
        	}
        	checkOnlyOnePrimaryPool(pool);
            validationErrors.add(jdbcValidator.validateJdbcSettings(pool, securityContext));
        }
        return validationErrors;
    }

    /**
     * Gets the set of pool aliases from the provided settings.
     *
     * @param settings the settings provided
     * @return the set of JDBC pool aliases
     */
    private Set<String> getExistingJdbcAliasSet(JDBCSettings settings) {
        Set<String> jdbcPoolAliasSet = new HashSet<String>();
        List<Pool> pools = settings.getPool();
        for(Pool pool : pools) {
        	// Pools with a null alias put null into the set; the uniqueness check ignores them.
        	jdbcPoolAliasSet.add(pool.getAlias());
        }
        return jdbcPoolAliasSet;
    }

    /**
    *
    * @param settings the settings provided
    * @return the number of primary pools of the provided settings
    */
	private int getExistingPrimaryPoolCount(JDBCSettings settings) {
		int primaryPoolCount = 0;
        List<Pool> pools = settings.getPool();
        for(Pool pool : pools) {
        	if (pool.isPrimary())
        		primaryPoolCount++;
        }
        return primaryPoolCount;
	}
   
	/*
     * Contains all the validations for a Jdbc configuration
     */
    private void validate(JDBCSettings jdbcSettings) throws ConfigurationValidationException {
        errors = new ArrayList<ValidationMessage>();
        // The pool list is cast to ArrayList.
        ArrayList<Pool> pools = (ArrayList<Pool>) jdbcSettings.getPool();
        // The order of these checks sets the order of the messages in the thrown exception.
        checkPrimaryPool(jdbcSettings);
        checkCustomDriverClass(pools);
        checkNonCustomDataserverDetails(pools);
        if(!errors.isEmpty()){
            throw new ConfigurationValidationException(errors);
        }
    }

    private void checkPrimaryPool(JDBCSettings jdbcSettings) {
		// Counts only the submitted settings, so this catches two primaries in one configuration
		// even before stored instances are considered.
		if(getExistingPrimaryPoolCount(jdbcSettings) > 1){
			errors.add(createErrorValidationMessage("SPMCFGE0096"));
		}
	}

    private void checkCustomDriverClass(List<Pool> pools){
    	for(Pool pool: pools){
    		// Adds one message for each CUSTOM pool that lacks a driver or a driver class.
    		if((pool.getDatabaseServer().getType() == DatabaseServerType.CUSTOM) && (pool.getDriver() == null || pool.getDriver().getClazz() == null)){
    			errors.add(createErrorValidationMessage("SPMCFGE0098"));
    		}
    	}
    }

    private void checkNonCustomDataserverDetails(List<Pool> pools){
    	for(Pool pool: pools){
    		DatabaseServer databaseServer = pool.getDatabaseServer();
    		// A non-empty URL skips every check below it. Example: a non-custom pool with no URL,
    		// host, port or SID and type ORACLE collects three messages: SPMCFGE0099, SPMCFGE0100
    		// and SPMCFGE0101.
    		if(databaseServer.getType() != DatabaseServerType.CUSTOM && nullOrEmpty(databaseServer.getURL())){
    			if(nullOrEmpty(databaseServer.getHost())){
    				errors.add(createErrorValidationMessage("SPMCFGE0099"));
    			}
    			if(databaseServer.getPortNumber() == null){
    				errors.add(createErrorValidationMessage("SPMCFGE0100"));
    			}
	    		if(databaseServer.getType() == DatabaseServerType.ORACLE){
	    			if(nullOrEmpty(databaseServer.getSID())){
	    				errors.add(createErrorValidationMessage("SPMCFGE0101"));
	    			}
	    		}else{
	    			// The database is only tested for null, so an empty string passes. The SID is
	    			// also rejected when empty.
	    			if(databaseServer.getDatabase() == null){
	    				errors.add(createErrorValidationMessage("SPMCFGE0102"));
	    			}
	    		}
    		}
    	}
    }

    private boolean nullOrEmpty(String value){
    	return value == null || value.isEmpty();
    }

    private ValidationMessage createErrorValidationMessage(String messageKey) {
    	
		String message = Resources.getMessage(messageKey, CommonJdbcConfigurationValidator.class);
		// The localized text is used both as the message and as its second argument.
		return ValidationMessage.Factory.create(Severity.ERROR, message, message);
	}

	private void throwConfigurationValidationException(String messageID, String detailMessage) throws ConfigurationValidationException {      
		// This overload takes the detail from the caller, which passes the text of a caught
		// exception. The message itself comes from the resource bundle.
		ValidationMessage errormessage = ValidationMessage.Factory.create(Severity.ERROR, Resources.getMessage(messageID, CommonJdbcConfigurationValidator.class), detailMessage);
		throw new ConfigurationValidationException(Arrays.asList(errormessage));
    }

	private void throwConfigurationValidationException(String messageID) throws ConfigurationValidationException {
		// This overload takes both the message and its explanation from the ExternalMessage entry
		// for the ID. Both overloads throw a single-element list.
		ExternalMessage resources = new ExternalMessage(messageID, CommonJdbcConfigurationValidator.class);
		
		String message = resources.getMessage();
		String explanation = resources.getExplanation();
		
		ValidationMessage errormessage = ValidationMessage.Factory.create(Severity.ERROR, message, explanation);
		throw new ConfigurationValidationException(Arrays.asList(errormessage));
    }

    // Synchronized on the same lock as the validation methods, so the service cannot be swapped in
    // the middle of a validation.
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
    public synchronized void setConfigurationService(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    public synchronized void unsetConfigurationService(ConfigurationService configurationService) {
        // Clears the service only if it is the one passed. Validating a new configuration needs it
        // set again.
        if (this.configurationService == configurationService) {
            this.configurationService = null;
        }
    }

	@Override
	public synchronized Collection<ValidationMessage> validateNewConfiguration(
			RuntimeComponent runtimeComponent,
			ConfigurationType configurationType, Object newConfiguration,
			ConfigurationSecurityContext securityContext)
			throws ConfigurationValidationException {
		// Structural checks run first, so malformed settings fail without reading stored
		// instances. Seeding then adds to the count reset in initAndValidateCommonState.
		JDBCSettings jdbcSettings = initAndValidateCommonState((JDBCSettings)newConfiguration);

        // Both steps reread the stored instances; the alias set is rebuilt from scratch on every
        // call.
        initExistingJdbcPoolAlias(runtimeComponent);
        initExistingJdbcPrimaryPool(runtimeComponent);

        return addValidationErrors(jdbcSettings, securityContext);
	}

	@Override
	public synchronized Collection<ValidationMessage> validateExistingConfiguration(
			RuntimeComponent runtimeComponent,
			ConfigurationInstance configurationInstance, Object oldConfiguration,
			Object newConfiguration, ConfigurationSecurityContext securityContext)
			throws ConfigurationValidationException {
		// Structural checks on the new settings run before the alias comparison. This path does no
		// seeding from stored instances, so aliases are not checked for uniqueness across
		// instances and primaries are counted only within the submitted settings.
		return addValidationErrorsOnUpdate((JDBCSettings) oldConfiguration, initAndValidateCommonState((JDBCSettings) newConfiguration), securityContext);
	}

    
}
