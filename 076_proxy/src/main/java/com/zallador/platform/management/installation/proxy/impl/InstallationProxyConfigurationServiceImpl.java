package com.zallador.platform.management.installation.proxy.impl;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResult;
import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResultEntry;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallation.CommonProxyInstallation;
import com.zallador.platform.management.installation.proxy.exceptions.InstallationProxyException;
import com.zallador.platform.management.installation.proxy.spi.InstallationProxyConfigurationService;
import com.zallador.platform.management.installation.proxy.spi.InstallationProxyInstance;
import com.zallador.platform.management.installation.proxy.spi.ProxyInstallationConfigurationUpdateHandler;
import com.zallador.platform.management.inventory.spi.ProxyInstallationRuntimeComponentEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;

/**
 * Implementation of a platform manager installation proxy service.
 *
 * <p>
 * It provides base functionalities to access configurations of {@link CommonProxyInstallation}
 * using the configuration service via the installation proxy instance id and installation name.
 * </p>
 *
 * See {@link AbstractBaseInstallationProxyServiceImpl} for more information regarding what
 * abilities are implemented.
 *
 */
public class InstallationProxyConfigurationServiceImpl
	implements InstallationProxyConfigurationService, EventHandler {

	/**
	 * Inner class used to register instances of {@link InstallationProxyInstance}.
	 *
	 */
	private static class ProxyInstanceRegistration {
		/** An instance of {@link InstallationProxyInstance}. */
		private InstallationProxyInstance installationProxyInstance;
		/** The corresponding properties. */
		private Map<String, String> properties;

		/**
		 * Constructor.
		 *
		 * @param installationProxyInstance
		 * 			  the instance to register corresponding to the specified properties.
		 * @param properties
		 * 			  the corresponding properties.
		 */
		public ProxyInstanceRegistration(InstallationProxyInstance installationProxyInstance,
			Map<String, String> properties) {
			super();
			this.installationProxyInstance = installationProxyInstance;
			this.properties = properties;
		}

		private InstallationProxyInstance getInstallationProxyInstance() {
			return this.installationProxyInstance;
		}

		@SuppressWarnings("unused")
		private Map<String, String> getProperties() {
			return this.properties;
		}
	}

	/**
	 * Registration manager for instances of {@link InstallationProxyInstance}.
	 * 
	 */
	protected static class ProxyInstancesRegistrationManager {
		/** Registered platform manager installation proxy services. */
		private Map<String, ProxyInstanceRegistration> proxyInstanceRegistrations =
			new HashMap<String, ProxyInstanceRegistration>();

		/**
		 * Stores the an instance of {@link InstallationProxyInstance} with the corresponding
		 * properties identified through an id.
		 * 
		 * @param installationProxyInstanceId
		 * 			  the id of the instance to store.
		 * @param installationProxyInstance
		 * 			  the instance to store.
		 * @param properties
		 * 			  the properties corresponding to the instance.
		 */
		private void store(String installationProxyInstanceId,
			InstallationProxyInstance installationProxyInstance, Map<String, String> properties) {
			// The first registration for an id wins. A later store with the same id keeps the
			// original instance and properties.
			if (getProxyInstanceRegistration(installationProxyInstanceId) != null) {
				return;
			}
			// The map is a plain HashMap. The add and remove methods below call this only while
			// synchronized on this manager.
			this.proxyInstanceRegistrations.put(installationProxyInstanceId,
				new ProxyInstanceRegistration(installationProxyInstance, properties));
		}

		/**
		 * Removes the registration for the specified instance of
		 * {@link InstallationProxyInstance}.
		 * 
		 * @param installationProxyInstanceId
		 * 			  the instance id of the instance  to remove.
		 */
		private void remove(String installationProxyInstanceId) {
			// Removing an id that is not registered does nothing.
			if (getProxyInstanceRegistration(installationProxyInstanceId) == null) {
				return;
			}
			this.proxyInstanceRegistrations.remove(installationProxyInstanceId);
		}

		/**
		 * Retrieves the registration for the specified instance of
		 * {@link InstallationProxyInstance}.
		 * 
		 * @param installationProxyInstanceId
		 * 			  the instance id of the instance to retrieve.
		 * @return the registration for the specified instance of
		 * {@link InstallationProxyInstance}.
		 */
		private ProxyInstanceRegistration getProxyInstanceRegistration(
			String installationProxyInstanceId) {
			return this.proxyInstanceRegistrations.get(installationProxyInstanceId);
		}

		/**
		 * Returns the list of all instance ids of all registered instances of
		 * {@link InstallationProxyInstance}.
		 * 
		 * @return the list of all instance ids of all registered instances of
		 * {@link InstallationProxyInstance}
		 */
		protected synchronized String[] getProxyInstanceRegistrationIds() {
			Set<String> proxyInstanceRegistrationIds = this.proxyInstanceRegistrations.keySet();
			// Returns a snapshot array, so registrations added or removed later do not change it.
			return proxyInstanceRegistrationIds.toArray(
				new String[proxyInstanceRegistrationIds.size()]);
		}
	}

	/** The logger to use. */
	private static final Logger logger =
		LoggerFactory.getSlf4jLogger(InstallationProxyConfigurationServiceImpl.class);


	/**
	 * The secure configuration service of the SPM.
	 */
	private AtomicReference<SecureConfigurationService> configurationService =
		new AtomicReference<SecureConfigurationService>();

	/**
	 * Null until setConfigurationService has run, and again after the bound service is unset.
	 */
	protected SecureConfigurationService getConfigurationService() {
		return configurationService.get();
	}

	/** The proxy instance registration manager. */
	private ProxyInstancesRegistrationManager proxyInstanceRegistrationManager;


	/** List of configuration update handlers in respect to an installation proxy id. */
	private Map<String, List<ProxyInstallationConfigurationUpdateHandler>>
		proxyInstallationConfigurationUpdateHandlersMap =
			new HashMap<String, List<ProxyInstallationConfigurationUpdateHandler>>();


	/**
	 * Initializes the {@link InstallationProxyConfigurationServiceImpl}.
	 */
	public InstallationProxyConfigurationServiceImpl() {
		this.proxyInstanceRegistrationManager = new ProxyInstancesRegistrationManager();
	}

	/**
	 * Returns the installation proxy manager instance.
	 *
	 * @return The installation proxy manager instance.
	 */
	protected ProxyInstancesRegistrationManager getProxyInstanceRegistrationManager() {
		return this.proxyInstanceRegistrationManager;
	}

	/**
	 * Returns the installation proxy instance with the specified {@code installationProxyInstanceId}.
	 *
	 * @param installationProxyInstanceId
	 * 		  the id of the proxy, whose instance will be retrieved.
	 * @return The proxy instance with the specified {@code installationProxyInstanceId}.
	 */
	protected InstallationProxyInstance getInstallationProxyInstance(String installationProxyInstanceId) {
		ProxyInstanceRegistration proxyInstanceRegistration;
		synchronized (this.proxyInstanceRegistrationManager) {
			proxyInstanceRegistration =
				this.proxyInstanceRegistrationManager.getProxyInstanceRegistration(
					installationProxyInstanceId);
		}
		// An unknown id gives null, not an exception.
		if (proxyInstanceRegistration == null) {
			return null;
		}

		return proxyInstanceRegistration.getInstallationProxyInstance();
	}

	/**
	 * Copies the collection of {@link ConfigurationUpdateResultEntry}.
	 *
	 * @param configurationUpdateResultEntries
	 * 		  the collection of entries to copy.
	 *
	 * @return the copy of {@code configurationUpdateResultEntries}.
	 */
	private Collection<ConfigurationUpdateResultEntry> copyConfigurationUpdateResultEntries(
		Collection<ConfigurationUpdateResultEntry> configurationUpdateResultEntries) {

		// Each call builds a new list with new entry objects, so one handler cannot change the
		// entries the next handler sees. The keys and values themselves are shared.
		List<ConfigurationUpdateResultEntry> newConfigurationUpdateResultEntries =
			new ArrayList<ConfigurationUpdateResultEntry>();
		for (ConfigurationUpdateResultEntry configurationUpdateResultEntry :
			configurationUpdateResultEntries) {
			newConfigurationUpdateResultEntries.add(
				new ConfigurationUpdateResultEntry(
					configurationUpdateResultEntry.getKey(),
					configurationUpdateResultEntry.getValue()));
		}

		return newConfigurationUpdateResultEntries;
	}

	/**
	 * Add the installation name to the Id of the runtime component.
	 *
	 * @param proxyInstallationName
	 *        the name of the installation. It cannot be <code>null</code> or empty.
	 * @param id
     *        the runtime component id to be modified.
	 * @return the id with the modification in the right format.
	 */
	@Override
	public String addInstallationNameToRuntimeComponentId(
	    String proxyInstallationName, String id) {

	    // For example, id "rc1" and name "inst" give "rc1--inst".
	    return String.format(
	        "%s%s%s",
	        id,
	        "--",
	        proxyInstallationName);
	}

	/**
	 * Removes the installation name from the Id of the runtime component.
	 *
	 * @param proxyInstallationName
	 *        the name of the installation. It cannot be <code>null</code> or empty.
	 * @param id
     *        the runtime component id to be modified.
	 * @return the id without the installation suffix in the right format.
	 */
	@Override
	public String removeInstallationNameFromRuntimeComponentId(
	    String proxyInstallationName, String id) {

	    // The id is returned unchanged unless it ends with exactly "--" followed by this name.
	    if (!id.endsWith(
	        "--" + proxyInstallationName)) {
	        return id;
	    }

	    // lastIndexOf keeps any earlier "--" in the id. For example, "a--b--inst" with name "inst"
	    // gives "a--b".
	    return id.substring(
	        0,
	        id.lastIndexOf(
	            "--" + proxyInstallationName));
	}

	/**
	 * Extract the installation name from the runtime component. The invoker has to ensure that the
	 * passed runtime component is a proxy runtime component!
	 *
	 * @param runtimeComponent
	 *        the runtime component to use for. It cannot be <code>null</code>.
	 * @return the installation name.
	 */
	private String getInstallationNameFromRuntimeComponent(RuntimeComponentEx runtimeComponent) {
		String runtimeComponentId = runtimeComponent.getId();

		// Takes everything after the last "--". A name that itself contains "--" is cut:
		// "rc--x--y" gives "y".
		int index = runtimeComponentId.lastIndexOf("--");
		return runtimeComponentId.substring(index + "--".length());
	}

	/**
	 * Extract the installation proxy instance id from the runtime component.
	 *
	 * @param runtimeComponent
	 *        the runtime component to use for. It cannot be <code>null</code>.
	 * @return the installation proxy instance id, or <code>null</code> if the runtime component is
	 * not an instance of {@link ProxyInstallationRuntimeComponentEx}.
	 */
    private String getInstallationProxyInstanceIdFromRuntimeComponent(
        RuntimeComponentEx runtimeComponent) {

        // Non-proxy components give null, and that null is then used as the proxy id for the
        // lookup.
        return (runtimeComponent instanceof ProxyInstallationRuntimeComponentEx) ?
            ((ProxyInstallationRuntimeComponentEx)runtimeComponent).getParentInstallationProxyId() :
            null;
    }

	/**
	 * Get the {@link CommonProxyInstallation configuration} for the specified platform manager
	 * installation proxy service.
	 *
     * @param runtimeComponent
     *        the runtime component to get the configuration for, it cannot be <code>null</code>.
     * @return The proxy installation configuration that corresponds to the runtime component.
     * @throws PlatformManagerException if a problem occurs.
	 */
	@Override
	public CommonProxyInstallation getProxyInstallationConfiguration(
	    RuntimeComponentEx runtimeComponent) throws PlatformManagerException {

        String installationProxyInstanceId =
            getInstallationProxyInstanceIdFromRuntimeComponent(runtimeComponent);
        String installationName = getInstallationNameFromRuntimeComponent(runtimeComponent);

        return getProxyInstallationConfiguration(installationProxyInstanceId, installationName);
	}

	/**
     * Gets the {@link CommonProxyInstallation configuration} for the specified installation name.
     *
     * @param installationProxyInstanceId
     *        the unique platform instance id of the installation proxy.
     * @param installationName
     *        the installation name, cannot be <code>null</code> or empty.
     * @return The proxy installation configuration that correspond to {@code installationName}.
     * @throws PlatformManagerException when failed to load the configuration for the specified
     * platform manager installation proxy service.
     */
	@Override
	public CommonProxyInstallation getProxyInstallationConfiguration(
	    String installationProxyInstanceId, String installationName)
		throws PlatformManagerException {
		try {

			// get configuration instances from proxy installation
			Collection<ConfigurationInstance> configurationInstances =
				getConfigurationInstances(installationProxyInstanceId);

			// search configuration of type COMMON-PROXY-INSTALLATION
            for (ConfigurationInstance configurationInstance : configurationInstances) {

            	// skip configuration instances of other types
                if (!"COMMON-PROXY-INSTALLATION".equals(
                    configurationInstance.getConfigurationTypeId())) {
                    continue;
                }

                // Removes the type id, then drops the next character, the separator, to leave the
                // installation name.
                String configurationInstanceInstallationName = configurationInstance
                    .getId()
                    .replace(
                        "COMMON-PROXY-INSTALLATION", "")
                    .substring(1);
                // The match is exact and case sensitive.
                if (!configurationInstanceInstallationName.equals(installationName)) {
                	continue;
                }

                CommonProxyInstallation proxyInstallationConfiguration =
                	(CommonProxyInstallation) getConfigurationService().loadConfiguration(
                		installationProxyInstanceId, configurationInstance.getId(),
                		ConfigurationStatus.UNKNOWN);

                logger.debug("Installation name: "
                    + proxyInstallationConfiguration.getInstallationName()
                    + "(Installation Proxy: " + installationProxyInstanceId + ")");

                // The first matching instance wins. If nothing matches, the method falls through
                // and returns null.
                return proxyInstallationConfiguration;

            }
		} catch (PlatformManagerException e) {
			// PlatformManagerExceptions pass through unchanged. Any other exception, including
			// runtime ones such as a failed cast, is logged and wrapped as SPMIPSE0012 with the
			// proxy id and name.
			throw e;
		} catch (Exception e) {
			logger.error(
				"[SPMIPSE0012]",
				new Object[] {installationProxyInstanceId, installationName, e});
			throw new InstallationProxyException(
				"SPMIPSE0012", InstallationProxyConfigurationServiceImpl.class, e,
				installationProxyInstanceId, installationName);
		}

		// no configuration instance found
		return null;
	}

	/**
	 * Returns a collection of configuration instances to a specified platform manager installation
	 * proxy service.
	 *
	 * @param installationProxyInstanceId
	 * 		  the id of the platform manager installation proxy service to get instances from.
	 * @return A collection of configuration instances to a specified platform manager installation
	 * 		   proxy
	 * @throws PlatformManagerException if a problem occurs.
	 */
	protected Collection<ConfigurationInstance> getConfigurationInstances(
		String installationProxyInstanceId) throws PlatformManagerException  {

		try {

	        // Suppresses the deprecation warning for this call only.
	        @SuppressWarnings("deprecation")
	        Collection<ConfigurationInstance> configurationInstances =
	        	getConfigurationService().getConfigurationInstances(
	        		installationProxyInstanceId);

	        return configurationInstances;

		} catch (PlatformManagerException e) {
			throw e;
		} catch (Exception e) {
			// Same pattern as above. Non-platform exceptions become SPMIPSE0013 with the proxy id
			// as substitution.
			logger.error("[SPMIPSE0013]", installationProxyInstanceId, e);
			throw new InstallationProxyException(
				"SPMIPSE0013", InstallationProxyConfigurationServiceImpl.class, e,
				installationProxyInstanceId);
		}
	}

	/**
	 * Adds a specific {@link InstallationProxyInstance installation proxy}.
	 *
	 * @param installationProxyInstance
	 * 		  the instance of installation proxy to be added.
	 * @param properties
	 * 		  the properties related to {@code installationProxyInstance}.
	 * @throws PlatformManagerException if a problem occurs.
	 */
	public void addInstallationProxyInstance(InstallationProxyInstance installationProxyInstance,
		Map<String, String> properties) throws PlatformManagerException {

		// Locking on the manager makes the check and put in store atomic, and guards its HashMap
		// against a concurrent remove.
		synchronized (this.proxyInstanceRegistrationManager) {
	        // Registers an instance of proxy installation service with the provided properties
        	String installationProxyInstanceId =
        	    properties.get("runtimeComponentId");
            // The registration key is the "runtimeComponentId" property. If that property is
            // missing, the entry is stored under a null key.
            this.proxyInstanceRegistrationManager.store(
            	installationProxyInstanceId, installationProxyInstance, properties);
		}
	}

	/**
	 * Removes a specific {@link InstallationProxyInstance installation proxy}.
	 *
	 * @param installationProxyInstance
	 * 		  the instance of installation proxy to be removed.
	 * @param properties
	 * 		  the properties related to {@code installationProxyInstance}.
	 * @throws PlatformManagerException if a problem occurs.
	 */
	public void removeInstallationProxyInstance(InstallationProxyInstance installationProxyInstance,
		Map<String, String> properties) throws PlatformManagerException {

    	// Uses the same lock as add, so a remove cannot interleave with a store for the same id.
    	synchronized (this.proxyInstanceRegistrationManager) {
	        // Removes an instance of proxy installation service with the provided properties.
        	String installationProxyInstanceId =
        	    properties.get("runtimeComponentId");
            this.proxyInstanceRegistrationManager.remove(installationProxyInstanceId);
    	}

	}

	/**
	 * Handles the data received upon a published topic or event from the OSGi platform manager
	 * component.
	 *
	 * @param event
	 * 		  the event to be handled, published by the platform manager component.
	 */
	public void handleEvent(Event event) {

		// getUpdated and getDeletionInProgress must not return null, because addAll below would
		// throw.
		ConfigurationUpdateResult configurationUpdateResult =
			(ConfigurationUpdateResult) event.getProperty("configurationUpdateResult");

		List<ConfigurationUpdateResultEntry> configurationUpdateResultEntries =
			new ArrayList<ConfigurationUpdateResultEntry>();
		// Created and deletion-failed entries are not collected here;
		// AbstractBaseInstallationProxyServiceImpl handles those.
		configurationUpdateResultEntries.addAll(configurationUpdateResult.getUpdated());
		configurationUpdateResultEntries.addAll(configurationUpdateResult.getDeletionInProgress());

		if (configurationUpdateResultEntries.isEmpty()) {
			// Only events of type "Update" or "Deletion in progress"
			// need to be handled in this method
			return;
		}

		String installationProxyInstanceId = (String) event.getProperty("runtimeComponentId");
		// Same prefix stripping as in the subclass: the name starts at index 26 of the
		// configuration instance id.
		String installationName = ((String) event.getProperty("configurationInstanceId")).substring(
		    	"COMMON-PROXY-INSTALLATION".length() + 1);

		try {

			// Get the proxy installation configuration for `installationName`
			CommonProxyInstallation commonProxyInstallation =
				getProxyInstallationConfiguration(
					installationProxyInstanceId, installationName);

			if (commonProxyInstallation == null) {
				// No proxy installation configuration found for `installationName`.
				return;
			}

			// Handlers run while the map lock is held, so registrations from other threads wait
			// until every handler has been notified.
			synchronized (this.proxyInstallationConfigurationUpdateHandlersMap) {

				List<ProxyInstallationConfigurationUpdateHandler> proxyInstallationConfigurationUpdateHandlers =
					this.proxyInstallationConfigurationUpdateHandlersMap.get(installationProxyInstanceId);

				if (proxyInstallationConfigurationUpdateHandlers == null ||
					proxyInstallationConfigurationUpdateHandlers.isEmpty()) {

					// There is no handler to handle the event
					return;
				}

				// Handlers are called in registration order, and each receives its own copy of the
				// entries.
				for (ProxyInstallationConfigurationUpdateHandler proxyInstallationConfigurationUpdateHandler :
					proxyInstallationConfigurationUpdateHandlers) {

					// Notify a handler that the configuration has been updated
					proxyInstallationConfigurationUpdateHandler.configurationUpdated(
						commonProxyInstallation,
						copyConfigurationUpdateResultEntries(configurationUpdateResultEntries));
				}
			}

		} catch (InstallationProxyException e) {
			// Logged without a stack trace and not rethrown.
			logger.error(e.getMessage());
		} catch (PlatformManagerException e) {
			// Other platform exceptions are rewrapped with code SPMIPSE0000 and the proxy id and
			// name, only to build the logged message.
			e = new InstallationProxyException(
				InstallationProxyConfigurationServiceImpl.class, e,
				installationProxyInstanceId, installationName);
			logger.error(e.getMessage());
		}
	}

	@Override
	public void registerProxyInstallationConfigurationUpdateHandler(
		String installationProxyInstanceId, ProxyInstallationConfigurationUpdateHandler proxyInstallationConfigurationUpdateHandler) {

		// The same lock as in handleEvent, so the list is never changed while it is being
		// iterated.
		synchronized (this.proxyInstallationConfigurationUpdateHandlersMap) {

			List<ProxyInstallationConfigurationUpdateHandler> proxyInstallationConfigurationUpdateHandlers =
				this.proxyInstallationConfigurationUpdateHandlersMap.get(installationProxyInstanceId);

			if (proxyInstallationConfigurationUpdateHandlers == null) {
				proxyInstallationConfigurationUpdateHandlers =
					new ArrayList<ProxyInstallationConfigurationUpdateHandler>();

				this.proxyInstallationConfigurationUpdateHandlersMap.put(
					installationProxyInstanceId, proxyInstallationConfigurationUpdateHandlers);
			}

			// A handler already in the list, judged by equals, is not added twice.
			if (proxyInstallationConfigurationUpdateHandlers.contains(
				proxyInstallationConfigurationUpdateHandler)) {
				return;
			}

			proxyInstallationConfigurationUpdateHandlers.add(
				proxyInstallationConfigurationUpdateHandler);
		}
	}

    /**
     * Specifies the {@link SecureConfigurationService} with which this service
     * instance forwards requests to.
     *
     * @param service
     *            the service to set.
     */
    public void setConfigurationService(SecureConfigurationService service) {
        this.configurationService.set(service);
    }

    /**
     * Unsets the {@link SecureConfigurationService}.
     *
     * @param service
     *            the service to unset.
     */
    public void unsetConfigurationService(SecureConfigurationService service) {
        // Clears the reference only if it still holds this service, so a late unset of an old
        // service keeps a newer one.
        this.configurationService.compareAndSet(service, null);
    }
}
