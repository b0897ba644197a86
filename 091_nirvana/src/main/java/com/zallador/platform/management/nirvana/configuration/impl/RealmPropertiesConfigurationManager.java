/*
 * Exposes a Universal Messaging realm's configuration groups as configuration instances of the
 * common system-properties type, registered as an OSGi component bound to an interface factory
 * service. getConfigurationInstances lists one instance per realm group, with an id that
 * getInstanceId builds from the type id and the group name. loadConfiguration and
 * updateConfiguration take such an id, map it back to a group through findGroupName, and then
 * either copy the group's entries into a Properties object or write changed values back and commit
 * the group. Each call asks the interface factory service for the realm node again rather than
 * keeping it in a field. Creating and deleting instances are not supported.
 */
package com.zallador.platform.management.nirvana.configuration.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import org.osgi.service.component.annotations.Reference;

import com.pcbsys.foundation.collections.SortedObject;
import com.pcbsys.nirvana.nAdminAPI.nAdminIllegalArgumentException;
import com.pcbsys.nirvana.nAdminAPI.nConfigEntry;
import com.pcbsys.nirvana.nAdminAPI.nConfigGroup;
import com.pcbsys.nirvana.nAdminAPI.nConfigurationException;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.configuration.spi.SecureConfigurationManager;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.manager.NirvanaRealmManager;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration manager for realm server properties
 */
