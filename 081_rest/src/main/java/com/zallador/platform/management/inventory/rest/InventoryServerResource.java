package com.zallador.platform.management.inventory.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.core.Response;

import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Base implementation of inventory component REST resources.
 * @param <T> The inventory item type.
 * @param <U> The data transfer object type for the item.
 */
abstract class InventoryServerResource<T, U> {

	/**
	 * Static, so a service bound through any instance is seen by every resource subclass and every
	 * per-request instance.
	 */
	private static AtomicReference<InventoryExService> inventory = new AtomicReference<>();

	protected InventoryExService getInventoryExService() {
		// Returns null while no service is bound.
		return inventory.get();
	}

	/**
	 * Create a GET response for the optional id.
	 * @param query - The (optional) id for a sub resource.
	 * @return The HTTP response.
	 * @throws PlatformManagerException
	 */
	protected Object processResponse(String query) throws PlatformManagerException {
		// Always answers with status OK. Errors reach the caller only as exceptions thrown from
		// createResponse.
		return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, createResponse(query));
	}

	/**
	 * Handle not finding an id being asked for.
	 * @param id
	 */
	protected void handleIdNotFound(String id) {
		String[] subsParams = new String[]{id};
		String infoMsg = Resources.getMessage("SPMINRI0000", subsParams, InventoryServerResource.class);
		// Unchecked, unlike the PlatformManagerException declared elsewhere.
		throw new RuntimeException(infoMsg);
	}

	/**
	 * Create the REST response for this resource.
	 * @param id - The (optional) id for a sub resource.
	 * @return - The response object.
	 * @throws PlatformManagerException
	 */
	protected Object createResponse(String id) throws PlatformManagerException {
		// Fails fast with a localized message while no inventory service is bound.
		if (inventory.get() == null) {
			String infoMsg = Resources.getMessage("SPMINRI0001", InventoryServerResource.class);
			throw new RuntimeException(infoMsg);
		}
		// This stays null only if handleIdNotFound returns normally. The base version always
		// throws.
		Collection<U> transferObjects = null;
		if (id != null) {
			T item = getSpecificItem(id);
			if (item != null) {
				// A single item is wrapped in a singleton, so a lookup by id also produces the
				// list-shaped result.
				transferObjects = createTransferObjects(Collections.singleton(item));
			} else {
				this.handleIdNotFound(id);
			}
		} else {
			transferObjects = createTransferObjects(getAllItems());
		}
		return createResult(transferObjects);
	}

	/**
	 * Update the cache with the given properties if requested.
	 *
	 * @param properties
	 *            The cache properties
	 * @param refresh
	 *            - reload the cache?
	 * @throws PlatformManagerException
	 *             If the refresh fails.
	 */
	protected void updateCache(Map<String, String> properties, boolean refresh) throws PlatformManagerException {
		if (refresh) {
			// Needs a bound service. With refresh true and no service bound, this throws
			// NullPointerException. With refresh false, nothing is touched.
			inventory.get().updateCache(properties);
		}
	}

	/**
	 * Method called by the Declarative Services when the singleton service can
	 * be set.
	 *
	 * @param service
	 *            The {@code InventoryExService}.
	 */
	@Reference(unbind = "unsetInventory", cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC)
	public void setInventory(InventoryExService service) {
		// Replaces any service already bound.
		inventory.set(service);
	}

	/**
	 * Method called by the Declarative Services when the singleton service
	 * should be unset.
	 *
	 * @param service
	 *            The {@code InventoryExService}.
	 */
	public void unsetInventory(InventoryExService service) {
		// Clears the reference only if it still holds this service. An unbind of an old service
		// that arrives after a newer bind leaves the newer one in place.
		inventory.compareAndSet(service, null);
	}

	/**
	 * Get a specific item to return.
	 *
	 * @param id
	 * @return The item or {@code null} if it does not exist.
	 * @throws PlatformManagerException
	 */
	protected abstract T getSpecificItem(String id) throws PlatformManagerException;

	/**
	 * Create a collection of data transfer objects.
	 *
	 * @param items - The items to convert to DTOs.
	 * @return Collection of data transfer objects, one representing each item.
	 */
	protected abstract Collection<U> createTransferObjects(Collection<T> items);

	/**
	 * Create the REST response object to return a collection of objects.
	 *
	 * @param items The objects to return as a Collection, all of the same type.
	 * @return Collection for the resource representation.
	 */
	protected abstract Object createResult(Collection<U> items);

	/**
	 * Get all of the items for this resource.
	 *
	 * @return Collection of items.
	 * @throws PlatformManagerException
	 */
	protected abstract Collection<T> getAllItems() throws PlatformManagerException;

}
