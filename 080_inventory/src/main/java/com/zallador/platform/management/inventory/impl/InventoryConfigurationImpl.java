/*
 * Holds the configuration that Config Admin delivers for pid com.zallador.plm.spm.inventory and
 * lazily builds one shared IFixService from it. updated stores a copy of the properties and drops
 * the current fix service, so the next getFixService call rebuilds it from the new settings.
 * Creation needs a bound provider, a configuration and the pathtosum key. Without them
 * getFixService returns null and tries again on the next call.
 */
package com.zallador.platform.management.inventory.impl;

import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixServiceProvider;
import com.zallador.platform.management.common.Suite;
import com.zallador.platform.management.inventory.spi.InventoryConfiguration;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.osgi.service.cm.ManagedService;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

/**
 * Implementation of {@link InventoryConfiguration}. Also manages instances of {@link IFixService} used across the whole
 * inventory.
 */
@Component(service = { ManagedService.class, InventoryConfiguration.class }, property = "service.pid=com.zallador.plm.spm.inventory")
public class InventoryConfigurationImpl
	implements ManagedService, InventoryConfiguration
{
	private final static String UPDATE_MANAGER = "SAGUpdateManager";
	private final static String COM_ZALLADOR_PLM_SPM_INVENTORY_PATHTOSUM = "com.zallador.plm.spm.inventory.pathtosum";
	private static Logger logger = LoggerFactory.getSlf4jLogger(InventoryConfigurationImpl.class);

	
	private IFixService fixService = null;
	private Map<String, String> configuration;
	private IFixServiceProvider fixProvider;

	@Override
	public synchronized void updated(Dictionary properties)
	 {
		 // A null dictionary, which Config Admin passes when no configuration exists, keeps the
		 // previous map, but the fix service is still cleared.
		 configure(properties);
		 fixService = null;
	 }
	 
	private void configure(Dictionary<String, ?> properties) {
		if(properties != null) {
			configuration = new HashMap<String, String>();
			Enumeration<String> keys = properties.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				// Each property value must be a String; any other type fails this cast.
				configuration.put(key, (String)properties.get(key));
			}
		}
	}
	
	@Override
	public synchronized IFixService getFixService()	{		
		if(fixService == null) {
			setFixService();
		}
		return fixService;
	}
	
	private void setFixService() {
		// All three conditions are checked on every call, so the service can appear once a
		// provider or configuration arrives later.
		if(fixService == null && fixProvider != null && getConfiguration() != null) {
			try  {
				String sum = getConfiguration().get(COM_ZALLADOR_PLM_SPM_INVENTORY_PATHTOSUM);
				File sumf = null;
				if(sum != null) {
					// The update-manager folder sits below the configured path, for example
					// /opt/sum becomes /opt/sum/SAGUpdateManager.
					sumf = new File(sum, UPDATE_MANAGER);
					logger.info("Setting SUM path to {} ", sumf.getPath());
					fixService = fixProvider.createFixService(new File(Suite.getSagInstallDir()), sumf);
				} else {
					logger.info("Path to SUM not set in configuration");
				}						
			} catch (FixServiceException e) {
				// After a failure fixService stays null, so the next getFixService call tries
				// creation again.
				logger.info("Error during Fix Service creation.", e);
			}
		}
	}
	
	@Override
	public synchronized Map<String, String> getConfiguration() {
		return configuration;
	}
	
	/**
	 * Add a fix service provider
	 * @param svc the fix service provider implementation to add
	 */
	@Reference(unbind = "unsetFixServiceProvider")
	public void setFixServiceProvider(IFixServiceProvider svc) {
		this.fixProvider = svc;
	}
	
	/**
	 * Remove a fix service provider
	 * @param svc the fix service provider implementation to remove
	 */
	public void unsetFixServiceProvider(IFixServiceProvider svc) {
		// Clears the provider whichever one is unbound, and leaves an already built fix service in
		// place.
		this.fixProvider = null;
	}

	
}
