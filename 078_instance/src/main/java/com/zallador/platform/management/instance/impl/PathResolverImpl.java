/*
 * Expands placeholders in a path expression for a runtime component by building a Properties map
 * of known values and passing it, with the expression, to Eval.strict. Instances contribute their
 * home, configuration home and name, and process or engine instances also use their home as the
 * profile directory. Other components use the product's profile directory or, if it has none, the
 * suite install directory. The instance name is fetched from the optional
 * InstanceManagementService only when the expression contains the ${instance.name} placeholder.
 */
package com.zallador.platform.management.instance.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.instance.InstanceManagementService;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.instance.PathResolver;
import com.zallador.platform.management.inventory.spi.Instance;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.Eval;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.StrictEvaluationException;

import java.io.File;
import java.util.Properties;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;

@Component(service = PathResolver.class)
public class PathResolverImpl implements PathResolver
{
	/**
	 * Placeholder keys, written as ${key} in expressions. Example: ${installation}/bin becomes the
	 * absolute install path followed by /bin.
	 */
	static final String PROP_NAME_PROFILE_DIR = "profile";
	static final String PROP_NAME_INSTALLATION_DIR = "installation";
	static final String PROP_NAME_INSTANCE_NAME = "instance.name";
	static final String PROP_NAME_INSTANCE_HOME = "instance.home";
	static final String PROP_NAME_CONFIGURATION_HOME = "instance.configuration";

	final static Logger logger = LoggerFactory.getSlf4jLogger(PathResolverImpl.class);

	/**
	 * Optional dynamic reference that may be null at any time. When it is null, instance names
	 * come only from the Instance itself.
	 */
	private InstanceManagementService instanceManagement = null;

	@Override
	public String resolve(String expression, RuntimeComponentEx runtimeComponent) throws PlatformManagerException
	{
		// Created for each call and holding only the values derived from this runtime component.
		Properties properties = new Properties();

		File installDir = runtimeComponent.getProduct().getSuiteInstallDirectory();
		properties.setProperty(PROP_NAME_INSTALLATION_DIR, installDir.getAbsolutePath());

		// For instances in categories other than PROCESS and ENGINE, no profile key is set, so a
		// ${profile} placeholder has no value.
		if (runtimeComponent instanceof Instance)
		{
			Instance instance = (Instance) runtimeComponent;
			properties.setProperty(PROP_NAME_INSTANCE_HOME, instance.getInstanceHome().getAbsolutePath());
			properties.setProperty(PROP_NAME_CONFIGURATION_HOME, instance.getConfigurationHome().getAbsolutePath());

			// fall back to the instance's own name if the instance management service did not provide one
			if (addInstanceNameProperty(properties, runtimeComponent.getId(), expression) == null)
			{
				// Reached when the expression lacks ${instance.name}, the service is unbound, the
				// service returned no name, or the service threw.
				properties.setProperty(PROP_NAME_INSTANCE_NAME, instance.getInstanceName());
			}

			// profile directory = instance directory for process and engine instances
			if (instance.getCategory() == Category.PROCESS || instance.getCategory() == Category.ENGINE)
			{
				properties.setProperty(PROP_NAME_PROFILE_DIR, instance.getInstanceHome().getAbsolutePath());
			}
		}

		// profile directory = product profile directory (or suite home directory) for non-instance runtime components 
		else
		{
			// Example: a component whose product has no profile directory gets profile set to the
			// install directory path.
			File profileDir = runtimeComponent.getProduct().getProfileDir();
			if (profileDir == null)
			{
				profileDir = installDir;
			}
			properties.setProperty(PROP_NAME_PROFILE_DIR, profileDir.getAbsolutePath());

			// add instance.name property if the instance management service provides one
			addInstanceNameProperty(properties, runtimeComponent.getId(), expression);
		}
		try
		{
			// Strict evaluation errors are rethrown as PlatformManagerException, which is the only
			// checked exception resolve declares.
			return Eval.strict(expression, properties);
		}
		catch (StrictEvaluationException e)
		{
			throw new PlatformManagerException(e);
		}
	}

	private String addInstanceNameProperty(Properties properties, String runtimeComponentId, String expression)
	{
		// Reads the field once, because the dynamic reference can be unset between the null check
		// and the call.
		InstanceManagementService instanceManagement = this.instanceManagement;
		// The service call is skipped unless the exact text ${instance.name} appears. For example,
		// ${instance.home}/logs triggers no lookup.
		if (null != instanceManagement && expression.contains(String.format("${%s}", PROP_NAME_INSTANCE_NAME)))
		{
			try
			{
				Properties instanceProperties = instanceManagement.getInstanceProperties(runtimeComponentId);
				String instanceName = instanceProperties.getProperty(PROP_NAME_INSTANCE_NAME);
				// Returns the name it set. It returns null when the name is missing or the service
				// fails, and the instance branch then falls back to the Instance's own name.
				if(null != instanceName)
				{
					properties.setProperty(PROP_NAME_INSTANCE_NAME, instanceName);
					return instanceName;
				}
				else
				{
					logger.debug("The instance management service did not return instance name for {}", runtimeComponentId);
					return null;
				}				
			}
			catch (PlatformManagerException e)
			{
				logger.debug("instance.name property for {} cannot be obtained.", runtimeComponentId, e); // debug level - because exception is caught. 
				return null;
			}			
		}
		return null;
	}
	
	@Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC, unbind = "unsetInstanceManagementService")
	public void setInstanceManagementService(InstanceManagementService instanceManagement)
	{
		this.instanceManagement = instanceManagement;
	}
	
	public void unsetInstanceManagementService(InstanceManagementService instanceManagement)
	{
		this.instanceManagement = null;
	}
}
