package com.zallador.platform.management.common.instance;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.jobs.Job;

import java.util.Collection;
import java.util.Properties;

/**
 * Provides functions to manage instances on a Platform Management Server.
 * 
 */
public interface InstanceManagementService {

    /**
     * Create an instance with the given name.
     * 
     * If <code>instName &lt;installation&gt;|&lt;productId&gt;-&lt;instanceName&gt;</code> then
     * targets &lt;installation&gt; defined at RuntimeComponent specified with &lt;productId&gt;.
     * 
     * NOTE: This operation may take long time.
     *
     * @param instName   The name of the instance to create.
     * @param properties Optional configuration values of the new instance.
     *                   Null must be passed if no properties are associated.
     *
     * @return A Job instance which tracks the progress of instance creation.
     *         Clients should poll the returned job to check for completion. 
     *
     * @throws PlatformManagerException in case when instance exists
     */
    public Job createInstance(final String instName, final Properties properties) throws PlatformManagerException;

    /**
     * Update an existing instance with the name given.
     * 
     * If <code>instName &lt;installation&gt;|&lt;productId&gt;-&lt;instanceName&gt;</code> then
     * targets &lt;installation&gt; defined at RuntimeComponent specified with &lt;productId&gt;.
     * 
     * Common parameters, which are used to update:
     *  - All <code>productId</code>'s: host, port of Platform Management Server
     *  
     * NOTE: This operation may take long time.
     *
     * @param instName   The name of the instance to update.
     * @param properties Optional configuration values of the new instance.  
     *                   Null must be passed if no properties are associated.
     * 
     * @return A Job instance which tracks the progress of the instance update.
     *         Clients should poll the returned job to check for completion. 
     *
     * @throws PlatformManagerException in case when instance does not exists
     */
    public Job updateInstance(final String instName, final Properties properties) throws PlatformManagerException;

    /**
     * Delete an instance with the name given.
     *
     * @param instName   The name of the instance to delete.
     * 
     * @return A Job instance which tracks the progress of the instance update.
     *         Clients should poll the returned job to check for completion. 
     * 
     * @throws PlatformManagerException in case when instance does not exists
     */
    public Job deleteInstance(final String instName) throws PlatformManagerException;

    /**
     * Returns instance properties for the given instance name.
     *
     * @param instName An instance name.
     *
     * @return Instance properties for the given instance name.
     *
     * @throws PlatformManagerException in case when instance does not exists
     */
    public Properties getInstanceProperties(final String instName) throws PlatformManagerException;
    
    /**
     * Returns list of instances supported products which are runtime components for which instance management is supported.
     * 
     * @return List of of instances supported products/runtime components.
     * 
     * @throws PlatformManagerException in case of error
     */
    public Collection<Product> getSupportedProducts() throws PlatformManagerException;

    /**
     * Returns list of instances for specific product.
     * 
     * @param productId The of the installed product for which list instances to return.
     *
     * @return List of instances the given installed product.
     * 
     *  @throws PlatformManagerException in case of error
     */
    public Collection<RuntimeComponent> getInstances(final String productId) throws PlatformManagerException;
}
