/*
 * Exposes the groups of a Universal Messaging realm as configuration instances that can be listed,
 * loaded, created, updated and deleted. Each operation asks the injected factory service for the
 * runtime component's realm node and works on the server only when that node is non-null and
 * connected, handing the work to a fresh GroupsManager. createConfigurationInstance builds each
 * instance id as the type id, a hyphen and the resolved group name, and loadConfiguration and
 * deleteConfiguration strip that prefix to get the name back. The factory service is set and
 * cleared by the OSGi bind and unbind methods, and the three-argument overloads pass a null
 * security context.
 */
package com.zallador.platform.management.nirvana.configuration.groups.impl;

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
import com.zallador.platform.management.nirvana.channelsandqueues.CommonHelperUtils;
import com.zallador.platform.management.nirvana.configuration.impl.AbstractTypeManager;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.groups.GroupsBean;
import com.zallador.platform.management.nirvana.groups.GroupsManager;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered under both the plain and the secure manager interfaces for runtime components
 * matching Universal-Messaging-* and configuration type UM-GROUPS, with the factory service bound
 * through the setter and unsetter below.
 */
@SuppressWarnings({ "PMD.CommentRequired" })
/**
 * Class that acts as a {@code ConfigurationManager} for managing Nirvana Groups component.
 */
