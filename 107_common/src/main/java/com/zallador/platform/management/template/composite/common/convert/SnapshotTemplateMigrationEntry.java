/*
 * Holds one migration's instance name, product id, argument properties and settings directory.
 * Properties are cloned on the way in and again on every get, so neither the caller nor a reader
 * can change the stored copy. The instance name and properties may be null.
 */
package com.zallador.platform.management.template.composite.common.convert;

import java.io.File;
import java.util.Properties;

public class SnapshotTemplateMigrationEntry
{
	private String instanceName;
	private String productId;
	private Properties properties;
	private File settingsDir;
	

	public SnapshotTemplateMigrationEntry(String instanceName, String productId, Properties properties, File settingsDir)
	{
		this.instanceName = instanceName;
		this.productId = productId;
		if (properties != null)
		{
			this.properties = (Properties)properties.clone();	
		}
		
		this.settingsDir = settingsDir;
	}

	public String getInstanceName()
	{
		return instanceName;
	}

	public String getProductId()
	{
		return productId;
	}

	public Properties getProperties()
	{	
		if (properties == null)
		{
			return null;
		}
		return (Properties)properties.clone();
	}

	public File getSettingsDir()
	{
	
		return this.settingsDir;
	}
}
