/*
 * Acts as the single COMMON-PORTS configuration manager for OSGi profiles by passing each request
 * to a fixed list of four port-setting managers. Listing gathers instances from all of them. Load,
 * update, create and delete ask each manager in turn and return the first non-null answer, so list
 * order decides which manager handles an instance. A sub-manager that also implements
 * SecureConfigurationManager receives the security context, while plain managers are called
 * without it. The load, update and create overloads without a context forward to the context
 * variants with null.
 */
package com.zallador.platform.management.osgi.configuration;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.configuration.spi.SecureConfigurationManager;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.configuration.portsettings.JMXConnectorConfigurationManager;
import com.zallador.platform.management.osgi.configuration.portsettings.PlatformDebugConfigurationManager;
import com.zallador.platform.management.osgi.configuration.portsettings.SSHDConnectorConfigurationManager;
import com.zallador.platform.management.osgi.configuration.portsettings.TomcatConnectorConfigurationManager;
import com.zallador.platform.management.osgi.inventory.OsgiProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import org.osgi.service.component.annotations.Component;

/**
 * The <code>PlatformProfilePortSettingsManager</code> delegates the port
 * settings configuration to different managers (Tomcat, JMX, SSH and platform
 * debug).
 * 
 */
@Component(service = ConfigurationManager.class, property = { "runtimeComponentId=OSGI-*", "configurationTypeId=COMMON-PORTS", "category=PROCESS" })
public class PlatformProfilePortSettingsManager implements
        SecureConfigurationManager {

    // Created on the first getConfigurationType call and returned unchanged on every later call.
    private ConfigurationType configType = null;
    // Filled only in the constructor. Its insertion order is the priority order that every
    // delegating method follows.
    private final Collection<ConfigurationManager> componentConfigurations = new ArrayList<ConfigurationManager>();

    // The order here is Tomcat, JMX, SSHD, then platform debug. A manager earlier in the list wins
    // whenever two would return a non-null result for the same instance.
    public PlatformProfilePortSettingsManager() {
        componentConfigurations
                .add(new TomcatConnectorConfigurationManager());

        componentConfigurations
                .add(new JMXConnectorConfigurationManager());

        componentConfigurations
                .add(new SSHDConnectorConfigurationManager());

        componentConfigurations
        .add(new PlatformDebugConfigurationManager());
    }

    public ConfigurationType getConfigurationType() {
        if (null == configType) {
            configType = ConfigurationTypesFactory.createCommonPorts();
        }

        return configType;
    }

    @Override
    public Collection<ConfigurationInstance> getConfigurationInstances(
            final RuntimeComponentEx runtimeComponent)
            throws IOException, PlatformManagerException {
        // Only OsgiProfile components are handled. Any other component gets an immutable empty
        // list without any sub-manager being consulted.
        if (runtimeComponent instanceof OsgiProfile == false) {
            return Collections.emptyList();
        }

        final List<ConfigurationInstance> instances = new ArrayList<ConfigurationInstance>();
        // Results are concatenated in manager order without de-duplication, so an instance
        // reported by two managers appears twice.
        for (final ConfigurationManager cManager : this.componentConfigurations) {
            instances.addAll(cManager.getConfigurationInstances(runtimeComponent));
        }

        return instances;
    }

    @Override
    public Object loadConfiguration(final RuntimeComponentEx runtimeComponent,
            final ConfigurationInstance configurationInstance, ConfigurationStatus status)
            throws IOException, PlatformManagerException {
        // A null security context is passed, so secure sub-managers are still reached through
        // their context-taking method, but with null.
        return loadConfiguration(runtimeComponent, configurationInstance, status, null);
    }

    @Override
    public ConfigurationStatus updateConfiguration(
            final RuntimeComponentEx runtimeComponent,
            final ConfigurationInstance configurationInstance,
            final Object configurationObject) throws IOException, PlatformManagerException {
        return updateConfiguration(runtimeComponent, configurationInstance, configurationObject, null);
    }

    @Override
    public ConfigurationInstance createConfiguration(
            final RuntimeComponentEx runtimeComponent,
            final Object configurationObject) throws IOException,
            PlatformManagerException {
        return createConfiguration(runtimeComponent, configurationObject, null);
    }

    @Override
    public ConfigurationStatus deleteConfiguration(
            final RuntimeComponentEx runtimeComponent,
            final ConfigurationInstance configurationInstance)
            throws IOException, PlatformManagerException {
        // A null status means this manager did not handle the instance, so the next one is tried.
        // The first non-null status of any kind ends the search.
        for (final ConfigurationManager cManager : this.componentConfigurations) {
            final ConfigurationStatus configurationStatus = cManager
                    .deleteConfiguration(runtimeComponent,
                            configurationInstance);
            if (configurationStatus != null) {
                return configurationStatus;
            }
        }
        // Reached only when every manager returned null, meaning none of them recognised the
        // instance.
        return ConfigurationStatus.NOT_DELETED;
    }

	@Override
	public Object loadConfiguration(
			final RuntimeComponentEx runtimeComponent,
			final ConfigurationInstance configurationInstance,
			final ConfigurationStatus status,
			final ConfigurationSecurityContext securityContext)
			throws IOException, PlatformManagerException {
		// Example: if Tomcat returns null and JMX returns an object, the JMX object is returned
		// and the SSHD and debug managers are never asked.
		for (final ConfigurationManager cManager : this.componentConfigurations) {
			Object configuration;
			// The cast lets a secure manager see the caller's security context. The plain
			// three-argument method has no parameter for it.
			if (cManager instanceof SecureConfigurationManager) {
				configuration = ((SecureConfigurationManager) cManager).loadConfiguration(runtimeComponent,
						configurationInstance, status, securityContext);
			} else {
				configuration = cManager.loadConfiguration(runtimeComponent, configurationInstance, status);
			}
			if (null != configuration) {
				return configuration;
			}
		}
		// Thrown only when no manager produced a configuration. The message arguments are the
		// instance id and the component id, so both objects are dereferenced here.
		throw new PlatformManagerException("SPMOGIE0029",
				new Object[] { configurationInstance.getId(),
						runtimeComponent.getId() }, this);
	}

	@Override
    public ConfigurationStatus updateConfiguration(
    		final RuntimeComponentEx runtimeComponent,
            final ConfigurationInstance configurationInstance,
            final Object configurationObject,
			ConfigurationSecurityContext securityContext)
					throws IOException, PlatformManagerException {
        for (final ConfigurationManager cManager : this.componentConfigurations) {
        	ConfigurationStatus status;
        	// Dispatch follows the same rule as loading: secure managers get the context, and
        	// plain managers do not.
        	if (cManager instanceof SecureConfigurationManager) {
        		status = ((SecureConfigurationManager) cManager).updateConfiguration(runtimeComponent, configurationInstance,
                    configurationObject, securityContext);
        	} else {
        		status = cManager.updateConfiguration(runtimeComponent, configurationInstance, configurationObject);
        	}
			if (null != status) {
				return status;
			}
        }

        // Thrown when every manager returned a null status. It carries the same message arguments
        // as a failed load.
        throw new PlatformManagerException("SPMOGIE0030",
                new Object[] { configurationInstance.getId(), runtimeComponent.getId() }, this);
    }

    @Override
    public ConfigurationInstance createConfiguration(
            final RuntimeComponentEx runtimeComponent,
            final Object configurationObject,
			ConfigurationSecurityContext securityContext) throws IOException,
            PlatformManagerException {

        // Creation stops at the first manager that returns a non-null instance, and later managers
        // are not asked.
        for (final ConfigurationManager cManager : this.componentConfigurations) {
        	ConfigurationInstance configurationInstance;
        	if (cManager instanceof SecureConfigurationManager) {
        		configurationInstance = ((SecureConfigurationManager) cManager).createConfiguration(runtimeComponent, configurationObject, securityContext);
        	} else {
        		configurationInstance = cManager.createConfiguration(runtimeComponent, configurationObject);
        	}
            if (null != configurationInstance) {
                // ensure that the new configuration is initialized with the values
                updateConfiguration(runtimeComponent, configurationInstance, configurationObject, securityContext);
                // The status from the follow-up update is ignored. If no manager accepts that
                // update, its exception propagates and the new instance is not returned.
                return configurationInstance;
            }
        }

        // No manager accepted the configuration object. Unlike a failed load or update, this
        // message carries no arguments.
        throw new PlatformManagerException("SPMOGII0049", this);
    }
}
