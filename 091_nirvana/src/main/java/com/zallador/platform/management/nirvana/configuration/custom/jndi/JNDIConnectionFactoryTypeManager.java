/*
 * Manages JNDI connection factories on Universal-Messaging runtime components as the OSGi
 * configuration manager for type UM-JNDI-CF. OSGi declarative services binds the
 * NirvanaInterfaceFactoryService through setInterfaceFactoryService. Every operation builds a
 * fresh JNDICFAdminImpl from this manager and that service, and the admin does the load, create,
 * update, delete or listing. Instance IDs join the type ID and the factory name with a hyphen, and
 * the name is recovered by stripping that prefix, so the two private helpers must stay inverse.
 * The overloads without a security context forward to the full versions with null.
 */
package com.zallador.platform.management.nirvana.configuration.custom.jndi;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.configuration.spi.SecureConfigurationManager;
import org.osgi.service.component.annotations.Reference;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import com.zallador.platform.management.nirvana.configuration.impl.AbstractTypeManager;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.jndi.impl.JNDICFAdminImpl;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-JNDI-CF", "category=PROCESS" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class JNDIConnectionFactoryTypeManager extends AbstractTypeManager {

	private static final Logger _logger = LoggerFactory.getLogger(JNDIConnectionFactoryTypeManager.class);
	// Only the OSGi bind and unbind callbacks named in the component reference set or clear this
	// field. Every admin call and getCredentials pass it on, so operations need it bound.
	private NirvanaInterfaceFactoryService interfaceFactoryService = null;

	public void setInterfaceFactoryService(NirvanaInterfaceFactoryService interfaceFactoryService) {
		this.interfaceFactoryService = interfaceFactoryService;
	}
	
	public void unsetInterfaceFactoryService(NirvanaInterfaceFactoryService interfaceFactoryService) {
		// Clears the field whatever instance is passed in.
		this.interfaceFactoryService = null;
	}

	@Override
	public UserCredentials getCredentials(RuntimeComponentEx runtimeComponent) throws NirvanaSPMException {
		// Credentials come from the bound service for the given runtime component.
		return interfaceFactoryService.getUserCredentials(runtimeComponent);
	}	
	
	@Override
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance,
			ConfigurationStatus status,
			ConfigurationSecurityContext securityContext) throws PlatformManagerException, IOException
	{
		_logger.debug("JNDIConnectionFactoryTypeManager.loadConfiguration() method called. runtimeComponent: " + runtimeComponent.getId());
		// A missing or empty ID is rejected before the prefix is stripped, and NUMSPME0077 is
		// logged and thrown with the component ID.
		if (configurationInstance == null || configurationInstance.getId() == null || configurationInstance.getId().length() < 1) {
        	_logger.error(Messages.getMessage("NUMSPME0077", new Object[] { runtimeComponent.getId() }));
        	throw new NirvanaSPMException("NUMSPME0077", new Object[] { runtimeComponent.getId() }, this);
        }

		JNDICFAdminImpl numConnFactoryObj = new JNDICFAdminImpl(this);
		// The factory name comes from the ID, so UM-JNDI-CF-orders loads the factory orders, and
		// the admin's object is returned as is.
		return numConnFactoryObj.getConnectionFactory(runtimeComponent, interfaceFactoryService, getNameFromConfigID(configurationInstance.getId()));
	}

	@Override
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject,
			ConfigurationSecurityContext securityContext) throws PlatformManagerException, IOException
	{
		_logger.debug("JNDIConnectionFactoryTypeManager.createConfiguration() method called. runtimeComponent: " + runtimeComponent.getId());
		if (configurationObject == null) {
			throw new IllegalArgumentException("The provided configuration data can not be null.");
		}

		// The cast throws ClassCastException unless the data arrived as a
		// JNDIConnectionFactoryBean.
		JNDIConnectionFactoryBean cfBean = (JNDIConnectionFactoryBean)configurationObject;
		JNDICFAdminImpl numConnFactoryObj = new JNDICFAdminImpl(this);
		// The admin reports success as a boolean. False becomes NUMSPME0078 below, so this method
		// either returns an instance or throws, and never returns null.
		boolean created = numConnFactoryObj.createConnectionFactory(runtimeComponent, interfaceFactoryService, cfBean.getName(), cfBean.getType(), cfBean.getUrl(), cfBean.getDurableType());
		ConfigurationInstance configurationInstance = null;
		if(created) {
		   configurationInstance = createConfigurationInstance(runtimeComponent, cfBean);
		} else {
			_logger.error(Messages.getMessage("NUMSPME0078", new Object[] { cfBean.getName(), runtimeComponent.getId() }));
	        throw new NirvanaSPMException("NUMSPME0078", new Object[] { cfBean.getName(), runtimeComponent.getId() }, this);
	    }
	 	return configurationInstance;
    }

	@Override
	public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance)	throws PlatformManagerException, IOException {
		_logger.debug("JNDIConnectionFactoryTypeManager.deleteConfiguration() method called. runtimeComponent: " + runtimeComponent.getId());
		
		// The name is derived from the instance ID, so the ID must carry the UM-JNDI-CF- prefix.
		String cfName = getNameFromConfigID(configurationInstance.getId());
		JNDICFAdminImpl numConnFactoryObj = new JNDICFAdminImpl(this);
		boolean deleted = numConnFactoryObj.deleteConnectionFactory(runtimeComponent, interfaceFactoryService, cfName);
		
		// A failed delete is reported as NOT_DELETED rather than as an exception, unlike create
		// and update.
		return (deleted) ? ConfigurationStatus.DELETED : ConfigurationStatus.NOT_DELETED;
	}

	@Override
	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance, Object configurationObject,
			ConfigurationSecurityContext securityContext) throws PlatformManagerException, IOException {
		_logger.debug("JNDIConnectionFactoryTypeManager.updateConfiguration() method called. runtimeComponent: " + runtimeComponent.getId());
		if (configurationObject == null) {
			throw new IllegalArgumentException("The provided configuration data can not be null.");
		}

		JNDIConnectionFactoryBean cfBean = (JNDIConnectionFactoryBean)configurationObject;
		String oldCFName = getNameFromConfigID(configurationInstance.getId());
		// Renaming is refused. The bean name must equal the name held in the existing ID,
		// otherwise NUMSPME0093 is logged and thrown, which matches the validator's update rule.
		if(!oldCFName.equals(cfBean.getName())) {
			 _logger.error(Messages.getMessage("NUMSPME0093", new Object[] { oldCFName}));
             throw new NirvanaSPMException("NUMSPME0093", new Object[] { oldCFName}, this);
		}

		JNDICFAdminImpl numConnFactoryObj = new JNDICFAdminImpl(this);
		// Only the URL and the durable type are sent to the admin. Success yields CURRENT, and
		// failure falls through to NUMSPME0076.
		boolean updated = numConnFactoryObj.updateConnectionFactory(runtimeComponent, interfaceFactoryService, oldCFName, cfBean.getUrl(), cfBean.getDurableType());
        if(updated) { return ConfigurationStatus.CURRENT; }
		
        _logger.error(Messages.getMessage("NUMSPME0076", new Object[] { oldCFName, runtimeComponent.getId()}));
        throw new NirvanaSPMException("NUMSPME0076", new Object[] { oldCFName, runtimeComponent.getId()}, this);
	 }
	
	@Override
	public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) throws PlatformManagerException, IOException
	{
		_logger.debug("JNDIConnectionFactoryTypeManager.getConfigurationInstances() method called. runtimeComponent: " + runtimeComponent.getId());
		
		Collection<ConfigurationInstance> configInstances = new ArrayList<ConfigurationInstance>();
		JNDICFAdminImpl numConnFactoryObj = new JNDICFAdminImpl(this);
		// Each bean returned becomes one instance, and an empty list gives an empty collection.
		List<JNDIConnectionFactoryBean> list = numConnFactoryObj.getConnectionFactories(runtimeComponent, interfaceFactoryService);
	
		for(JNDIConnectionFactoryBean cfBean : list) {
	    	ConfigurationInstance configurationInstance = createConfigurationInstance(runtimeComponent, cfBean);
	    	configInstances.add(configurationInstance);
		 }
		return configInstances;
   }

	// Builds the platform instance from the derived ID, the component ID, the type ID of the
	// inherited configuration type, the factory name as display name, and the display prefix.
	private ConfigurationInstance createConfigurationInstance(RuntimeComponentEx runtimeComponent, JNDIConnectionFactoryBean cfBean) {
		return ConfigurationFactory.createConfigurationInstance(getInstanceId(cfBean), runtimeComponent.getId(), getConfigurationType().getId(), cfBean.getName(), getConfigurationDisplayPrefix(), null);
	}
	
	private String getInstanceId(JNDIConnectionFactoryBean cfBean) {
		  // For a factory named orders this gives UM-JNDI-CF-orders.
		  return getConfigurationTypeId() + "-" + cfBean.getName();
	}

	private String getNameFromConfigID(String configID) {
		  // Skips the type ID plus the hyphen. UM-JNDI-CF has 10 characters, so UM-JNDI-CF-orders
		  // yields substring(11), which is orders. An ID shorter than 11 characters makes
		  // substring throw StringIndexOutOfBoundsException.
		  return configID.substring(getConfigurationTypeId().length()+1, configID.length());
	}
   
   @Override
	protected String getConfigurationTypeId() {
		// This type ID is used both to build instance IDs and to strip their prefix.
		return JNDIConstants.JNDI_CF_CONFIG_TYPE_ID;
	}

	@Override
	protected String getConfigurationDisplayPrefix() {
		return JNDIConstants.JNDI_CF_DISPLAY_NAME;
	}

	@Override
	protected String getConfigurationCategoryPrefix() {
		return JNDIConstants.JNDI_CF_CAT_NAME;
	}

	@Override
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance,
			ConfigurationStatus status) throws IOException,
			PlatformManagerException {
		// Forwards with a null security context, and the update and create overloads below do the
		// same.
		return loadConfiguration(runtimeComponent, configurationInstance, status, null);
	}

	@Override
	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance, Object configurationObject)
			throws IOException, PlatformManagerException {
		return updateConfiguration(runtimeComponent, configurationInstance, configurationObject, null);
	}

	@Override
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent,
			Object configurationObject) throws IOException,
			PlatformManagerException {
		return createConfiguration(runtimeComponent, configurationObject, null);
	}
}
