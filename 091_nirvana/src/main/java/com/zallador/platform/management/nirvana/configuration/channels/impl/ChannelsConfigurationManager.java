/*
 * Exposes the channels of a Universal Messaging realm as configuration instances of type
 * UM-CHANNELS, with operations to list, load, update, create and delete them. Each operation asks
 * the bound interface factory service for the runtime component's realm node. When one is
 * returned, it hands the work to a new ChannelsManager built on that realm.
 * createConfigurationInstance forms instance ids as the type id, a hyphen and an encoded channel
 * name. Load, update and delete strip that prefix and decode the remainder with the instance's
 * type property to find the channel again. The interface factory service is the only mutable
 * state, set and cleared by the OSGi bind and unbind methods.
 */
package com.zallador.platform.management.nirvana.configuration.channels.impl;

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
import com.zallador.platform.management.nirvana.channelsandqueues.ChannelBean;
import com.zallador.platform.management.nirvana.channelsandqueues.ChannelsManager;
import com.zallador.platform.management.nirvana.channelsandqueues.CommonHelperUtils;
import com.zallador.platform.management.nirvana.configuration.impl.AbstractTypeManager;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers this class under both manager interfaces for runtime components whose id matches
 * Universal-Messaging-*, and has OSGi inject the interface factory service through the named bind
 * and unbind methods.
 */
