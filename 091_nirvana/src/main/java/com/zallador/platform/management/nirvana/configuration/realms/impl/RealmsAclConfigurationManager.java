package com.zallador.platform.management.nirvana.configuration.realms.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.configuration.spi.SecureConfigurationManager;
import org.osgi.service.component.annotations.Reference;

import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import com.zallador.platform.management.nirvana.configuration.impl.AbstractTypeManager;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.realms.RealmACLHandler;
import com.zallador.platform.management.nirvana.realms.RealmACLsBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains a methods for loading, updating, creating and deleting realm ACLs
 * 
 * 
 */
@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-REALM-ACL", "category=PROCESS" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class RealmsAclConfigurationManager extends AbstractTypeManager
{
	/**
	 * Logger for this class.
	 */
    private static final Logger _logger = LoggerFactory.getLogger(RealmsAclConfigurationManager.class);
	
	/**
	 * A {@link NirvanaInterfaceFactoryService} OSGI service managed by Declarative Service framework
	 */
    private NirvanaInterfaceFactoryService interfaceFactoryService = null;
	
	/***
	 * Retrieves list of realm acl configuration instances from the provided realm.
	 * @param runtimeComponent - a cast of {@link RuntimeComponent} to the specific implemented type.
	 * @return - Collection of {@link ConfigurationInstance} corresponding to the provided {@code runtimeComponent}
	 */
	@SuppressWarnings("restriction")
    public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException
	{
		// Exactly one instance is reported, and only while the realm node exists and is connected.
		// A missing or disconnected realm yields an empty list, not an error.
		_logger.debug("RealmsAclConfigurationManager.getConfigurationInstances() method called. runtimeComponent: "+ runtimeComponent.getId());	
		Collection<ConfigurationInstance> configInstances = new ArrayList<ConfigurationInstance>();
		nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
		if(realm != null)
        {
			if(realm.isConnected())
	 		{
				ConfigurationInstance configurationInstance = createConfigurationInstance(runtimeComponent);
				configInstances.add(configurationInstance);
			}
		}
		return configInstances;
	}
	
	/**
	 * Loads and parses the realm ACLs from the parent Realm as an {@code RealmACLsBean} object.
	 *
	 * @param runtimeComponent - a cast of {@link RuntimeComponent} to the specific implemented type.
	 * @param configurationInstance - {@link ConfigurationInstance} containing the configurationId.
	 * @return    - the loaded realm ACLs as a {@code RealmACLsBean} object.
	 */
	@SuppressWarnings("restriction")
	 public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, ConfigurationStatus status, ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException  {
		_logger.debug("RealmsAclConfigurationManager.loadConfiguration() method called. runtimeComponent: "+ runtimeComponent.getId());	
		// A null instance, null id or empty id is rejected before the realm is looked up. Apart
		// from this check, the id's value is not used.
		if(configurationInstance  == null || configurationInstance.getId() == null || configurationInstance.getId().length()<1)
        {
			_logger.error(Messages.getMessage("NUMSPME0206", new Object[]{runtimeComponent.getId()}));
            throw new NirvanaSPMException("NUMSPME0206", new Object[]{runtimeComponent.getId()}, this);
        }
	
	    // This freshly constructed bean is what callers get when the realm node is null or not
	    // connected. They get it instead of null or an exception.
	    RealmACLsBean realmAcl = new RealmACLsBean();
        nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
        if(realm != null)
        {
	        if(realm.isConnected())
	        {
	 			RealmACLHandler realmAclHnd = new RealmACLHandler(realm);
	        	realmAcl = realmAclHnd.getRealmACLs();		
	        }
	    }
	
		return realmAcl;         
    }
	
	/**
	 * Updates an existing Realm ACL in the repository with the provided configuration data.
	 * @param runtimeComponent  - a cast of {@link RuntimeComponent} to the specific implemented type.
	 * @param configurationInstance  - {@link ConfigurationInstance} containing the configurationId.
	 * @param configurationObject    - {@link RealmACLsBean} object to replace a repository Realm ACL.
	 * @return - {@code CURRENT} if the update succeeded, otherwise {@code UNKNOWN}.
	 */
	@SuppressWarnings("restriction")
	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, Object configurationObject, ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {
		_logger.debug("RealmsAclConfigurationManager.updateConfiguration() method called. runtimeComponent: "+ runtimeComponent.getId());	
        nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
		// UNKNOWN stays the result when the realm is missing, the realm is disconnected, or
		// updateRealmACL reports false.
		ConfigurationStatus configStatus = ConfigurationStatus.UNKNOWN;
        if(realm != null)
        {
			if(realm.isConnected())
        	{
				RealmACLHandler realmAclHnd = new RealmACLHandler(realm);
	        	// Any configuration object that is not a RealmACLsBean fails here with
	        	// ClassCastException. configurationInstance is never consulted by the update.
	        	RealmACLsBean realmACL = (RealmACLsBean)configurationObject;
				if(realmAclHnd.updateRealmACL(realmACL))
					configStatus = ConfigurationStatus.CURRENT;
				}
		}

		return configStatus;
	}
	
	/**
	 * This method is not supported for this implementation and throws a {@link NirvanaSPMException}.
	 * @param runtimeComponent  - a cast of {@link RuntimeComponent} to the specific implemented type.
	 * @param configurationObject - {@link RealmACLsBean} object to create in the repository.
	 */
	@SuppressWarnings("restriction")
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject, ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException 
	{
		// Creating is never supported. This method always logs the error and then throws.
		_logger.debug("RealmsAclConfigurationManager.createConfiguration() method called. runtimeComponent: "+ runtimeComponent.getId());	
		_logger.error(Messages.getMessage("NUMSPME0227", new Object[]{runtimeComponent.getId()}));
		throw new NirvanaSPMException("NUMSPME0227", new Object[]{runtimeComponent.getId()}, this);
	}
	
	/**
	 * This method is not supported for this implementation and throws a {@link NirvanaSPMException}.
	 * @param runtimeComponent - a cast of {@link RuntimeComponent} to the specific implemented type.
	 * @param configurationInstance  - {@link ConfigurationInstance} containing the configurationId
	 */
	@SuppressWarnings("restriction")
	public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance) throws IOException, PlatformManagerException
	{
	    // Deleting is never supported. This method always logs and throws, and there is no
	    // overload without a security context.
	    _logger.debug("RealmsAclConfigurationManager.deleteConfiguration() method called. runtimeComponent: "+ runtimeComponent.getId());	
		_logger.error(Messages.getMessage("NUMSPME0228", new Object[]{runtimeComponent.getId()}));
	    throw new NirvanaSPMException("NUMSPME0228", new Object[]{runtimeComponent.getId()}, this);
	}
	
	@Override
	protected String getConfigurationTypeId() {
		// Passed as the first argument when instances are built in createConfigurationInstance.
		// Changing it changes every instance this manager reports.
		return "UM-REALM-ACL";
    }

	@Override
	protected String getConfigurationDisplayPrefix() {
		// Passed to ConfigurationFactory as the display prefix of the single instance.
		return "Realm ACL";
	}

	@Override
	protected String getConfigurationCategoryPrefix() {
		// Passed to ConfigurationFactory as the category prefix. It currently has the same text as
		// the display prefix.
		return "Realm ACL";
    }
	
	@SuppressWarnings("restriction")
    @Override
    public UserCredentials getCredentials(RuntimeComponentEx runtimeComponent) throws NirvanaSPMException
    {
        // This method and every other path that reaches interfaceFactoryService need the DS setter
        // to have run first. After unset, the field is null.
        return interfaceFactoryService.getUserCredentials(runtimeComponent);
    }

	/**
	 * DS -setter
	 */
	public void setInterfaceFactoryService(NirvanaInterfaceFactoryService interfaceFactoryService)
	{
		// Declarative Services bind method. Until it is called, all realm lookups fail on the null
		// field.
		this.interfaceFactoryService = interfaceFactoryService;
	}

	public void unsetInterfaceFactoryService(NirvanaInterfaceFactoryService interfaceFactoryService)
	{
		// Clears the field unconditionally and ignores which service instance is being unbound.
		this.interfaceFactoryService = null;
	}
	
	/**
	 * Helper function to create configuration instance
	 */
	@SuppressWarnings("restriction")
    private ConfigurationInstance createConfigurationInstance(RuntimeComponentEx runtimeComponent) throws IOException {
        // The final argument is always null here, and this call requests no encoding.
        return ConfigurationFactory.createConfigurationInstance(this.getConfigurationTypeId(),
                runtimeComponent.getId(),
                getConfigurationType().getId(),
                getConfigurationDisplayPrefix(),
                getConfigurationCategoryPrefix(), null);
    }

	@SuppressWarnings("restriction")
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, ConfigurationStatus status) throws IOException, PlatformManagerException
	{
		// Delegates with a null security context. The four-argument version does not read the
		// context.
		return loadConfiguration(runtimeComponent, configurationInstance, status, null);
	}

	@SuppressWarnings("restriction")
	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, Object configurationObject) throws IOException, PlatformManagerException
	{
		// Delegates with a null security context. The four-argument update does not read the
		// context.
		return updateConfiguration(runtimeComponent, configurationInstance, configurationObject, null);
	}

	@SuppressWarnings("restriction")
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject) throws IOException, PlatformManagerException
	{
		// Delegates with a null security context. The target always throws.
		return createConfiguration(runtimeComponent, configurationObject, null);
	}
}
