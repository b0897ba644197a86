package com.zallador.platform.management.common.inventory;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.util.Collection;

/**
 * Interface to be implemented by components that manage installed software instances and the runtime components.
 * This interface exposes component's inventory of installed software, such as products and runtime components.
 * 
 */
public interface InventoryService {

   /**
    * Delimiter used to compose display name
    */
   public static final String DISPLAY_NAME_DELIMITER = " | ";
 
   /**
    * Name of RuntimeComponent events topic.
    */
   public static final String SPM_RUNTIME_COMPONENTS_EVENT_TOPIC = "com/zallador/plm/spm/inventory/runtimeComponents";

   /**
    * Name of Products events topic.
    */
   public static final String SPM_PRODUCTS_EVENTS_TOPIC = "com/zallador/plm/spm/inventory/products";

   // Event property keys
   public static final String UNINSTALLED_PROP_KEY = "uninstalled";
   /**
    * Keys of properties carried by events on the two topics above. Senders and handlers must use
    * the same strings, so renaming one silently breaks matching on the other side.
    */
   public static final String INSTALLED_PROP_KEY = "installed";
   /**
    * Keys are plain strings, so a typo in a caller still compiles but simply finds no property.
    */
   public static final String UPDATED_PROP_KEY = "updated";
   /**
    * "added" is a separate key from "installed"; a handler reading one does not see values stored
    * under the other.
    */
   public static final String ADDED_PROP_KEY = "added";
   /**
    * Likewise "removed" is separate from "uninstalled"; handlers needing both must read both keys.
    */
   public static final String REMOVED_PROP_KEY = "removed";

   /**
    * Lists installed products, for which there are corresponding runtime components.
    *
    * @return A collection of products that have corresponding runtime components and are currently installed.
    *
    * @throws PlatformManagerException in case of error.
    */
   public Collection<Product> getInstalledProducts() throws PlatformManagerException;

   /**
    * Returns specific product by its id.
    *
    * @param 	prodId The product id. Cannot be null.
    *
    * @return 	The specific product.
    *
    * @throws PlatformManagerException when could not provide the information.
    */
   public Product getInstalledProduct(final String prodId) throws PlatformManagerException;

   /**
    * Lists current runtime components.
    *
    * @return A collection of runtime components currently registered with the component.
    *
    * @throws PlatformManagerException in case of error.
    */
   public Collection<RuntimeComponent> getRuntimeComponents() throws PlatformManagerException;

   /**
    * Returns specific runtime component by its ID.
    *
    * @param  rc ID of the runtime component. Cannot be null.
    *
    * @return The component.
    *
    * @throws PlatformManagerException in case of error.
    */
   public RuntimeComponent getRuntimeComponent(final String rc) throws PlatformManagerException;

   /**
    * Retrieves information about the platform.
    *
    * @return Information about the platform.
    *
    * @throws PlatformManagerException in case of error.
    */
   public Platform getPlatformInfo() throws PlatformManagerException;

   /**
    * Lists installed fixes, which are products with category "Fixes".
    *
    * @return A collection of Fix objects.
    * Each Fix object contains information about:
    *    installed fix id
    *    fix group (Fix or ROLLUP)
    *    fix date
    *    installation time.
    * Returns empty collection if no fixes found or there is a fixes registry but it is empty.
    *
    * @throws PlatformManagerException in case of error.
    */
   public Collection<Fix> getInstalledFixes() throws PlatformManagerException;
}