@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-GROUPS", "category=PROCESS" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class GroupsConfigurationManager extends AbstractTypeManager {
	private static final Logger _logger = LoggerFactory.getLogger(GroupsConfigurationManager.class);

	// Null until setInterfaceFactoryService runs and again after unbind; every realm lookup and
	// credential request in this class goes through it.
	private NirvanaInterfaceFactoryService interfaceFactoryService = null;

	/**
	 * Creates an {@link ConfigurationInstance} instance for each group of the realm.
	 * 
	 * @param runtimeComponent
	 *            the {@link RuntimeComponent}, for which the {@code ConfigurationInstance} instances are to be created
	 * @return the created {@code ConfigurationInstance} instances
	 * @throws PlatformManagerException
	 *             in case of problems regarding the agent client side.
	 * @throws IOException
	 *             in case of an IO-problem while accessing the agent.
	 */
	public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent)
			throws IOException, PlatformManagerException {
		_logger.debug(
				"GroupsConfigurationManager.getConfigurationInstances() method called. runtimeComponent: "
						+ runtimeComponent.getId());
		// Stays empty when the realm is null or disconnected, so callers get no groups rather than
		// an exception.
		Collection<ConfigurationInstance> configInstances = new ArrayList<>();
		nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
		if (realm != null && realm.isConnected()) {
			GroupsManager grpMgr = new GroupsManager(realm);
			List<GroupsBean> grpList = grpMgr.listGroups();
			for (GroupsBean group : grpList) {
				// Built through the same helper that createConfiguration uses, so listed ids have
				// the prefix format that loadConfiguration and deleteConfiguration parse.
				ConfigurationInstance configurationInstance = createConfigurationInstance(runtimeComponent, group);
				configInstances.add(configurationInstance);
			}
		}
		return configInstances;
	}

	/**
	 * reads the configuration details from the Nirvana Server via Nirvana Realm API and icreate an instance of
	 * {@link GroupsBean} Class
	 */
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance,
			ConfigurationStatus status, ConfigurationSecurityContext securityContext) throws IOException,
			PlatformManagerException {
		_logger.debug(
				"GroupsConfigurationManager.loadConfiguration() method called. runtimeComponent: "
						+ runtimeComponent.getId());
		// The id must be non-null and at least one character long; otherwise the error NUMSPME0240
		// is logged and thrown with the runtime component id.
		if (configurationInstance != null && configurationInstance.getId() != null
				&& configurationInstance.getId().length() >= 1) {
			// This empty bean is returned unchanged when the realm is null or disconnected.
			GroupsBean group = new GroupsBean();
			nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
			if (realm != null && realm.isConnected()) {
				// Reads an int from the instance that resolveReplacementChars needs to turn the id
				// suffix back into the group name.
				int origCharType = CommonHelperUtils.getTypeNSProperty(configurationInstance);
				// Drops the type id and its hyphen: "UM-GROUPS" has length 9, so for the id
				// "UM-GROUPS-sales" the substring starts at index 10 and yields "sales".
				String id = configurationInstance.getId().substring(getConfigurationTypeId().length() + 1,
						configurationInstance.getId().length());
				String name = CommonHelperUtils.resolveReplacementChars(id, origCharType);
				GroupsManager groupMgr = new GroupsManager(realm);
				// Replaces the default bean with whatever the lookup returns for that name.
				group = groupMgr.getGroupByName(name);
			}
			return group;
		} else {
			_logger.error(Messages.getMessage("NUMSPME0240", new Object[] { runtimeComponent.getId() })); //$NON-NLS-1$
			throw new NirvanaSPMException("NUMSPME0240", new Object[] { runtimeComponent.getId() }, this);
		}
	}

	/**
	 * Sets updated Group details to the Nirvana Server via Nirvana Realm API.
	 */
	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance, Object configurationObject,
			ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {
		_logger.debug(
				"GroupsConfigurationManager.updateConfiguration() method called. runtimeComponent: "
						+ runtimeComponent.getId());
		nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
		// Remains UNKNOWN when the realm is unavailable or updateGroupDetails returns false; it
		// becomes CURRENT only when the update reports success.
		ConfigurationStatus configStatus = ConfigurationStatus.UNKNOWN;
		if (realm != null && realm.isConnected()) {
			// The configuration object must be a GroupsBean; any other type fails this cast with a
			// ClassCastException.
			GroupsBean group = (GroupsBean) configurationObject;
			GroupsManager groupMgr = new GroupsManager(realm);
			if (groupMgr.updateGroupDetails(group)) {
				configStatus = ConfigurationStatus.CURRENT;
			}
		}
		return configStatus;
	}

	/**
	 * Creates Group on the Nirvana Server via Nirvana Realm API.
	 */
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject,
			ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {
		_logger.debug(
				"GroupsConfigurationManager.createConfiguration() method called. runtimeComponent: "
						+ runtimeComponent.getId());
		// A null object is rejected before any realm access.
		if (configurationObject == null) {
			throw new IllegalArgumentException("The provided configuration data can not be null.");
		}
		GroupsBean group = (GroupsBean) configurationObject;
		nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
		if (realm != null && realm.isConnected()) {
			GroupsManager groupMgr = new GroupsManager(realm);
			// Unlike update and delete, which report failure through a status, creation throws:
			// NUMSPME0243 when the server refuses the group and NUMSPME0247 when the realm is
			// unavailable.
			boolean isCreated = groupMgr.createGroup(group);
			if (isCreated) {
				// The returned instance carries the same id format as those produced by
				// getConfigurationInstances.
				return createConfigurationInstance(runtimeComponent, group);
			} else {
				_logger.error(Messages.getMessage("NUMSPME0243", new Object[] { group.getName(),
						runtimeComponent.getId() })); //$NON-NLS-1$
				throw new NirvanaSPMException("NUMSPME0243", new Object[] { group.getName(), runtimeComponent.getId() },
						this);
			}
		} else {
			_logger.error(Messages.getMessage("NUMSPME0247", new Object[] { runtimeComponent.getId() })); //$NON-NLS-1$
			throw new NirvanaSPMException("NUMSPME0247", new Object[] { runtimeComponent.getId() }, this);
		}
	}

	/**
	 * Deletes Group on the Nirvana Server via Nirvana Realm API.
	 */
	public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance) throws IOException, PlatformManagerException {
		_logger.debug(
				"GroupsConfigurationManager.deleteConfiguration() method called. runtimeComponent: "
						+ runtimeComponent.getId());
		nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
		// Stays false when the realm is unavailable, so that case also yields NOT_DELETED.
		boolean deleted = false;
		if (realm != null && realm.isConnected()) {
			// Recovers the group name from the id by the same steps as loadConfiguration.
			int origCharType = CommonHelperUtils.getTypeNSProperty(configurationInstance);
			String id = configurationInstance.getId().substring(getConfigurationTypeId().length() + 1,
					configurationInstance.getId().length());
			String name = CommonHelperUtils.resolveReplacementChars(id, origCharType);
			GroupsManager groupMgr = new GroupsManager(realm);
			deleted = groupMgr.deleteGroup(name);
		}
		return deleted ? ConfigurationStatus.DELETED : ConfigurationStatus.NOT_DELETED;
	}

	/**
	 * UM-GROUPS is the configurationtype for Groups.
	 * 
	 * @return configurationtype(can be used to create the id)
	 */
	@Override
	protected String getConfigurationTypeId() {
		// Serves both as the type id and as the prefix of every instance id; its length sets the
		// substring offset used to recover group names.
		return "UM-GROUPS";
	}

	// Passed to ConfigurationFactory as the display prefix of each instance.
	@Override
	protected String getConfigurationDisplayPrefix() {
		return "Groups";
	}

	// Passed to ConfigurationFactory as the category prefix of each instance.
	@Override
	protected String getConfigurationCategoryPrefix() {
		return "Groups";
	}

	@Override
	public UserCredentials getCredentials(RuntimeComponentEx runtimeComponent) throws NirvanaSPMException {
		return interfaceFactoryService.getUserCredentials(runtimeComponent);
	}

	public void setInterfaceFactoryService(NirvanaInterfaceFactoryService interfaceFactoryService) {
		this.interfaceFactoryService = interfaceFactoryService;
	}

	// Ignores its argument and clears the field.
	public void unsetInterfaceFactoryService(NirvanaInterfaceFactoryService interfaceFactoryService) {
		this.interfaceFactoryService = null;
	}

	private ConfigurationInstance createConfigurationInstance(RuntimeComponentEx runtimeComponent, GroupsBean group)
			throws IOException {
		// The map must hold a numeric typeNSProp entry, since Integer.parseInt throws a
		// NumberFormatException on a missing or non-numeric value.
		Map<String, String> typeProp = CommonHelperUtils.getTypeProperties(group.getName());
		String instanceID = getConfigurationTypeId()
				+ "-"
				+ CommonHelperUtils.resolveNameSpaceChars(group.getName(),
						Integer.parseInt(typeProp.get("typeNSProp")));
		// The whole type property map is attached to the instance.
		return ConfigurationFactory.createConfigurationInstance(instanceID, runtimeComponent.getId(),
				getConfigurationType().getId(), getConfigurationDisplayPrefix(), getConfigurationCategoryPrefix(),
				null, null, typeProp);
	}

	// Delegates with a null security context.
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance, ConfigurationStatus status) throws IOException,
			PlatformManagerException {
		return loadConfiguration(runtimeComponent, configurationInstance, status, null);
	}

	// Delegates with a null security context.
	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance, Object configurationObject) throws IOException,
			PlatformManagerException {
		return updateConfiguration(runtimeComponent, configurationInstance, configurationObject, null);
	}

	// Delegates with a null security context.
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject)
			throws IOException, PlatformManagerException {
		return createConfiguration(runtimeComponent, configurationObject, null);
	}

}
