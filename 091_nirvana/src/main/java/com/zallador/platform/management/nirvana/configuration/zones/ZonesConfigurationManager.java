/*
 * Manages the zone membership of a messaging realm as one UM-ZONE configuration instance, and
 * reads, creates, updates and deletes that zone through task objects. Each public operation first
 * asks the bound interface factory service for the runtime component's realm node, and for its
 * user credentials where needed. It then acts only when that realm is non-null and connected.
 * Create, update and delete run a ZoneCreateTask, ZoneUpdateTask or ZoneDeleteTask built with a
 * FileInterfaceParser, while loading only reads the zone through a ZoneCreateTask. The
 * three-argument overloads delegate with a null security context.
 */
package com.zallador.platform.management.nirvana.configuration.zones;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.configuration.spi.SecureConfigurationManager;
import org.osgi.service.component.annotations.Reference;

import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nSecurityException;
import com.pcbsys.nirvana.client.nSessionNotConnectedException;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import com.zallador.platform.management.nirvana.configuration.clusters.tasks.ClusterZoneTask;
import com.zallador.platform.management.nirvana.configuration.clusters.tasks.FileInterfaceParser;
import com.zallador.platform.management.nirvana.configuration.impl.AbstractTypeManager;
import com.zallador.platform.management.nirvana.configuration.zones.tasks.ZoneCreateTask;
import com.zallador.platform.management.nirvana.configuration.zones.tasks.ZoneDeleteTask;
import com.zallador.platform.management.nirvana.configuration.zones.tasks.ZoneUpdateTask;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.zones.ZoneBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ZonesConfigurationManager.java
 * 
 * ZonesConfigurationManager implements the createConfiguration, loadConfiguration, updateConfiguration, getConfigurationInstances
 * and deleteConfiguration methods of AbstractTypeManager.
 */

