package com.zallador.platform.management.installation.proxy.impl;

import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResult;
import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResultEntry;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.installation.proxy.spi.InstallationProxyInstance;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.osgi.service.event.Event;
import org.slf4j.Logger;

/**
 * Provides base functionalities to handle proxy installation configuration events and receive
 * {@link RuntimeComponentEx} for a specific proxy installation id from the inventory.
 *
 */
public abstract class AbstractBaseInstallationProxyServiceImpl
	extends InstallationProxyConfigurationServiceImpl {

	/** The logger to use. */
	private static final Logger logger =
		LoggerFactory.getSlf4jLogger(AbstractBaseInstallationProxyServiceImpl.class);

	/** Inventory Service. **/
	private final AtomicReference<InventoryExService> inventoryService =
		new AtomicReference<InventoryExService>();

	/**
	 * Returns null until setInventoryService has run, and again after the bound service is unset.
	 */
	protected InventoryExService getInventoryService() {
		return inventoryService.get();
	}

	/**
	 * Performs the handling of an event reporting the creation of a proxy installation
	 * configuration.
	 *
	 * @param proxyInstallationRuntimeComponent the proxy platform manager installation runtime
	 * 		  	component.
	 * @param installationName
	 * 			the name of the installation.
	 * @throws PlatformManagerException if a problem occurs.
	 */
	protected abstract void handleConfigurationCreationEvent(
		RuntimeComponentEx proxyInstallationRuntimeComponent, String installationName)
		throws PlatformManagerException;

	/**
	 * Performs the handling of an event reporting that the deletion of a proxy installation
	 * configuration is in progress.
	 *
	 * @param proxyInstallationRuntimeComponent the proxy platform manager installation runtime
	 * 		  	component.
	 * @param installationName
	 * 			the name of the installation.
	 * @throws PlatformManagerException if a problem occurs.
	 */
	protected abstract void handleConfigurationDeletionInProgressEvent(
		RuntimeComponentEx proxyInstallationRuntimeComponent, String installationName)
		throws PlatformManagerException;

	/**
	 * Performs the handling of an event reporting that the deletion of a proxy installation
	 * configuration has failed.
	 *
	 * @param proxyInstallationRuntimeComponent the proxy platform manager installation runtime
	 * 		  	component.
	 * @param installationName
	 * 			the name of the installation.
	 * @throws PlatformManagerException if a problem occurs.
	 */
	protected abstract void handleConfigurationDeletionFailedEvent(
		RuntimeComponentEx proxyInstallationRuntimeComponent, String installationName)
		throws PlatformManagerException;

	/**
	 * Checks whether the runtime component for the specified runtime component id exists on the
	 * inventory.
	 *
	 * @param proxyInstallationRuntimeComponent the runtime component whose existence is about to be
	 * checked.
	 * @return <code>true</code> if the runtime component exists in the inventory, otherwise
	 * <code>false</code>.
	 */
	protected boolean proxyInstallationRuntimeComponentExists(
		RuntimeComponent proxyInstallationRuntimeComponent) {
		try {

			// Any inventory lookup error is treated as "does not exist", not as a failure, and is
			// only logged at debug level.
			return getInventoryService().getRuntimeComponent(
				proxyInstallationRuntimeComponent.getId()) != null;

		} catch (PlatformManagerException e) {
			logger.debug(String.format("Runtime component %s does not exist.",
					proxyInstallationRuntimeComponent.getId()), e);
			return false;
		}
	}

	/**
	 * Retrieves the list of runtime components of the specified installation proxy instance id for
	 * the specified installation name.
	 *
	 * @param installationProxyInstanceId
	 *        the unique platform instance id of the installation proxy.
	 * @param proxyInstallationName
	 *        the name of the installation to retrieve the runtime components for.
	 * @return an empty collection in case that there is no installation proxy instance with the
	 * 		   specified id.
	 * @throws PlatformManagerException if a problem occurs.
	 */
	protected Collection<RuntimeComponentEx> getRuntimeComponents(String installationProxyInstanceId,
	    String proxyInstallationName) throws PlatformManagerException {

	    InstallationProxyInstance installationProxyInstance =
	        getInstallationProxyInstance(installationProxyInstanceId);
	    // An unregistered proxy id gives an empty list instead of an exception.
	    if (installationProxyInstance == null) {
	        return Collections.emptyList();
	    }

	    // Returns a new list, so callers can modify it without changing the collection held by the
	    // proxy instance.
	    return new ArrayList<RuntimeComponentEx>(
	        installationProxyInstance.getRuntimeComponents(proxyInstallationName));
	}

	/**
	 * Handles the data received upon a published topic or event from the OSGi platform manager
	 * component.
	 *
	 * @param event the event to handle.
	 */
	@Override
	public void handleEvent(Event event) {

		// The superclass runs first, so update and deletion-in-progress handlers are notified
		// before the handling below.
		super.handleEvent(event);

		ConfigurationUpdateResult configurationUpdateResult =
			(ConfigurationUpdateResult) event.getProperty("configurationUpdateResult");

		Collection<ConfigurationUpdateResultEntry> configurationUpdateResultEntriesUpdated =
			configurationUpdateResult.getUpdated();
		// If an event has any updated entries, it is left entirely to the superclass, even when it
		// also has created or deletion entries.
		if (configurationUpdateResultEntriesUpdated != null
			&& !configurationUpdateResultEntriesUpdated.isEmpty()) {
			// Only creation and deletion events are handled in this method
			return;
		}

		Collection<ConfigurationUpdateResultEntry> configurationUpdateResultEntriesCreated =
			configurationUpdateResult.getCreated();
		Collection<ConfigurationUpdateResultEntry> configurationUpdateResultEntriesDeletionInProgress =
			configurationUpdateResult.getDeletionInProgress();
		Collection<ConfigurationUpdateResultEntry> configurationUpdateResultEntriesDeletionFailed =
			configurationUpdateResult.getDeletionFailed();

		String installationProxyInstanceId = (String) event.getProperty("runtimeComponentId");
		// Skips the 25 characters of "COMMON-PROXY-INSTALLATION" plus one separator, so the name
		// starts at index 26. A shorter id throws StringIndexOutOfBoundsException, which the catch
		// below does not handle.
		String installationName = ((String) event.getProperty("configurationInstanceId")).substring(
		        "COMMON-PROXY-INSTALLATION".length() + 1);

		try {

			RuntimeComponentEx installationProxyRuntimeComponent =
				getInventoryService().getRuntimeComponent(installationProxyInstanceId);

			// Only one handler runs per event. The order of priority is created, then deletion in
			// progress, then deletion failed.
			if (configurationUpdateResultEntriesCreated != null
				&& !configurationUpdateResultEntriesCreated.isEmpty()) {
				handleConfigurationCreationEvent(installationProxyRuntimeComponent,
					installationName);
			} else if (configurationUpdateResultEntriesDeletionInProgress != null
				&& !configurationUpdateResultEntriesDeletionInProgress.isEmpty()) {
				handleConfigurationDeletionInProgressEvent(
					installationProxyRuntimeComponent, installationName);
			} else if (configurationUpdateResultEntriesDeletionFailed != null
				&& !configurationUpdateResultEntriesDeletionFailed.isEmpty()) {
				handleConfigurationDeletionFailedEvent(
					installationProxyRuntimeComponent, installationName);
			}

		} catch (PlatformManagerException e) {
			// Failures are logged and not propagated, so the event dispatcher does not see them.
			logger.error(
				"[SPMIPSE0016]",
				new Object[] {installationName, installationProxyInstanceId, e});
		}
	}

	/**
	 * Sets the {@link InventoryExService}.
	 *
	 * @param service
	 * 			  the inventory service to use.
	 */
	public void setInventoryService(InventoryExService service) {
		this.inventoryService.set(service);
	}

	/**
	 * Unsets the {@link InventoryExService}.
	 *
	 * @param service
	 * 			  the inventory service to unset.
	 */
	public void unsetInventoryService(InventoryExService service) {
		// Clears the reference only if it still holds this service, so a late unset of an old
		// service cannot drop a newer one.
		this.inventoryService.compareAndSet(service, null);
	}

}
