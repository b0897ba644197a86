/*
 * Exposes Universal Messaging JNDI queue and topic destinations as configuration instances, as an
 * OSGi component for runtimes matching "Universal-Messaging-*". Each load, list, create and delete
 * builds a new JNDIDestAdminImpl and passes it the runtime and the bound
 * NirvanaInterfaceFactoryService, so the OSGi bind method must have run before these calls.
 * Listing and creation both end in createConfigurationInstance, which derives the instance ID from
 * the destination name. Loading and deleting reach the server by the instance's display name.
 * Updates are refused, and the four-argument overloads never read the security context they are
 * given.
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
import com.zallador.platform.management.nirvana.jndi.impl.JNDIDestAdminImpl;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps each JNDI destination to a configuration instance whose ID is "UM-JNDI-DEST-" plus the name
 * with "::" or "/" turned into "--", and whose display name is the name itself. The typeNSProp
 * attribute records which separator was turned into "--".
 */
@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-JNDI-DEST", "category=PROCESS" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class JNDIDestinationsTypeManager extends AbstractTypeManager {

	private static final Logger _logger = LoggerFactory.getLogger(JNDIDestinationsTypeManager.class);
	
	//namespace property for configuration type
	private static final String TYPE_NS_PROP = "typeNSProp";
	
	//interface factory service
	private NirvanaInterfaceFactoryService interfaceFactoryService = null; 
	
	// Delegates with a null security context; the result is whatever
	// JNDIDestAdminImpl.getDestination returns for the instance's display name.
	public Object loadConfiguration(RuntimeComponentEx runtime, ConfigurationInstance instance,
			ConfigurationStatus status) throws IOException, PlatformManagerException {
		return loadConfiguration(runtime, instance, status, null);
	}

	public Object loadConfiguration(RuntimeComponentEx runtime, ConfigurationInstance instance,
			ConfigurationStatus status, ConfigurationSecurityContext security) throws PlatformManagerException, IOException {
		// The runtime must be non-null, since its ID is read for logging before any check runs.
		_logger.debug("JNDIDestinationsTypeManager.loadConfiguration() method called. runtimeComponent: " + runtime.getId());
		
		// A null or empty ID is rejected here.
		if (instance == null || instance.getId() == null || instance.getId().length() < 1) {
			// Logs and throws the same message key with the runtime ID as its argument, so the
			// caller gets a NirvanaSPMException rather than a null result.
			_logger.error(Messages.getMessage("NUMSPME0086", new Object[]{runtime.getId()}));
			throw new NirvanaSPMException("NUMSPME0086", new Object[]{runtime.getId()}, this);				
		}
		
		// The display name is the destination name itself; the ID cannot give it back when the
		// name holds "--" as well as a separator.
		JNDIDestAdminImpl numDestObj = new JNDIDestAdminImpl(this);
		return numDestObj.getDestination(runtime,this.interfaceFactoryService, 
				instance.getDisplayName());
	}

	// Asks the server for all destinations and wraps each bean through
	// createConfigurationInstance, keeping the order the admin call returned; an empty list gives
	// an empty collection.
	public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtime)
			throws PlatformManagerException, IOException {
		_logger.debug("JNDIDestinationsTypeManager.getConfigurationInstances() method called. runtimeComponent: " + runtime.getId());

		JNDIDestAdminImpl numDestObj = new JNDIDestAdminImpl(this);
		List<JNDIDestinationBean> list = numDestObj.getDestinations(runtime, this.interfaceFactoryService);
		
		ConfigurationInstance configurationInstance = null;
		Collection<ConfigurationInstance> configInstances = new ArrayList<ConfigurationInstance>();
		for(JNDIDestinationBean destBean : list) {
			configurationInstance = createConfigurationInstance(runtime, destBean);
			configInstances.add(configurationInstance);
		}
		return configInstances;
	}

	// Delegates with a null security context.
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtime, Object configurationObject)
			throws IOException, PlatformManagerException {
		return createConfiguration(runtime, configurationObject, null);
	}

	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtime, Object configurationObject,
			ConfigurationSecurityContext security) throws PlatformManagerException, IOException {
		_logger.debug("JNDIDestinationsTypeManager.createConfiguration() method called. runtimeComponent: " + runtime.getId());	
		
		// Null is rejected before the cast; an object of any type other than JNDIDestinationBean
		// fails the cast with ClassCastException.
		if(configurationObject == null) {
			throw new IllegalArgumentException("The provided configuration data can not be null.");
		}
		
		JNDIDestinationBean destBean = (JNDIDestinationBean) configurationObject;
		ConfigurationInstance configurationInstance = null;
		JNDIDestAdminImpl numDestObj = new JNDIDestAdminImpl(this);
		
		//substitute '.' char with '/' in store name to get valid RName url
		String storeName = substituteStoreNameChars(destBean.getStoreName());
		
		// Type, name and the auto-create string go to the server unchanged; only the store name
		// has been rewritten.
		boolean created = numDestObj.createDestination(runtime, this.interfaceFactoryService, destBean.getType(), 
				destBean.getName(), storeName, destBean.getAutoCreateDest());
		if(created){
			configurationInstance = createConfigurationInstance(runtime, destBean);
		} else {
			// A false result from the server becomes NUMSPME0087, with the destination name and
			// runtime ID, instead of a null instance.
			_logger.error(Messages.getMessage("NUMSPME0087", new Object[]{destBean.getName(), runtime.getId()}));
			throw new NirvanaSPMException("NUMSPME0087", new Object[]{destBean.getName(), runtime.getId()}, this);				
		}
		
		return configurationInstance;
	}

	// Delegates with a null security context, so this call also always ends in
	// UnsupportedOperationException.
	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtime,
			ConfigurationInstance configurationInstance, Object configurationObject)
			throws IOException, PlatformManagerException {
		return updateConfiguration(runtime, configurationInstance, configurationObject, null);
	}

	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtime,
			ConfigurationInstance configurationInstance, Object configurationObject,
			ConfigurationSecurityContext security) throws IOException, PlatformManagerException {
		_logger.debug("JNDIDestinationsTypeManager.updateConfiguration() method called. runtimeComponent: " + runtime.getId());	
		
		// Every update is refused after logging, so destinations can only be created or deleted
		// through this manager.
		throw new UnsupportedOperationException();
	}

	public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtime,
			ConfigurationInstance configurationInstance) throws PlatformManagerException, IOException {
		_logger.debug("JNDIDestinationsTypeManager.deleteConfiguration() method called. runtimeComponent: " + runtime.getId());		
		
		// Deletion goes by the display name, which createConfigurationInstance sets to the raw
		// destination name.
		String destName = configurationInstance.getDisplayName();
		
		JNDIDestAdminImpl numDestObj = new JNDIDestAdminImpl(this);
		boolean deleted = numDestObj.deleteDestination(runtime, this.interfaceFactoryService, destName);

		// A failed delete maps to NOT_DELETED rather than an exception, unlike a failed create.
		return deleted ? ConfigurationStatus.DELETED : ConfigurationStatus.NOT_DELETED;
	}

	@Override
	public UserCredentials getCredentials(RuntimeComponentEx runtime) throws NirvanaSPMException {
		// Credentials come from the bound factory service for the given runtime, so this also
		// needs the service to be set.
		return this.interfaceFactoryService.getUserCredentials(runtime);
	}
	
    // Shared by listing and creation, so both produce the same ID and attributes for a given
    // destination name.
    private ConfigurationInstance createConfigurationInstance(RuntimeComponentEx runtime, JNDIDestinationBean destBean) {
    	_logger.debug("JNDIDestinationsTypeManager.createConfigurationInstance() method called. runtimeComponent: " + runtime.getId());		
    	
    	// The separator type is taken from the name and stored as an attribute. Load and delete
    	// take the name from the display name, since a name holding "--" as well as a separator
    	// cannot be rebuilt from the ID. getTypeProperties always stores 0, 1 or 2, so parseInt
    	// cannot fail here.
    	Map<String,String> typeProp = getTypeProperties(destBean.getName());
		// For "orders::new" the map holds "1" and the ID becomes "UM-JNDI-DEST-orders--new".
		String instanceID = getInstanceId(destBean, Integer.parseInt(typeProp.get(TYPE_NS_PROP)));
		
        // Arguments in order: the ID, the runtime ID, the type ID from the inherited configuration
        // type, the raw destination name as display name, the display prefix, two nulls and the
        // typeNSProp map.
        return ConfigurationFactory.createConfigurationInstance(
        		instanceID, 
        		runtime.getId(), 
        		getConfigurationType().getId(), 
        		destBean.getName(), 
        		getConfigurationDisplayPrefix(), 
        		null,
        		null,
        		typeProp);
    }

	// Classifies the name as 0 for no separator, 1 for "::" and 2 for "/". Because "::" is tested
	// first, a name holding both, such as "a::b/c", gets 1, and only "::" is replaced later, which
	// leaves "/" in the ID.
	private Map<String, String> getTypeProperties(String name) {
		Map<String,String> typeProp = new TreeMap<String, String>();
		
		int origCharType = 0;//original destName has no namespace chars by default
		//determine what was the original namespace characters type (for topic or queue)
		if(name.contains("::")) {
			origCharType = 1;
		}
		else if(name.contains("/")) {
			origCharType = 2;
		}
		
		// The code is stored as a string in a one-entry TreeMap, which becomes the instance's
		// attribute map.
		typeProp.put(TYPE_NS_PROP, Integer.toString(origCharType));
		
		return typeProp;
	}	

    private int getTypeNSProperty(ConfigurationInstance configurationInstance) {
		Map<String, String> typeProp = configurationInstance.getAttributes();
		
		int origCharType = 0;
		if(typeProp != null) {
			origCharType = Integer.parseInt(typeProp.get(TYPE_NS_PROP));
		}			
		
		return origCharType;
    }
    
	// Replaces every occurrence of the chosen separator with "--" and prefixes the type ID and a
	// hyphen. For example, "/jms/q1" with 2 yields "UM-JNDI-DEST---jms--q1", and "q1" with 0
	// yields "UM-JNDI-DEST-q1".
	private String getInstanceId(JNDIDestinationBean destBean, int replacement) {
		String newTypeName = null;
		if(replacement == 1) {
			newTypeName = substituteNamespaceChars(destBean.getName(), "::");
		}
		else if(replacement == 2) {
			newTypeName = substituteNamespaceChars(destBean.getName(), "/");
		}
		else {
			newTypeName = destBean.getName();
		}
		
		return getConfigurationTypeId() + "-" + newTypeName;
	}

	private String getNameFromID(String id, int origChars) {
		String configTypeName = id.substring(getConfigurationTypeId().length() + 1, id.length());
		
		if(origChars == 1) {
			configTypeName = revertToNamespaceChars(configTypeName, "::");
		}
		else if(origChars == 2) {
			configTypeName = revertToNamespaceChars(configTypeName, "/");
		}
		
		return configTypeName;
	}
   
	/**
     * @return the unique configuration type ID.
     */
    @Override
    protected String getConfigurationTypeId(){
        // Matches the configurationTypeId property in the component annotation and is the prefix
        // that getInstanceId puts before each ID.
        return "UM-JNDI-DEST";
    }

    /**
     * @return the configurable display prefix for instances produced from this
     * configuration type.
     */
    @Override
    protected String getConfigurationDisplayPrefix(){
        // Passed as the display prefix of every instance built in createConfigurationInstance.
        return "JNDI Destinations";
    }
    
    /**
     * @return the configurable category prefix for instances produced from this
     * configuration type.
     */
    @Override
    protected String getConfigurationCategoryPrefix(){
        return "JNDI Queue and Topic";
    }
    
	private String substituteNamespaceChars(String orginalName, String namespaceChars) {
		// replaceAll treats its first argument as a regular expression; "::" and "/" have no
		// special meaning there, so they match literally.
		return orginalName.replaceAll(namespaceChars, "--");
	}

	private String revertToNamespaceChars(String orginalName, String origChars) {
		return orginalName.replaceAll("--", origChars);
	}

	private String substituteStoreNameChars(String orginalName) {
		// The dot must be escaped: an unescaped "." matches any character and would turn the whole
		// name into slashes.
		return orginalName.replaceAll("\\.", "/");
	}

	// Called by the OSGi runtime through the bind attribute of the @Reference on the class; every
	// server operation reads this field.
	public void setInterfaceFactoryService(
			NirvanaInterfaceFactoryService interfaceFactoryService) {
		this.interfaceFactoryService = interfaceFactoryService;
	}

	public void unsetInterfaceFactoryService(
			NirvanaInterfaceFactoryService interfaceFactoryService) {
		// Clears the field whatever service is passed, so calls after unbinding have no factory
		// service to use.
		this.interfaceFactoryService = null;
	}

}
