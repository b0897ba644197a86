/*
 * Publishes an OSGi event only when a configuration update actually changed something. Both public
 * methods first test the update result with isConfigurationChanged. They then build the shared
 * property map with fillBasicConfigurationChangedEventProps and deliver it synchronously through
 * EventAdmin.sendEvent. The topic is the constant prefix followed by the configuration type id.
 * The handler variant differs only in adding the node alias property, and a null or fully empty
 * result sends nothing.
 */
package com.zallador.platform.management.configuration.common.events;

import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResult;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

public class ConfigurationChangedEventNotifier {
	
	public void notifyEventListeners(EventAdmin eventAdmin, ConfigurationUpdateResult configurationUpdateResult, String configurationTypeId, String runtimeComponentId, 
			String parentRuntimeComponentId, String configurationInstanceId ) {
		if (isConfigurationChanged(configurationUpdateResult)) {
			Map<String,Object> props = fillBasicConfigurationChangedEventProps(configurationUpdateResult, runtimeComponentId, parentRuntimeComponentId, configurationInstanceId);
			// Topic example: type id COMMON-JDBC gives the prefix ending in events/ followed
			// directly by COMMON-JDBC, with no extra separator added here.
			Event event = new Event(ConfigurationChangedEventConstants.TOPIC_CONFIGURATION_CHANGED_EVENTS + configurationTypeId, props);
			eventAdmin.sendEvent(event);
		}
	}
	
	public void notifyEventHandlers(EventAdmin eventAdmin, ConfigurationUpdateResult configurationUpdateResult, String configurationTypeId, String runtimeComponentId, String parentRuntimeComponentId, String configurationInstanceId, String nodeAlias) {
		if (isConfigurationChanged(configurationUpdateResult)) {
			Map<String,Object> props = fillBasicConfigurationChangedEventProps(configurationUpdateResult, runtimeComponentId, parentRuntimeComponentId, configurationInstanceId);
			// Put after the basic properties, so the alias sits beside the component, parent and
			// instance ids in the same map.
			props.put(ConfigurationChangedEventConstants.PROPERTY_CONFIGURATION_CHANGED_NODE_ALIAS, nodeAlias);
			Event event = new Event(ConfigurationChangedEventConstants.TOPIC_CONFIGURATION_CHANGED_EVENTS + configurationTypeId, props);
			eventAdmin.sendEvent(event);
		}
	}
	
	private Map<String,Object> fillBasicConfigurationChangedEventProps(ConfigurationUpdateResult configurationUpdateResult, String runtimeComponentId, String parentRuntimeComponentId, String configurationInstanceId) {
		Map<String,Object> props =  new HashMap<>();
		props.put(ConfigurationChangedEventConstants.PROPERTY_CONFIGURATION_CHANGED_RUNTIME_COMPONENTID, runtimeComponentId);
		props.put(ConfigurationChangedEventConstants.PROPERTY_CONFIGURATION_CHANGED_RUNTIME_COMPONENT_PARENT_ID, parentRuntimeComponentId);
		props.put(ConfigurationChangedEventConstants.PROPERTY_CONFIGURATION_CHANGED_CONFIG_INSTANCEID, configurationInstanceId);
		// The whole update result goes into the event, so handlers can see which entries landed in
		// each change list, not just that something changed.
		props.put(ConfigurationChangedEventConstants.PROPERTY_CONFIGURATION_UPDATE_RESULT, configurationUpdateResult);
		return props;
	}
	
    /**
     * True only for a non-null result where at least one of the five lists is non-empty: created,
     * updated, deleted, deletion in progress or deletion failed. Each getter must return a
     * non-null collection, or isEmpty throws a NullPointerException.
     */
    private boolean isConfigurationChanged(ConfigurationUpdateResult configuraitonUpdateResult) {
       return ((configuraitonUpdateResult != null) && ((!configuraitonUpdateResult.getCreated().isEmpty())
                || (!configuraitonUpdateResult.getUpdated().isEmpty())
                || (!configuraitonUpdateResult.getDeleted().isEmpty())
                || (!configuraitonUpdateResult.getDeletionInProgress().isEmpty())
                || (!configuraitonUpdateResult.getDeletionFailed().isEmpty())));
   }
}
