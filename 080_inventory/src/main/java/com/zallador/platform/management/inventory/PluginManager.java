package com.zallador.platform.management.inventory;

import java.util.Collection;

import org.osgi.framework.Bundle;
import org.osgi.framework.SynchronousBundleListener;

/**
 * Responsible for the product plugin bundle life cycle
 * management.
 * <p>
 * Plugin life cycle:
 * <ul>
 * <li>the plugin is packaged for the specific product</li>
 * <li>deployed to configured framework</li>
 * <li>Plugin metadata redirects to the product id</li>
 * <li>stops the plugin bundle when there's no matching product in the inventory</li>
 * <li>starts the plugin bundle when the matching product is discovered in the inventory changed event</li>
 * <li>Stops the plugin bundle when a product is deleted</li>
 * <li>removed from configured framework</li>
 * </ul>
 *
 */
public interface PluginManager
	extends SynchronousBundleListener
{
	/**
	 * Retrieves plugins meant for the provided product id.
	 * 
	 * @param productId the unique product id
	 * 
	 * @return the plugin bundles, or empty list if none
	 */
    Collection<Bundle> getBundles(String productId);
}
