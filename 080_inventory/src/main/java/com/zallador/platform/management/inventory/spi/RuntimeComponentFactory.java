package com.zallador.platform.management.inventory.spi;

import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.inventory.impl.InstanceImpl;
import com.zallador.platform.management.inventory.impl.ProxyInstallationRuntimeComponentImpl;
import com.zallador.platform.management.inventory.impl.RuntimeComponentImpl;

import java.io.File;

/**
 * The <code>RuntimeComponentEx</code> factory. 
 */
public class RuntimeComponentFactory {
    /**
     * Create a new RuntimeComponentEx implementation.
     * @param product the Product
     * @param id the runtimeComponent Id
     * @param displayName the runtimeComponent DisplayName
     * @param category the runtimeComponent category
     * @param runtimeParentId optional parent runtime component id (from {@link RuntimeComponent#getRuntimeParentId()})
     * @return a RuntimeComponentEx
     */
    public static RuntimeComponentEx createRuntimeComponent(ProductEx product,
                                                            String id,
                                                            String displayName,
                                                            Category category,
                                                            String runtimeParentId) {
        // Product is checked first because the defaults below read its id and display name.
        if(product == null){
            String infoMsg = Resources.getMessage("SPMINVI0000", RuntimeComponentFactory.class);
			throw new IllegalArgumentException(infoMsg);
        }       
       
        if(category == null){
            String infoMsg = Resources.getMessage("SPMINVI0001", RuntimeComponentFactory.class);
			throw new IllegalArgumentException(infoMsg);
        }       
        
        // The defaulted id is the product id, "-" and the category. For product "P1" this gives
        // "P1-" plus the category, so two defaulted components of one product and category share
        // an id.
        if(id == null) {
            id = product.getId()+"-"+category;
        }
        if(displayName == null) {
            displayName = product.getDisplayName();
        }
        // Processes never keep a parent: any given parent id is dropped for PROCESS. Null becomes
        // "", so the stored parent id is never null.
        if(runtimeParentId==null || Category.PROCESS == category){
            runtimeParentId = "";
        }
        return new RuntimeComponentImpl(product,
                                        id,
                                        displayName,
                                        category,
                                        runtimeParentId);
    }
    
    
    /**
     * Create a new RuntimeComponentEx implementation for the installation proxy process.
     * @param product the Product
     * @param id the runtimeComponent Id
     * @param displayName the runtimeComponent DisplayName
     * @param instanceId the ProxyInstallationRuntimeComponentEx id  (from {@link RuntimeComponent#getId()})
     * @param productDisplayName the display name of the product
     * @return a RuntimeComponentEx
     */
    public static RuntimeComponentEx createProxyInstallationRuntimeComponent(ProductEx product,
            																 String id,
            																 String displayName,
            																 String instanceId,
            																 String productDisplayName) {
    	// No category check is needed because it is fixed to PROCESS_PROXY. instanceId and
    	// productDisplayName are passed on as given, even when null.
    	if(product == null){
    		String infoMsg = Resources.getMessage("SPMINVI0000", RuntimeComponentFactory.class);
			throw new IllegalArgumentException(infoMsg);
    	}       

    	// Same id scheme as createRuntimeComponent, with PROCESS_PROXY as the category.
    	if(id == null) {
    		id = product.getId()+"-"+Category.PROCESS_PROXY;
    	}
    	if(displayName == null) {
    		displayName = product.getDisplayName();
    	}
    	
    	return new ProxyInstallationRuntimeComponentImpl(product,
    			id,
    			displayName,
    			Category.PROCESS_PROXY, 
    			instanceId,
    			productDisplayName);
    }

  
    /**
     * Creates simple processes without runtime parent id
     * @param product the Product
     * @param id the runtimeComponent Id
     * @param displayName the runtimeComponent DisplayName
     * @return a RuntimeComponentEx
     */
    public static RuntimeComponentEx createProcess(ProductEx product, String id, String displayName) {
    	// The "" parent id matches what PROCESS would force anyway.
    	return RuntimeComponentFactory.createRuntimeComponent(product, id, displayName, Category.PROCESS, "");
    }

  
    /**
     * Create a new Instance implementation.
     * @param product the Product
     * @param id the runtimeComponent Id
     * @param displayName the runtimeComponent DisplayName
     * @param category the runtimeComponent category
     * @param runtimeParentId optional parent runtime component id (from {@link RuntimeComponent#getRuntimeParentId()})
     * @param instanceName the instance name
     * @param instanceHome the instance directory
     * @param configurationHome the configuration directory
     * @return an Instance
     */
    public static Instance createInstance(ProductEx product,
			                                   String id,
			                                   String displayName,
			                                   Category category,
			                                   String runtimeParentId,
			                                   String instanceName,
			                                   File instanceHome,
			                                   File configurationHome
    		) {
		
		if(product == null){
			String infoMsg = Resources.getMessage("SPMINVI0000", RuntimeComponentFactory.class);
			throw new IllegalArgumentException(infoMsg);
		}       
		
		if(category == null){
			String infoMsg = Resources.getMessage("SPMINVI0001", RuntimeComponentFactory.class);
			throw new IllegalArgumentException(infoMsg);
		}       
		
		if(id == null) {
			id = product.getId()+"-"+category;
		}
		// Must run before the display name default, which calls length() on the instance name.
		if(instanceName == null){
			instanceName = "";
		}
		// For product display name "Server" and instance "node1" the default is "Server_node1". An
		// empty instance name gives just "Server".
		if(displayName == null) {
			if(instanceName.length() == 0){
				displayName = product.getDisplayName();
			} else {
				displayName = product.getDisplayName() + '_' + instanceName;
			}
		}
		// As in createRuntimeComponent, PROCESS always gets an empty parent id and null becomes
		// "".
		if(runtimeParentId==null || Category.PROCESS == category){
			runtimeParentId = "";
		}
		return new InstanceImpl(product,
                                id,
                                displayName,
                                category,
                                runtimeParentId,
                                instanceName,
                                instanceHome,
                                configurationHome
		);
	}

	
	/**
	 * Builds a PROCESS Instance with an empty parent id. A null instance name becomes "", the
	 * single instance name.
	 */
	public static Instance createProcess(ProductEx product, 
			                                  String id, 
			                                  String displayName, 
			                                  String instanceName,
			                                  File instanceHome,
			                                  File configurationHome
			                                  ) {
		return RuntimeComponentFactory.createInstance(product, id, displayName, Category.PROCESS, "", instanceName, instanceHome, configurationHome);
	}
}
