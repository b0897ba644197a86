/*
 * Holds the topic prefix and the property keys for configuration change events.
 * ConfigurationChangedEventNotifier completes the prefix by appending a configuration type id and
 * fills its event properties under these keys.
 */
package com.zallador.platform.management.configuration.common.events;

public class ConfigurationChangedEventConstants {
	
    /** Topic for configuration changed events */
    public final static String TOPIC_CONFIGURATION_CHANGED_EVENTS = "com/zallador/platform/management/client/configuration/events/";
	
	// -------------------------------------------------
	// Properties definitions
	// -------------------------------------------------
    public static final String PROPERTY_CONFIGURATION_UPDATE_RESULT = "configurationUpdateResult";
    public static final String PROPERTY_CREDENTIALS_USERNAME = "@id";
    public static final String PROPERTY_CREDENTIALS_PASSWORD = "Password";
    /**
     * Key for the changed runtime component id, which the notifier puts on every event it sends
     * together with the parent id and instance id keys below.
     */
    public static final String PROPERTY_CONFIGURATION_CHANGED_RUNTIME_COMPONENTID = "runtimeComponentId";
    public static final String PROPERTY_CONFIGURATION_CHANGED_RUNTIME_COMPONENT_PARENT_ID = "parentRuntimeComponentId";
    public static final String PROPERTY_CONFIGURATION_CHANGED_CONFIG_INSTANCEID = "configurationInstanceId";
    /**
     * Only notifyEventHandlers sets this key; events from notifyEventListeners carry no node alias
     * entry.
     */
    public static final String PROPERTY_CONFIGURATION_CHANGED_NODE_ALIAS = "nodeAlias";
    public static final String PROPERTY_CONFIGURATION_STATUS = "configurationStatus";
}
