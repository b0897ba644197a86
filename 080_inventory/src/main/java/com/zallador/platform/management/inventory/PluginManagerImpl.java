/*
 * Tracks plugin bundles that name a product in the PlatformManagementExtension-ProductId manifest
 * header, keyed by that product id. On activation it replays a RESOLVED event for each bundle that
 * is already resolved, starting or active, and then registers itself as a bundle listener. After
 * that, a RESOLVED event registers the bundle and stops it if the product service cannot return
 * its product, and an UNINSTALLED event removes it. getBundles gives the inventory-changed handler
 * the bundles it stops and starts.
 */
package com.zallador.platform.management.inventory;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleException;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

/**
 * The default product plugin manager implementation.
 *
 */
@Component(service = PluginManager.class, immediate = true)
public class PluginManagerImpl
	implements PluginManager
{
	private final static Logger logger = LoggerFactory.getSlf4jLogger(PluginManagerImpl.class);
	public static final String PRODUCT_ID_HEADER = "PlatformManagementExtension-ProductId";

    /**
     * Values are CopyOnWriteArrayLists, so readers of getBundles can iterate while the
     * synchronized add and remove methods change the list.
     */
    private final Map<String, Collection<Bundle>> registry = new ConcurrentHashMap<String, Collection<Bundle>>();
    
    private AtomicReference<ProductService> productServiceRef = new AtomicReference<ProductService>();
    
    /**
    *
    * Activation
    *
    **/
    
    	@Reference(unbind = "unsetProductService")
    	public void setProductService(ProductService productService) {
 		this.productServiceRef.set(productService);
 	}

 	public void unsetProductService(ProductService productService) {
 		this.productServiceRef.compareAndSet(productService, null);
 	}
    
    	@Activate
    	public void activate(BundleContext context)
    	{
    	  	// Inspect existing bundles
    	    	
    	    	for(Bundle bundle : context.getBundles()) {    	
            		int state = bundle.getState();
            		// The state constants are separate bits, so the mask test is non-zero for any
            		// one of the three states; bundles that are only installed are skipped.
            		if ((state & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) != 0) {
            			bundleChanged(new BundleEvent(BundleEvent.RESOLVED, bundle));
            		}
            }
        
            // The listener is added after the scan. As a SynchronousBundleListener it is called
            // synchronously during each lifecycle change.
            context.addBundleListener(this);
    	}
    	
    	@Deactivate
    	public void deactivate(BundleContext context)
    	{
        context.removeBundleListener(this);
    	}
    	
    	
    /**
     * 
     * Bundle Listener
     * 
     * The bundle listener is triggered on every bundle event;
     * only product plugin bundles are handled.
     * 
     **/
     
    public void bundleChanged(BundleEvent event)
    {
    	Bundle bundle = event.getBundle();
    		
    	// Bundles without this header yield null and are ignored.
    	String productId = bundle.getHeaders().get(PRODUCT_ID_HEADER);
    	if(productId != null){
    		// If the discovered bundle is a product plugin
    		int eventType = event.getType();
    		// Only RESOLVED and UNINSTALLED are acted on; every other event type is ignored.
    		if(eventType == BundleEvent.RESOLVED) // register a plugin
    		{
    			addToRegistry(productId, bundle);
			try{
    				// The returned product is discarded and the call serves only as an existence
    				// check. A stopped bundle stays registered, so a later inventory change that
    				// creates the product can start it again.
    				productServiceRef.get().getInstalledProduct(productId);
	    		} catch (PlatformManagerException e){
	    			// if there is no installed product then the plugin should be stopped
	    			try{
	    				logger.warn("Can't find product \"{}\". Stopping product plugin \"{}\"...", productId, bundle.getSymbolicName());
					bundle.stop();
	    			} catch(BundleException be){
	    				logger.error("Error during stopping of Product Plugin {}.", bundle.getSymbolicName(), be);
	    			}
	    		}
    		} else if(eventType == BundleEvent.UNINSTALLED){ // uninstall a plugin
    			// An UNINSTALLED event drops only the bundle that was uninstalled; the product entry
    			// is dropped once no bundle remains.
    			removeBundleFromRegistry(productId, bundle);
    		}
    	}
    }
    
    	private void removeFromRegistry(String productId) {
    		registry.remove(productId);
    	}

    	/**
    	 * Synchronized together with addToRegistry, so checking, changing and possibly dropping a
    	 * product's list cannot interleave.
    	 */
    	private synchronized void removeBundleFromRegistry(String productId, Bundle bundle) {
    		Collection<Bundle> bundles = registry.get(productId);
    		if(bundles != null) {
    			bundles.remove(bundle);
    			if(bundles.isEmpty())
    				removeFromRegistry(productId);
    		}
    	}

    	private synchronized void addToRegistry(String productId, Bundle bundle)
	{
    		// A bundle resolved more than once is kept only once under its product id.
    		if(registry.containsKey(productId)) {
    			Collection<Bundle> existing = registry.get(productId);
    			if(!existing.contains(bundle))
    				existing.add(bundle);
		} else{
			List<Bundle> bundles = new CopyOnWriteArrayList<>();
			bundles.add(bundle);
			registry.put(productId, bundles);
		}
    	}
    
    	@Override
    	public Collection<Bundle> getBundles(String productId)
    	{
    		// The result is a read-only view of the live list, or an empty list for an unknown id,
    		// never null.
    		Collection<Bundle> bundles = registry.get(productId);
    		if (bundles != null)
    			return Collections.unmodifiableCollection(bundles);
    		else
    			return Collections.emptyList();
    	}

}