@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=COMMON-SYSPROPS", "category=PROCESS" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class RealmPropertiesConfigurationManager extends NirvanaRealmManager implements SecureConfigurationManager
{
    /**
     * Logger delegate
     */
	private static final Logger _logger = LoggerFactory.getLogger(RealmPropertiesConfigurationManager.class);
    // Number of leading characters that extractGroupName cuts from an instance id after turning
    // underscores into spaces; it is used only on the fallback path of findGroupName.
    private static final int GROUP_START_INDEX = 16;

    
    /** {@inheritDoc} */
    public ConfigurationType getConfigurationType()
    {
        // The try/finally only pairs the entry and exit debug lines; the type comes from the
        // shared factory on every call.
        try
        {           
            _logger.debug("---> RealmPropertiesConfigurationManager.getConfigurationType");            
            return ConfigurationTypesFactory.createCommonSysProps();
        }
        finally
        {
            _logger.debug("<--- RealmPropertiesConfigurationManager.getConfigurationType");            
        }
    }

    private String getInstanceId(String groupName)
    {        
        try
        {           
            _logger.debug("---> RealmPropertiesConfigurationManager.getInstanceIdgroupName: " + groupName);
            // Each run of whitespace becomes a single underscore, so "Event  Storage" with two
            // spaces and "Event Storage" both give "Event_Storage". The mapping is therefore not
            // exactly reversible, which is why findGroupName compares against the real group names
            // first.
            String PropertyGroup = groupName.replaceAll("\\s+", "_");
            // The id is the configuration type id, a hyphen, then the converted group name, so
            // group "Event Storage" becomes "<type id>-Event_Storage".
            return getConfigurationType().getId() + "-" + PropertyGroup;
        }
        finally
        {
            _logger.debug("<--- RealmPropertiesConfigurationManager.getInstanceIdgroupName: " + groupName);            
        }
    }
    
    // Turns an instance id back into a group name: restores spaces and drops the configuration type prefix
    private String extractGroupName(String id) {
        // Every underscore turns back into a space, including underscores that were in the
        // original group name, so the result can differ from the real name when the id did not
        // match any group.
        String temp = id.replaceAll("_", " ");
        return temp.substring(GROUP_START_INDEX);
    }

    // Finds the realm group whose instance id matches the given id, else falls back to extractGroupName
    private String findGroupName(nRealmNode realm, String id) throws IOException, PlatformManagerException {
        // Rebuilding each group's id with getInstanceId and comparing it to the given id recovers
        // the exact group name, including spacing and underscores that extractGroupName cannot
        // restore.
        Enumeration<SortedObject> groups = realm.getConfigGroups();
        while (groups.hasMoreElements()) {
            nConfigGroup group = (nConfigGroup) groups.nextElement();
            if (getInstanceId(group.getName()).equals(id)) {
                return group.getName();
            }
        }
        // Reached only when no current group produces this id; the caller then looks up whatever
        // name extractGroupName derives.
        return extractGroupName(id);
    }

    /** {@inheritDoc} */
    public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent)
            throws IOException, PlatformManagerException
    {
    	// Created before the try so the finally block can log it on every exit path, including the
    	// null return and the exception.
    	Collection<ConfigurationInstance> instances = new ArrayList<ConfigurationInstance>();
        try
        {           
            _logger.debug("---> RealmPropertiesConfigurationManager.getConfigurationInstances() " + runtimeComponent.getId());            
            // Only realm server components have config groups; any other component type is
            // rejected with NUMSPME0060.
            if(runtimeComponent instanceof NirvanaRealmServer)
            {
                nRealmNode currentRealm = getInterfaceFactoryService().getRealmNode(runtimeComponent);
                // A missing realm node gives null rather than an empty collection, so callers must
                // tell "no realm" apart from "realm with no groups".
                if (currentRealm != null)
                {
                    Enumeration<SortedObject> realmConfigGroups = currentRealm.getConfigGroups();
                    nConfigGroup configGroup;
                    while (realmConfigGroups.hasMoreElements())
                    {
                        configGroup = (nConfigGroup) realmConfigGroups.nextElement();
                        // The instance id, built by getInstanceId, is the key that
                        // loadConfiguration and updateConfiguration later resolve back to this
                        // group; the group name and description become the instance's name and
                        // description.
                        ConfigurationInstance instance = ConfigurationFactory.createConfigurationInstance(getInstanceId(configGroup.getName()),
                                runtimeComponent.getId(),
                                getConfigurationType().getId(),
                                configGroup.getName(),
                                configGroup.getDescription(),
                                null);
                        instances.add(instance);
                    }
                }
                else
                {
                    return null;
                }
            }
            else
            {
                _logger.error(Messages.getMessage("NUMSPME0060"));
                throw new NirvanaSPMException("NUMSPME0060", this);
            }
        }
        finally
        {
            _logger.debug("<--- RealmPropertiesConfigurationManager.getConfigurationInstances() " + instances);            
        }
        return instances;
    }

    /** {@inheritDoc} */
    public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance,
            ConfigurationStatus status) throws IOException, PlatformManagerException
    {
        // Delegates to the four-argument overload with no security context.
        return loadConfiguration(runtimeComponent, configurationInstance, status, null);
    }

    /** {@inheritDoc} */
    public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance,
            Object configurationObject) throws IOException, PlatformManagerException
    {
        // Delegates to the four-argument overload with no security context.
        return updateConfiguration(runtimeComponent, configurationInstance, configurationObject, null);
    }

	/** {@inheritDoc} */
    public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance, ConfigurationStatus status,
			ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException
	{
    	try
    	{       
    		_logger.debug("---> RealmPropertiesConfigurationManager.loadConfiguration() " + runtimeComponent.getId());    		
    		// A null instance, a null id or an empty id is rejected before any realm lookup,
    		// because findGroupName needs an id to match against.
    		if (configurationInstance == null ||
	    			configurationInstance.getId() == null ||
	    			configurationInstance.getId().length() < 1)
	        {
                _logger.error(Messages.getMessage("NUMSPME0061", RealmPropertiesConfigurationManager.class.getName()));
	            throw new NirvanaSPMException("NUMSPME0061", this);
	        }
	        // Unlike getConfigurationInstances, this method does not check the component type, and
	        // a missing realm node yields this empty Properties rather than null.
	        Properties realmProps = new Properties();
	        nRealmNode currentRealm = getInterfaceFactoryService().getRealmNode(runtimeComponent);
        	if (currentRealm != null)
	        {
        	    // Resolves the instance id to the realm's own group name, so group names
        	    // containing underscores or repeated spaces are still found.
        	    String groupName = findGroupName(currentRealm, configurationInstance.getId());
                nConfigGroup configGroup = currentRealm.getConfigGroup(groupName);
	            Enumeration<?> configEntries = configGroup.getItems();
	            nConfigEntry configEntry;	            
	            while( configEntries.hasMoreElements())
	            {
	                configEntry = (nConfigEntry) configEntries.nextElement();
	                // Entry names become keys and their values become values, so the Properties
	                // object mirrors the group's current items one to one.
	                realmProps.put(configEntry.getName(), configEntry.getValue());
	            }
	        }
	        return realmProps;
    	}
    	finally
    	{
    		_logger.debug("<--- RealmPropertiesConfigurationManager.loadConfiguration() " + runtimeComponent.getId());    		
    	}
	}

	/** {@inheritDoc} */
	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance, Object configurationObject,
			ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException
	{
		try
        {           
            _logger.debug("---> RealmPropertiesConfigurationManager.updateConfiguration " + runtimeComponent.getId());            
            // Stays UNKNOWN when the component is not a realm server or the realm node is missing;
            // in those cases nothing is written.
            ConfigurationStatus configStatus = ConfigurationStatus.UNKNOWN;
            if(runtimeComponent instanceof NirvanaRealmServer)
            {
                // The update payload must be a Properties object, the same shape that
                // loadConfiguration returns.
                if(!(configurationObject instanceof Properties))
                {
                    _logger.error(Messages.getMessage("NUMSPME0060"));
                    throw new NirvanaSPMException("NUMSPME0060", this);
                }                
                Properties props = (Properties) configurationObject;
                nRealmNode currentRealm = getInterfaceFactoryService().getRealmNode(runtimeComponent);
                if (currentRealm != null)
                {   
                    String groupName = findGroupName(currentRealm, configurationInstance.getId());
                    nConfigGroup configGroup = currentRealm.getConfigGroup(groupName);
                    
                    // Entries are cast to String, so keys and values put in through Properties.put
                    // as other types cause a ClassCastException rather than a NirvanaSPMException.
                    for (Map.Entry<Object, Object> propEntry : props.entrySet())
                    {
                        String key = (String) propEntry.getKey();
                        String value = (String) propEntry.getValue();
                        nConfigEntry configEntry = null;
                        try
                        {
                            // Each key must name an existing entry in the group; an unknown key
                            // ends the update with NUMSPME0064 before commitConfig is reached.
                            configEntry = configGroup.find(key);
                        }
                        catch (nAdminIllegalArgumentException e)
                        {
                            _logger.error(Messages.getMessage("NUMSPME0064"));
                            throw new NirvanaSPMException("NUMSPME0064", e, this);
                        }      
                        if (configEntry != null)
                        {
                            // Only values that differ from the current entry are set, so an
                            // unchanged Properties object from loadConfiguration leads to no
                            // setValue calls.
                            if (!configEntry.getValue().equals(value))
                            {
                                try
                                {
                                    configEntry.setValue(value);
                                }
                                catch (nAdminIllegalArgumentException e)
                                {
                                    _logger.error(Messages.getMessage("NUMSPME0062"));
                                    throw new NirvanaSPMException("NUMSPME0062", e, this);
                                }
                                catch (nConfigurationException e)
                                {
                                    _logger.error(Messages.getMessage("NUMSPME0063"));
                                    throw new NirvanaSPMException("NUMSPME0063", e, this);
                                }
                            }
                        }
                        else
                        {
                            _logger.error(Messages.getMessage("NUMSPME0064"));
                            throw new NirvanaSPMException("NUMSPME0064", this);
                        }
                    }
                    try
                    {
                        // Called once, after every entry has been checked and set, so any
                        // exception thrown in the loop means the group is never committed by this
                        // call.
                        currentRealm.commitConfig(configGroup);
                    }
                    catch (nConfigurationException e)
                    {
                        _logger.error(Messages.getMessage("NUMSPME0063"));
                        throw new NirvanaSPMException("NUMSPME0063", e, this);
                    }
                    
                    // Reported only after commitConfig returns without an exception.
                    configStatus = ConfigurationStatus.CURRENT;
                }
            }
            return configStatus;
        }
        finally
        {
            _logger.debug("<--- RealmPropertiesConfigurationManager.updateConfiguration " + runtimeComponent.getId());            
        }
	}

	/** {@inheritDoc} */
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent,
			Object configurationObject, ConfigurationSecurityContext securityContext)
	{
		// Always throws: this manager only exposes the realm's existing groups and never creates
		// new ones.
		throw new  UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance)
	{
		// Always throws: realm config groups cannot be removed through this manager.
		throw new  UnsupportedOperationException();
	}

    /** {@inheritDoc} */
    public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject)
            throws IOException, PlatformManagerException
    {
        // Delegates to the three-argument overload, which always throws
        // UnsupportedOperationException.
        return createConfiguration(runtimeComponent, configurationObject, null);
    }

}
