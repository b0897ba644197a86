package com.zallador.platform.management.inventory.impl;

import com.zallador.platform.management.common.Suite;
import com.zallador.platform.management.inventory.spi.Inventory;

import java.io.File;
import java.util.Map;

/**
 * Simple {@link Inventory} base implementation with simple resolution of OSGi properties.
 * 
 */
public abstract class AbstractInventory
	implements Inventory
{
	// The supported property keys
	public final static String KEY_RUNTIME_COMPONENT_ID = "runtimeComponentId";

	public final static String KEY_DISPLAY_NAME = "displayName";

	public final static String KEY_PARENT_RUNTIME_COMPONENT_ID = "parentRuntimeComponentId";

	public final static String KEY_INSTANCE_HOME = "instanceHome";

	public final static String KEY_CONFIGURATION_HOME = "configurationHome";

	// The instance specific indexes
	protected String displayName;

	protected String runtimeComponentId;

	protected String parentRuntimeComponentId;

	protected File instanceHome;

	protected File configurationHome;

	/**
	 * Helper method to retrieve the property with a certain key and provide a safe default.
	 * 
	 * @param properties the properties store
	 * @param key the property key
	 * @param defaultValue the default property value if none is provided
	 * @return the property value
	 */
	protected String resolveProperty(Map<String, String> properties, String key, String defaultValue)
	{
		String value = properties.get(key);
		// A null, empty or whitespace-only value counts as absent. Any other value is returned
		// untrimmed, so " x " stays " x ".
		if (null != value && !value.trim().isEmpty()) {
			return value;
		}
		return defaultValue;
	}

	/**
	 * Activation method of this component.
	 * 
	 * @param properties The OSGi properties
	 */
	public void activate(Map<String, String> properties)
	{
		this.runtimeComponentId = resolveProperty(properties, KEY_RUNTIME_COMPONENT_ID, null);
		this.parentRuntimeComponentId = resolveProperty(properties, KEY_PARENT_RUNTIME_COMPONENT_ID, null);
		this.displayName = resolveProperty(properties, KEY_DISPLAY_NAME, null);

		// The install directory is the default. instanceHomeDir is null here only when no property
		// is set and the install directory is also null. An absolute path (such as that default) is
		// taken as it is, a relative one is resolved against the install directory.
		String instanceHomeDir = resolveProperty(properties, KEY_INSTANCE_HOME, Suite.getSagInstallDir());
		if(instanceHomeDir != null){
			this.instanceHome = new File(instanceHomeDir).isAbsolute() ? new File(instanceHomeDir) : new File(Suite.getSagInstallDir(), instanceHomeDir);
		}
		
		String confHomeDir = resolveProperty(properties, KEY_CONFIGURATION_HOME, null);
		// The configuration home stays null unless the property is set. An absolute value is
		// taken as it is, a relative one is resolved against the install directory.
		if(confHomeDir != null){
			this.configurationHome = new File(confHomeDir).isAbsolute() ? new File(confHomeDir) : new File(Suite.getSagInstallDir(), confHomeDir);
		}
	}
}