@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-ZONE", "category=PROCESS" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class ZonesConfigurationManager extends AbstractTypeManager
{
	private static final Logger _logger = LoggerFactory.getLogger(ZonesConfigurationManager.class);
	// Set and cleared by the component framework through the bind and unbind methods named in the
	// @Component reference; the operations below dereference it directly, so it must be bound
	// before any of them is called.
	private NirvanaInterfaceFactoryService interfaceFactoryService = null;
	
	// Returns an empty list or exactly one instance: one when isRealmInZone finds a connected
	// realm whose zone manager reports a zone, none when the realm is null, disconnected, outside
	// a zone, or its session drops during the check.
	public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException 
	{
        _logger.debug("ZonesConfigurationManager.getConfigurationInstances(): {}", runtimeComponent.getId());
        ConfigurationInstance configurationInstance;
        Collection<ConfigurationInstance> configInstances = new ArrayList<ConfigurationInstance>();
        nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
		if(isRealmInZone(realm))
		{
		  configurationInstance= createConfigurationInstance(runtimeComponent);
          configInstances.add(configurationInstance);
		}
		return configInstances;
	}

	// Returns a fresh, empty ZoneBean when the realm is null or disconnected, so callers always
	// get a non-null object; otherwise returns the zone read from the realm.
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, ConfigurationStatus status, ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {
		   _logger.debug("ZonesConfigurationManager.loadConfiguration() method called. runtimeComponent: " + runtimeComponent.getId());
	        ZoneBean zone=new ZoneBean();
	        nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
	     
	        if(realm!=null && realm.isConnected()){
	            // The task is used only as a reader here, so the parser and credentials are null
	            // and execute is never called; the empty bean is what the task starts from.
	            ZoneCreateTask createTask = new ZoneCreateTask(runtimeComponent,null,realm,null,zone);
	            try {
	              zone=createTask.getZone(); 
	            } catch (nSessionNotConnectedException e) {
					// A session that drops between the isConnected check and the read becomes
					// NirvanaSPMException NUMSPME0260 naming the realm.
					_logger.error(Messages.getMessage("NUMSPME0260", realm.getName()), e);
					throw new NirvanaSPMException("NUMSPME0260", new Object[] {realm.getName()}, e, this);
	            }
	        }
			return zone;
	  }

	// Only a true result from the update task yields CURRENT; the status stays UNKNOWN when the
	// realm is null or disconnected, when the task reports no modification, or when it fails with
	// a security, argument or other client exception, which are logged but not rethrown.
	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, Object configurationObject, ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {
		 _logger.debug("ZonesConfigurationManager.updateConfiguration() method called. runtimeComponent: {}", runtimeComponent.getId());
	        nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
	        UserCredentials userCredentials=  interfaceFactoryService.getUserCredentials(runtimeComponent);
	    	ConfigurationStatus configStatus = ConfigurationStatus.UNKNOWN;
	        if(realm!=null && realm.isConnected()){
	            boolean isModified=false;
	            // A configuration object of another type fails here with ClassCastException; a
	            // null one passes the cast and reaches the task.
	            ZoneBean zone=(ZoneBean) configurationObject;
	            ClusterZoneTask updateTask = new ZoneUpdateTask(runtimeComponent,new FileInterfaceParser(runtimeComponent),realm,userCredentials,zone);
	            try {
					 isModified = updateTask.execute();
					 if(isModified) configStatus= ConfigurationStatus.CURRENT;
				} catch (nSessionNotConnectedException e) {
					// Unlike the other client exceptions, a lost session is not absorbed but
					// rethrown as NUMSPME0260.
					_logger.error(Messages.getMessage("NUMSPME0260", realm.getName()), e);
					throw new NirvanaSPMException("NUMSPME0260", new Object[] {realm.getName()}, e, this);
	            } catch (nSecurityException | nIllegalArgumentException e) {
					_logger.error("Zone update failed for runtime component " + runtimeComponent.getId(), e);
				} catch (nBaseClientException e) {
					_logger.error("Zone update failed for runtime component " + runtimeComponent.getId(), e);
				}
	        } 
			return configStatus;

	}
	
	/**
	 * Create a Nirvana zone from the configuration object and return configuration instance for it.
	 */
	public ConfigurationInstance  createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject, ConfigurationSecurityContext securityContext) 
			throws IOException, PlatformManagerException{
        _logger.debug("ZonesConfigurationManager.createConfiguration() method called. runtimeComponent: {}", runtimeComponent.getId());
        // Null input is rejected before any realm lookup, so the factory service is not touched
        // for it.
        if (configurationObject == null) { throw new IllegalArgumentException("The provided coAbstractTypnfiguration data can not be null."); }
        ZoneBean zone = (ZoneBean) configurationObject;
        nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
        UserCredentials userCredentials = interfaceFactoryService.getUserCredentials(runtimeComponent);
        // A null or disconnected realm is an error for creation (NUMSPME0247), whereas update and
        // delete merely report a status in that case.
        if(realm!=null && realm.isConnected())
        {
           ClusterZoneTask createTask = new ZoneCreateTask(runtimeComponent,new FileInterfaceParser(runtimeComponent),realm,userCredentials,zone);
           boolean isCreated=false;
           // A session, security, argument or other client exception from execute leaves isCreated
           // false, so the caller sees NUMSPME0249 naming the zone and runtime component instead
           // of the client exception.
           try {
        	  isCreated = createTask.execute();
        	} catch (nSessionNotConnectedException e) {
        	   e.printStackTrace();
        	} catch (nSecurityException | nIllegalArgumentException e) {
        	} catch (nBaseClientException e) {
        	}
           
           if (isCreated) {
        	   // The returned instance has the same fixed id that getConfigurationInstances
        	   // reports, so the new zone is found again on the next listing.
        	   return createConfigurationInstance(runtimeComponent);
           } else {
			_logger.error(Messages.getMessage("NUMSPME0249",new Object[]{zone.getName(),runtimeComponent.getId()}));
			throw new NirvanaSPMException("NUMSPME0249", new Object[]{zone.getName(),runtimeComponent.getId()},this);
           }
        } else {
        	_logger.debug(Messages.getMessage("NUMSPME0247", new Object[]{runtimeComponent.getId()}));
			throw new NirvanaSPMException("NUMSPME0247",new Object[]{runtimeComponent.getId()}, this);
        }
	}

	/**
	 * Delete Nirvana zone that is represented by configuration instance and return status.
	 */
	public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance) throws IOException, PlatformManagerException 
	{
        _logger.debug("ZonesConfigurationManager.deleteConfiguration() method called. runtimeComponent: "+ runtimeComponent.getId());
        nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
        UserCredentials userCredentials=  interfaceFactoryService.getUserCredentials(runtimeComponent);
        boolean deleted=false;
		try {
			// Deletion runs only when the realm is connected and already in a zone; with no zone,
			// deleted stays false and the result is NOT_DELETED rather than an exception. The
			// getZone call sits inside the try so a disconnect during this check also maps to
			// NUMSPME0260.
			if(realm!=null && realm.isConnected() && (realm.getZoneManager().getZone())!=null){
				   ClusterZoneTask deleteTask = new ZoneDeleteTask(runtimeComponent,new FileInterfaceParser(runtimeComponent),realm,userCredentials);
				   deleted = deleteTask.execute();				
			}
		} catch (nSessionNotConnectedException e) {
			    _logger.error(Messages.getMessage("NUMSPME0260", realm.getName()), e);
			    throw new NirvanaSPMException("NUMSPME0260", new Object[] {realm.getName()}, e, this);
		} catch (nSecurityException | nIllegalArgumentException e) {
			_logger.error("Zone deletion failed for runtime component " + runtimeComponent.getId(), e);
		} catch (nBaseClientException e) {
			_logger.error("Zone deletion failed for runtime component " + runtimeComponent.getId(), e);
		}	
		
		// Security, argument and other client failures fall through to here with deleted still
		// false, giving NOT_DELETED.
		return(deleted)?ConfigurationStatus.DELETED:ConfigurationStatus.NOT_DELETED;
	}
	@Override
	protected String getConfigurationTypeId() {
		// Matches the configurationTypeId property in the @Component declaration, and
		// createConfigurationInstance also uses it as the instance id.
		return "UM-ZONE";
	}
	
	@Override
	protected String getConfigurationDisplayPrefix() {
		// Passed into every instance built by createConfigurationInstance as its display prefix.
		return "Zone";
	}

	@Override
	protected String getConfigurationCategoryPrefix() {
		return "Zone";
	}
	
	@Override
	public UserCredentials getCredentials(RuntimeComponentEx runtimeComponent)
			throws NirvanaSPMException {
		// Same credential source that create, update and delete hand to their tasks.
		return interfaceFactoryService.getUserCredentials(runtimeComponent);
	}

    /**
     * Binds the NirvanaInterfaceFactoryService implementation.
     *
     * @param interfaceFactoryService the new NirvanaInterfaceFactoryService implementation.
     */
    public void setInterfaceFactoryService(NirvanaInterfaceFactoryService interfaceFactoryService) {
        this.interfaceFactoryService = interfaceFactoryService;
    }

	/**
     * Unbinds the NirvanaInterfaceFactoryService implementation.
     *
     * @param interfaceFactoryService the NirvanaInterfaceFactoryService implementation.
     */
    public void unsetInterfaceFactoryService(NirvanaInterfaceFactoryService interfaceFactoryService) {
        // Clears the field whatever argument is passed, leaving the manager unusable until a
        // service is bound again.
        this.interfaceFactoryService = null;
    }
    
    /**
     * Builds the configuration instance describing the zone of the given runtime component.
     */
	private ConfigurationInstance createConfigurationInstance(RuntimeComponentEx runtimeComponent) throws IOException {
		// The instance id is the constant type id, so the zone instances of different runtime
		// components share the id "UM-ZONE" and differ only by runtimeComponent.getId().
		String instanceID = getConfigurationTypeId();
		return ConfigurationFactory.createConfigurationInstance(
				instanceID, 
				runtimeComponent.getId(),
				getConfigurationType().getId(),
				getConfigurationDisplayPrefix(), 
				getConfigurationCategoryPrefix(), null, null, null);
	}
	
	 /**
     * Check is the node member of the Nirvana Zone.
     * @param realmNode The node to check for a zone
     * @return true if the realm node is in the zone
     */
	private boolean isRealmInZone(nRealmNode realmNode) {
		try {
			// Short-circuit order matters: a null realm never reaches isConnected, and
			// getZoneManager is only called on a connected realm; a disconnect during getZone is
			// reported as false, not thrown.
			return (realmNode != null && realmNode.isConnected() && realmNode.getZoneManager().getZone()!=null);
		} catch (nSessionNotConnectedException e) {
			return false;
		}		
	}
	
	
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance,
			ConfigurationStatus status) throws IOException,
			PlatformManagerException {
		// The four-argument loadConfiguration never reads its security context, so passing null
		// gives the same result.
		return loadConfiguration(runtimeComponent, configurationInstance, status, null);
	}

	public ConfigurationStatus updateConfiguration(
			RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance,
			Object configurationObject) throws IOException,
			PlatformManagerException {
		// The four-argument updateConfiguration ignores its security context as well, so this
		// overload behaves identically.
		return updateConfiguration(runtimeComponent, configurationInstance, configurationObject,null);
	}

	public ConfigurationInstance createConfiguration(
			RuntimeComponentEx runtimeComponent, Object configurationObject)
			throws IOException, PlatformManagerException {
		// The three-argument createConfiguration does not read the security context either.
		return createConfiguration(runtimeComponent, configurationObject,null);
	}

}
