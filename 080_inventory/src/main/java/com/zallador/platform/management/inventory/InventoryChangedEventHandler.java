/*
 * Reacts to an inventory-changed event by reading the installed products and runtime components,
 * forcing the inventory service to rebuild its cache, and reading both again. Each before/after
 * pair goes through CollectionComparator. For products, plugin bundles of deleted products are
 * stopped and those of created products started, then a products event is sent. For runtime
 * components only an added/removed event is sent. The three services sit in atomic references that
 * the OSGi bind and unbind methods fill and clear, and handleEvent expects all of them to be
 * bound.
 */
package com.zallador.platform.management.inventory;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.InventoryService;
import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.inventory.impl.InventoryServiceImpl;
import com.zallador.platform.management.util.CollectionComparator;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;

/**
 * Handles an event that signals that the inventory has been changed.
 */
@Component(service = EventHandler.class, property = "event.topics=InventoryChangedEvent")
public class InventoryChangedEventHandler
	implements EventHandler
{    
  	private final static Logger logger = LoggerFactory.getSlf4jLogger(InventoryChangedEventHandler.class);

    // Configuration Dependencies
        
    private AtomicReference<EventAdmin> eventAdmin = new AtomicReference<EventAdmin>();
    /**
     * Each dependency is held in an AtomicReference so that bind and unbind calls from the
     * component runtime can swap it while an event is being handled; get() yields null after an
     * unbind.
     */
    private AtomicReference<InventoryService> inventoryService = new AtomicReference<InventoryService>();
    private AtomicReference<PluginManager> pluginManager = new AtomicReference<PluginManager>();
    
    
    // InventoryChanged Event
    
    	@Override
    public void handleEvent(Event event) {
    		try{
    			logger.debug("Received \"InventoryChangeEvent\"!");
    			
			// Both snapshots are taken before updateCache so they hold the state from before the
			// refresh; the compare steps below diff them against what the service returns after
			// it.
			Collection<Product> installedProductsInvalidated = inventoryService.get().getInstalledProducts();
			Collection<RuntimeComponent> runtimeComponentsInvalidated = inventoryService.get().getRuntimeComponents();
			logger.debug("{} Products before event: {}", String.valueOf(installedProductsInvalidated.size()), concatProductIds(installedProductsInvalidated));
			logger.debug("{} Runtime Components before event: {}", String.valueOf(runtimeComponentsInvalidated.size()), concatRuntimeComponentIds(runtimeComponentsInvalidated));
			
			((InventoryServiceImpl) inventoryService.get()).updateCache(new HashMap<String, String>());
			
			// The cast requires the bound InventoryService to be an InventoryServiceImpl, because
			// the cache refresh is only reachable through that class.
			Collection<Product> installedProductsCurrent = inventoryService.get().getInstalledProducts();
			logger.debug("{} Products after event (current): {}", String.valueOf(installedProductsCurrent.size()), concatProductIds(installedProductsCurrent));
			// Products are fully handled, plugins and event included, before the runtime
			// components are read again.
			handleProducts(installedProductsInvalidated, installedProductsCurrent);
			
			Collection<RuntimeComponent> runtimeComponentsCurrent = inventoryService.get().getRuntimeComponents();
			logger.debug("{} Runtime Components after event (current): {}", String.valueOf(runtimeComponentsCurrent.size()), concatRuntimeComponentIds(runtimeComponentsCurrent));
			handleRuntimeComponents(runtimeComponentsInvalidated, runtimeComponentsCurrent);
	} catch (PlatformManagerException e){
		// Only PlatformManagerException is caught, and it aborts the remaining steps. If it is
		// thrown while products are handled, no runtime-component event is sent for this change.
		logger.warn("Error during handling of Inventory Changed Event.", e);
	}
    			
    }   
    
    	/**
    	 * Each id is followed by " ,", so ids a and b give "a ,b ," and an empty collection gives
    	 * "". The result is used only in debug logging.
    	 */
    	private String concatRuntimeComponentIds(Collection<RuntimeComponent> runtimeComponents){
    		StringBuilder rcIds = new StringBuilder();
    		for(RuntimeComponent runtimeComponent : runtimeComponents)
    		{
    			rcIds.append(runtimeComponent.getId());
    			rcIds.append(" ,");
    		}	
    		return rcIds.toString();
    	}
    	
    	private String concatProductIds(Collection<Product> products){
    		StringBuilder productIds = new StringBuilder();
    		for(Product product : products)
    		{
    			productIds.append(product.getId());
    			productIds.append(" ,");
    		}
    		return productIds.toString();
    	}
    
    	private void handleRuntimeComponents(Collection<RuntimeComponent> runtimeComponentsInvalidated, 
    									Collection<RuntimeComponent> runtimeComponentsCurrent) {
		// The compare runs without an UpdateComparator, and only the created and deleted results
		// are read from this handler.
		CollectionComparator.ChangeHandler<RuntimeComponent> runtimeComponentChangeHandler = new CollectionComparator.ChangeHandler<>();
		CollectionComparator.compare(runtimeComponentsInvalidated, runtimeComponentsCurrent, runtimeComponentChangeHandler);	  
		sendRuntimeComponentsInventoryEvent("com/zallador/plm/spm/inventory/runtimeComponents", runtimeComponentChangeHandler);
    	}
    
    	private void handleProducts(Collection<Product> installedProductsInvalidated,
    								Collection<Product> installedProductsCurrent)
    	{
    		final CollectionComparator.ChangeHandler<Product> productsChangeHandler = new CollectionComparator.ChangeHandler<>();
    	  	// ProductComparator lets the comparison flag a product present in both snapshots as
    	  	// updated through its version check.
    	  	CollectionComparator.compare(installedProductsInvalidated, installedProductsCurrent, productsChangeHandler, 
    	  					      	 new ProductComparator());
    	  	
    	  	// Plugin stop and start calls finish before the products event is sent, so receivers
    	  	// of that event see the plugins already switched.
    	  	handleProductPlugins(productsChangeHandler);
    	  	
    	  	sendProductsInventoryEvent("com/zallador/plm/spm/inventory/products", productsChangeHandler);
    	}
    	
    	/**
    	 * Bundles of deleted products are stopped before bundles of created products are started,
    	 * and updated products leave plugins alone. A BundleException on one bundle is logged and
    	 * the loop goes on with the next bundle.
    	 */
    	public void handleProductPlugins(CollectionComparator.ChangeHandler<Product> productsChangeHandler)
    	{
    		for(Product product : productsChangeHandler.getDeleted()) {
    			String productId = product.getId();
    			for (Bundle bundle : getPluginManager().getBundles(productId)) {
    				try {
    					logger.info("Stopping plugin for Product {}", productId);
    	    			bundle.stop();
    	    		} catch (BundleException e) {
    	    			logger.error("Error during stopping of a plugin.", e);
    	    		}
    			}
    		}

    		
    		
    		for(Product product : productsChangeHandler.getCreated()) {
    			String productId = product.getId();
    			for (Bundle bundle : getPluginManager().getBundles(productId)) {
    				try {
    					logger.info("Starting plugin for Product {}", productId);
    	    			bundle.start();
    	    		} catch (BundleException e) {
    	    			logger.error("Error during starting of a plugin.", e);
    	    		}
    			}
    		}	
    	}
    	
    	
	/**
	 * Runtime-component events carry the keys "added" and "removed", both filled from the
	 * comparison result.
	 */
	private <T> void sendRuntimeComponentsInventoryEvent(String topic, CollectionComparator.ChangeHandler<T> changeHandler)
	{
		Map<String, Collection<T>> eventProps = new HashMap<String, Collection<T>>();
		eventProps.put("added", changeHandler.getCreated());
		eventProps.put("removed", changeHandler.getDeleted());
		sendEvent(topic, eventProps);
    }
	
	/**
	 * Product events carry "installed", "uninstalled" and "updated", mapped from created, deleted
	 * and updated.
	 */
	private <T> void sendProductsInventoryEvent(String topic, CollectionComparator.ChangeHandler<T> changeHandler)
	{
		Map<String, Collection<T>> eventProps = new HashMap<String, Collection<T>>();
		eventProps.put("installed", changeHandler.getCreated());
		eventProps.put("uninstalled", changeHandler.getDeleted());
		eventProps.put("updated", changeHandler.getUpdated());
		sendEvent(topic, eventProps);
    }
    
    private <T> void sendEvent(String topic, Map<String, Collection<T>> eventProps){
    		// EventAdmin.sendEvent delivers synchronously, so this call returns only after every
    		// handler for the topic has run.
    		eventAdmin.get().sendEvent(new Event(topic, eventProps));
    }
    
    
    // Comparators
    
    public static class ProductComparator
    	implements CollectionComparator.UpdateComparator<Product>
    {
    		@Override
    		public boolean isUpdated(Product product1, Product product2) {
    			// Two products count as updated when their versions differ, for example 1.0
    			// against 1.1. The version of product1 must be non-null for the equals call.
    			return !product1.getVersion().equals(product2.getVersion());
    		}
    }
    
    
    // Configuration Dependencies
    
    	@Reference(unbind = "unsetEventAdmin")
    	protected void setEventAdmin(EventAdmin eventAdmin) {
        this.eventAdmin.set(eventAdmin);
	}

    	protected void unsetEventAdmin(EventAdmin eventAdmin) {
        // compareAndSet clears the reference only if it still holds this same service. A late
        // unbind of an old service therefore leaves an already bound replacement in place.
        this.eventAdmin.compareAndSet(eventAdmin, null);
    	}
    
        @Reference(unbind = "unsetInventoryService")
        protected void setInventoryService(InventoryService inventoryService) {
            this.inventoryService.set(inventoryService);
        }

        protected void unsetInventoryService(InventoryService inventoryService) {
            // Uses the same compare-and-clear rule as unsetEventAdmin.
            this.inventoryService.compareAndSet(inventoryService, null);
        }
        
        private PluginManager getPluginManager()
        {
        		// May return null while no PluginManager is bound.
        		return pluginManager.get();
        }
        
        @Reference(unbind = "unsetPluginManager")
        public void setPluginManager(PluginManager pluginManager)
        {
        		this.pluginManager.set(pluginManager);
        }
        
        public void unsetPluginManager(PluginManager pluginManager)
        {
        		// Uses the same compare-and-clear rule, so a replacement manager survives a late
        		// unbind of the old one.
        		this.pluginManager.compareAndSet(pluginManager, null);
        }
}