@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-CHANNELS", "category=PROCESS" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class ChannelsConfigurationManager extends AbstractTypeManager {

	private static final Logger _logger = LoggerFactory.getLogger(ChannelsConfigurationManager.class);
	// Set by setInterfaceFactoryService and reset to null by unbind; every operation below reads
	// it to reach the realm, so it has to be bound before any of them is called.
	private NirvanaInterfaceFactoryService interfaceFactoryService = null;

	public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException {

		_logger.debug("ChannelsConfigurationManager.getConfigurationInstances() method called. runtimeComponent: " + runtimeComponent.getId());
		Collection<ConfigurationInstance> configInstances = new ArrayList<ConfigurationInstance>();
		// A null realm skips the listing, so the result is an empty collection rather than an
		// exception.
		nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
		if (realm != null) {
			ChannelsManager channelmgr = new ChannelsManager(realm);
			List<ChannelBean> list = channelmgr.listChannels();

			// One instance is built per channel, in the order listChannels returns them.
			for (ChannelBean channel : list) {
				// Create a configuration instance for the loaded configuration object
				ConfigurationInstance configurationInstance = createConfigurationInstance(runtimeComponent, channel);
				configInstances.add(configurationInstance);
			}
		}
		return configInstances;
	}

	public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, ConfigurationStatus status, ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {

		_logger.debug("ChannelsConfigurationManager.loadConfiguration() method called. runtimeComponent: " + runtimeComponent.getId());

		// Check the configuration instance and throw an exception if it is null or invalid
		if ((configurationInstance == null) || (configurationInstance.getId() == null) || (configurationInstance.getId().length() < 1)) {

			_logger.error(Messages.getMessage("NUMSPME0120", runtimeComponent.getId()));
			throw new NirvanaSPMException("NUMSPME0120", new Object[] { runtimeComponent.getId() }, this);
		}

		// Stays null when no realm is available, so the caller then receives null instead of an
		// error.
		ChannelBean channel = null;
		nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
		if (realm != null) {
			// Resolve the channel name from the configuration instance id
			int origCharType = CommonHelperUtils.getTypeNSProperty(configurationInstance);
			// Strips the type id and the hyphen that createConfigurationInstance prepends; for
			// example an id of UM-CHANNELS-orders starts the substring at 11 + 1 = 12 and yields
			// orders.
			String id = configurationInstance.getId().substring(getConfigurationTypeId().length() + 1, configurationInstance.getId().length());
			String name = CommonHelperUtils.resolveReplacementChars(id, origCharType);

			ChannelsManager channelmgr = new ChannelsManager(realm);
			channel = channelmgr.getChannelByName(name);
		}
		return channel;
	}

	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, Object configurationObject, ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {

		nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
		_logger.debug("ChannelsConfigurationManager.updateConfiguration () method called. runtimeComponent: " + runtimeComponent.getId());

		// UNKNOWN is kept when no realm is available or when updateChannel reports false; only a
		// true result yields CURRENT.
		ConfigurationStatus configStatus = ConfigurationStatus.UNKNOWN;

		if (realm != null) {

			int origCharType = CommonHelperUtils.getTypeNSProperty(configurationInstance);
			String id = configurationInstance.getId().substring(getConfigurationTypeId().length() + 1, configurationInstance.getId().length());
			String name = CommonHelperUtils.resolveReplacementChars(id, origCharType);
			// The cast expects the object deserialized for this type to be a ChannelBean; any
			// other type throws ClassCastException.
			ChannelBean channel = (ChannelBean) configurationObject;

			ChannelsManager channelmgr = new ChannelsManager(realm);
			boolean status = channelmgr.updateChannel(name, channel);
			if (status) {
				configStatus = ConfigurationStatus.CURRENT;
			}
		}
		return configStatus;
	}

	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject, ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {

		_logger.debug("ChannelsConfigurationManager.createConfiguration() method called. runtimeComponent: " + runtimeComponent.getId());

		// Check the provided configuration data and throw an exception if it is null
		if (configurationObject == null) {

			throw new IllegalArgumentException("The provided configuration data can not be null.");
		}

		ChannelBean channel = (ChannelBean) configurationObject;

		nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
		if (realm != null) {

			ChannelsManager channelmgr = new ChannelsManager(realm);
			boolean isCreated = channelmgr.createChannel(channel);
			// On success the instance is built from the submitted bean, so its id and display name
			// come from the bean's name.
			if (isCreated) {
				return createConfigurationInstance(runtimeComponent, channel);
			} else {
				// A false result from createChannel becomes NUMSPME0137, carrying the channel name
				// and the component id.
				_logger.error(Messages.getMessage("NUMSPME0137", channel.getName(), runtimeComponent.getId()));
				throw new NirvanaSPMException("NUMSPME0137", new Object[] { channel.getName(), runtimeComponent.getId() }, this);
			}
		} else {
			// Without a realm, creation cannot proceed, so unlike the list and load paths this
			// raises NUMSPME0119; the message is logged at debug level, not error.
			_logger.debug(Messages.getMessage("NUMSPME0119", runtimeComponent.getId()));
			throw new NirvanaSPMException("NUMSPME0119", new Object[] { runtimeComponent.getId() }, this);
		}
	}

	public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance) throws IOException, PlatformManagerException {

		_logger.debug("ChannelsConfigurationManager.deleteConfiguration() method called. runtimeComponent: " + runtimeComponent.getId());
		nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
		// Stays false when no realm is available, which reports NOT_DELETED exactly as a failed
		// deleteChannel does.
		boolean deleted = false;
		if (realm != null) {

			// Resolve the channel name from the configuration instance id and delete the channel
			int origCharType = CommonHelperUtils.getTypeNSProperty(configurationInstance);
			String id = configurationInstance.getId().substring(getConfigurationTypeId().length() + 1, configurationInstance.getId().length());
			String name = CommonHelperUtils.resolveReplacementChars(id, origCharType);
			ChannelsManager channelmgr = new ChannelsManager(realm);
			deleted = channelmgr.deleteChannel(name);
		}
		return deleted ? ConfigurationStatus.DELETED : ConfigurationStatus.NOT_DELETED;
	}

	/**
	 * Creates the configuration instance based on the provided data
	 */
	private ConfigurationInstance createConfigurationInstance(RuntimeComponentEx runtimeComponent, ChannelBean channel) {
		// typeNSProp must hold an integer string, because Integer.parseInt below throws
		// NumberFormatException otherwise; the same map is passed to the factory along with the
		// encoded id.
		Map<String, String> typeProp = CommonHelperUtils.getTypeProperties(channel.getName());
		// Configuration ID is the type id followed by "-" and the resolved channel name
		String instanceID = getConfigurationTypeId() + "-" + CommonHelperUtils.resolveNameSpaceChars(channel.getName(), Integer.parseInt(typeProp.get("typeNSProp")));
		// Display name is resolved separately from the channel name
		String displayName = CommonHelperUtils.resolveNameSpaceCharsForDisplayName(channel.getName(), Integer.parseInt(typeProp.get("typeNSProp")));
		return ConfigurationFactory.createConfigurationInstance(instanceID, runtimeComponent.getId(), getConfigurationType().getId(), displayName, getConfigurationCategoryPrefix(), null, null, typeProp);
	}

	@Override
	protected String getConfigurationTypeId() {
		// Must match the configurationTypeId property in the component annotation; its length also
		// sets where id parsing starts cutting the channel name.
		return "UM-CHANNELS";
	}

	@Override
	protected String getConfigurationDisplayPrefix() {
		return "Channels";
	}

	@Override
	protected String getConfigurationCategoryPrefix() {
		return "Universal Messaging Channels Configuration";
	}

	@Override
	public UserCredentials getCredentials(RuntimeComponentEx runtimeComponent) throws NirvanaSPMException {
		// Credentials come straight from the interface factory service for the given component.
		return interfaceFactoryService.getUserCredentials(runtimeComponent);
	}

	/**
	 * Sets the interface factory service used to access the realm
	 */
	public void setInterfaceFactoryService(NirvanaInterfaceFactoryService interfaceFactoryService) {
		this.interfaceFactoryService = interfaceFactoryService;
	}

	/**
	 * Unsets the interface factory service used to access the realm
	 */
	public void unsetInterfaceFactoryService(NirvanaInterfaceFactoryService interfaceFactoryService) {
		// Clears the field whatever service is passed, so any operation called afterwards needs a
		// fresh bind first.
		this.interfaceFactoryService = null;
	}

	// The overloads without a security context pass null for it and otherwise behave the same as
	// the full forms above.
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, ConfigurationStatus status) throws IOException, PlatformManagerException {
		return loadConfiguration(runtimeComponent, configurationInstance, status, null);
	}

	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, Object configurationObject) throws IOException, PlatformManagerException {
		return updateConfiguration(runtimeComponent, configurationInstance, configurationObject, null);
	}

	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject) throws IOException, PlatformManagerException {
		return createConfiguration(runtimeComponent, configurationObject, null);
	}
}
