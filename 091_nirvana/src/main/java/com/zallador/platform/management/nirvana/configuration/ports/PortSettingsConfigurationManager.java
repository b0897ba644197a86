/*
 * Exposes each listener interface of a realm server as a configuration instance, so a management
 * layer can read, create, change and delete them; it is registered as an OSGi component under two
 * configuration-manager services. Reads take interface entries from the server's adapter file
 * through CommonUtil and fill in extra settings from live interfaces on a realm node supplied by
 * the interface factory service. Each read is returned as a PortSettings holding one Port with
 * name/value extended properties. Writes run the other way: the first Port is turned into an
 * admin-API interface object, sent to the realm's interface manager, confirmed through an
 * observer, and then started or stopped according to the port's enabled flag. Instance IDs are
 * "COMMON-PORTS-" plus the interface name, and update and delete strip that prefix to find the
 * live interface.
 */
package com.zallador.platform.management.nirvana.configuration.ports;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import org.osgi.service.component.annotations.Reference;

import com.pcbsys.foundation.drivers.configuration.fBaseDriverConfig;
import com.pcbsys.foundation.drivers.configuration.fBaseSSLConfig;
import com.pcbsys.foundation.drivers.configuration.fDriverConfig;
import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nRequestTimedOutException;
import com.pcbsys.nirvana.client.nSessionNotConnectedException;
import com.pcbsys.nirvana.client.nSessionPausedException;
import com.pcbsys.nirvana.client.nUnexpectedResponseException;
import com.pcbsys.nirvana.nAdmin.nDriverStatus;
import com.pcbsys.nirvana.nAdminAPI.nAdminIllegalArgumentException;
import com.pcbsys.nirvana.nAdminAPI.nAdminSecurityException;
import com.pcbsys.nirvana.nAdminAPI.nBaseAdminException;
import com.pcbsys.nirvana.nAdminAPI.nCustomHeader;
import com.pcbsys.nirvana.nAdminAPI.nHTTPInterface;
import com.pcbsys.nirvana.nAdminAPI.nHTTPSInterface;
import com.pcbsys.nirvana.nAdminAPI.nInterface;
import com.pcbsys.nirvana.nAdminAPI.nInterfaceManager;
import com.pcbsys.nirvana.nAdminAPI.nInterfaceStatus;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.pcbsys.nirvana.nAdminAPI.nSSLInterface;
import com.pcbsys.nirvana.nAdminAPI.nSSLInterfaceAPI;
import com.pcbsys.nirvana.nAdminAPI.nSharedMemoryInterface;
import com.pcbsys.nirvana.nAdminAPI.nSocketInterface;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.RuntimeStatusException;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.portsettings.ClientAuthType;
import com.zallador.platform.management.configuration.common.types.portsettings.ExtendedProperties;
import com.zallador.platform.management.configuration.common.types.portsettings.Key;
import com.zallador.platform.management.configuration.common.types.portsettings.Keystore;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;
import com.zallador.platform.management.configuration.common.types.portsettings.PortType;
import com.zallador.platform.management.configuration.common.types.portsettings.Property;
import com.zallador.platform.management.configuration.common.types.portsettings.SSL;
import com.zallador.platform.management.configuration.common.types.portsettings.Truststore;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.configuration.spi.SecureConfigurationManager;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.manager.NirvanaRealmManager;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the main class that supports the Universal Messaging port settings/configuration.
 */
@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=COMMON-PORTS", "category=PROCESS" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class PortSettingsConfigurationManager extends NirvanaRealmManager implements SecureConfigurationManager {

	private static final Logger _logger = LoggerFactory.getLogger(PortSettingsConfigurationManager.class);
	// Holds only ONLINE; it is passed as the expected status whenever a write finds the realm node
	// missing or disconnected and reports STOPPED instead.
	private static List<RuntimeStatus> expectedStatus = new ArrayList<RuntimeStatus>();
	// Masked value written in place of real keystore, key and truststore passwords when settings
	// are loaded. On write, a password equal to it (ignoring case) is not sent, so a masked value
	// that was left unchanged keeps the stored password as it is.
	private static final String DEFAULT_PASSWORD = "**********";

	static {
		expectedStatus.add(RuntimeStatus.ONLINE);
	}

	// The component runtime creates the object through this no-argument constructor; the interface
	// factory service arrives later through the bind method named in the component reference,
	// which is why the write methods check it for null.
	public PortSettingsConfigurationManager() {
		// nothing to do;
	}

	@Override
	public ConfigurationType getConfigurationType() {
		_logger.debug("PortSettingsConfigurationManager.getConfigurationType() method called.");
		// A new common-ports type object is made on each call, and its ID becomes the type ID of
		// every instance built in this class.
		return ConfigurationTypesFactory.createCommonPorts();
	}

	/**
	 * This method returns the list of Universal Messaging ports interfaces.
	 */
	@Override
	public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) throws IOException,
	PlatformManagerException {
		// Instances are listed from the adapter file on disk, not from the live realm, so
		// interfaces appear even while the server is down; a non-realm component or a missing file
		// yields an empty collection.
		_logger.debug("PortSettingsConfigurationManager.getConfigurationInstances() method called for runtimeComponent " + runtimeComponent.getId());
		Collection<ConfigurationInstance> instances = new ArrayList<ConfigurationInstance>();

		if (runtimeComponent instanceof NirvanaRealmServer) {
			// get all interfaces
			File adapterFile = new File(CommonUtil.getAdapterFileName((NirvanaRealmServer) runtimeComponent));
			if (adapterFile.exists()) {
				List<nDriverStatus> myDriverConfig = CommonUtil.getAllInterfaces(adapterFile);
				// Sorted with the inherited interfaceComparator, the same sort
				// getDriverStatusForInterface applies before it searches, so both see entries in
				// one order.
				Collections.sort(myDriverConfig, interfaceComparator);
				for (nDriverStatus driverStatus : myDriverConfig) {
					// The ID is the prefix, a hyphen and the interface name; for example, an
					// interface named nsp0 gives COMMON-PORTS-nsp0, and processPort strips exactly
					// this prefix back off.
					StringBuilder instanceID = new StringBuilder("COMMON-PORTS").append("-").append(driverStatus.getConfig().getName());
					ConfigurationInstance instance = ConfigurationFactory.createConfigurationInstance(instanceID.toString(), runtimeComponent.getId(), getConfigurationType().getId(),
							driverStatus.getConfig().getName(), "Universal Messaging ports configuration", null);
					instances.add(instance);
				}
			}
		}
		return instances;
	}

	/**
	 * Retrieves the configuration and returns a design time object (PortSettings) to hold the configuration for a particular instance.
	 */
	@Override
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, ConfigurationStatus status,
			ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {

		_logger.debug("PortSettingsConfigurationManager.loadConfiguration() method called for runtimeComponent " + runtimeComponent.getId());
		// A null or empty ID cannot be matched to any interface, so it is rejected before any file
		// or realm access.
		if (configurationInstance == null || configurationInstance.getId() == null || configurationInstance.getId().length() < 1) {
			throw new NirvanaSPMException("NUMSPME0009", this);
		}
		if (runtimeComponent instanceof NirvanaRealmServer) {
			// The result holds one Port if an adapter entry matches the ID and none otherwise;
			// other component types get null rather than an error.
			return createPortConfigurationObj((NirvanaRealmServer) runtimeComponent, configurationInstance.getId());
		} else {
			return null;
		}
	}

	/**
	 * Updates the runtime configuration. 
	 */
	@Override
	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, Object configurationObject,
			ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {

		_logger.debug("PortSettingsConfigurationManager.updateConfiguration() method called for runtimeComponent {}", runtimeComponent.getId());

		ConfigurationStatus configStatus = null;

		if (runtimeComponent instanceof NirvanaRealmServer) {

			// Throws when the object is not PortSettings; otherwise yields the first Port, or null
			// for an empty list, so any further ports in the list are ignored.
			Port port = getPortFromConfigurationObj(configurationObject);

			// With no port there is nothing to apply, so UNKNOWN is returned without touching the
			// realm.
			if (port == null) {
				configStatus = ConfigurationStatus.UNKNOWN;
			} else if (getInterfaceFactoryService() != null) {
				// Changes go through a live realm node; a missing or disconnected node is reported
				// as a runtime-status exception (expected ONLINE, found STOPPED) rather than as a
				// status value.
				nRealmNode node = getInterfaceFactoryService().getRealmNode(runtimeComponent);
				if (node == null || !node.isConnected()) {
					_logger.error(Messages.getMessage("NUMSPME0012", new Object[] {}));
					throw new RuntimeStatusException(expectedStatus, RuntimeStatus.STOPPED);
				} else {
					// Passing the instance ID together with a non-null port selects the update
					// branch of processPort.
					processPort(port, (NirvanaRealmServer) runtimeComponent, node, configurationInstance.getId());
					// CURRENT is returned only after processPort has finished without throwing.
					configStatus = ConfigurationStatus.CURRENT;
				}
			} else {
				configStatus = ConfigurationStatus.UNKNOWN;
			}

		} else {
			configStatus = ConfigurationStatus.UNKNOWN;
		}
		return configStatus;
	}

	/**
	 * Creates the configuration. 
	 */
	@Override
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject, ConfigurationSecurityContext securityContext)
			throws IOException, PlatformManagerException {

		_logger.debug("PortSettingsConfigurationManager.createConfiguration() method called for runtimeComponent {}", runtimeComponent.getId());
		ConfigurationInstance instance = null;

		if (runtimeComponent instanceof NirvanaRealmServer) {

			// Same rule as update: an object that is not PortSettings throws, and only the first
			// Port is used.
			Port port = getPortFromConfigurationObj(configurationObject);

			// Returns null without error when the component is not a realm server, the settings
			// hold no Port, or no interface factory service is present.
			if (port != null && getInterfaceFactoryService() != null) {
				nRealmNode node = getInterfaceFactoryService().getRealmNode(runtimeComponent);
				if (node == null || !node.isConnected()) {
					_logger.error(Messages.getMessage("NUMSPME0012", new Object[] {}));
					throw new RuntimeStatusException(expectedStatus, RuntimeStatus.STOPPED);
				} else {
					// A null instance ID selects the create branch of processPort, which returns
					// the interface it added.
					nInterface newInterface = processPort(port, (NirvanaRealmServer) runtimeComponent, node, null);
					// The new ID uses the same prefix format as getConfigurationInstances, so
					// later update and delete calls can strip it back to the interface name.
					instance = ConfigurationFactory.createConfigurationInstance("COMMON-PORTS-" + newInterface.getName(),
							runtimeComponent.getId(), getConfigurationType().getId(), newInterface.getName(), "Universal Messaging ports configuration",
							null);
				}
			}
		}
		return instance;
	}

	/**
	 * Deletes the configuration.
	 */
	@Override
	public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance) throws IOException,
	PlatformManagerException {
		_logger.debug("PortSettingsConfigurationManager.deleteConfiguration() method called for runtimeComponent {}", runtimeComponent.getId());
		// NOT_DELETED stays in place when the component is not a realm server or the interface
		// factory service is absent.
		ConfigurationStatus status = ConfigurationStatus.NOT_DELETED;

		if (runtimeComponent instanceof NirvanaRealmServer) {
			// Delete checks the ID itself, because processPort would read a null ID as a create
			// request.
			if (configurationInstance == null || configurationInstance.getId() == null || configurationInstance.getId().isEmpty()) {
				_logger.error(Messages.getMessage("NUMSPME0005", new Object[] { PortSettings.class.getName() }));
				throw new NirvanaSPMException("NUMSPME0005", ConfigurationInstance.class.getName());
			}

			if (getInterfaceFactoryService() != null) {
				nRealmNode node = getInterfaceFactoryService().getRealmNode(runtimeComponent);
				if (node == null || !node.isConnected()) {
					_logger.error(Messages.getMessage("NUMSPME0012", new Object[] {}));
					throw new RuntimeStatusException(expectedStatus, RuntimeStatus.STOPPED);
				} else {
					// A null port together with an ID selects the delete branch; deleteInterface
					// refuses to remove the realm's last interface and throws instead.
					processPort(null, (NirvanaRealmServer) runtimeComponent, node, configurationInstance.getId());
					status = ConfigurationStatus.DELETED;
				}
			}
		}
		return status;
	}

	// Routes one write by its arguments: a null ID means create, an ID with a null port means
	// delete, and an ID with a port means update. Only create and update return an interface;
	// delete returns null. Timeout, pause, unexpected-response, admin-argument, security and
	// session-loss errors are wrapped as NUMSPME0001.
	private nInterface processPort(Port port, NirvanaRealmServer realmServer, nRealmNode node, String instanceId) throws NirvanaSPMException {

		_logger.debug("PortSettingsConfigurationManager.processPort() method called for runtime component: {}", realmServer.getId());
		nInterface newInterface = null;
		try {

			if (instanceId == null) {
				// create
				newInterface = addInterface(port, node);
			} else {
				nInterfaceManager interfaceMngr = node.getInterfaceManager();
				// Removes the prefix plus its hyphen, 12 + 1 = 13 characters, so COMMON-PORTS-nhp1
				// becomes nhp1, and then looks that name up on the live interface manager.
				nInterface oldInterface = findInterfaceFromAlias(interfaceMngr, instanceId.substring("COMMON-PORTS".length() + 1));
				// findInterfaceFromAlias throws when no interface has the name, so a null here
				// comes only from its admin-argument failure path.
				if (oldInterface == null) {
					_logger.error(Messages.getMessage("NUMSPME0010", new Object[] {}));
					throw new NirvanaSPMException("NUMSPME0010", this);
				}
				// delete
				if (port == null) {
					deleteInterface(oldInterface, node);
				} else { // update
					newInterface = updateInterface(oldInterface, port, node, realmServer, instanceId);
				}
			}
		} catch (nRequestTimedOutException | nSessionPausedException | nUnexpectedResponseException | nAdminIllegalArgumentException | nAdminSecurityException ex) {
			_logger.error(Messages.getMessage("NUMSPME0001", new Object[] { ex.getLocalizedMessage(), ex }));
			throw new NirvanaSPMException("NUMSPME0001", ex, this);
		} catch (nSessionNotConnectedException ex) {
			// A lost session is logged as a warning and reported to the caller as NUMSPME0001.
			_logger.warn(Messages.getMessage("NUMSPME0001", new Object[] { ex.getLocalizedMessage(), ex }));
			throw new NirvanaSPMException("NUMSPME0001", ex, this);
		}
		return newInterface;
	}

	// Anything that is not PortSettings is rejected with NUMSPME0006; a null or empty port list
	// gives null rather than an error.
	private Port getPortFromConfigurationObj(Object configurationObject) throws PlatformManagerException {
		if (!(configurationObject instanceof PortSettings)) {
			_logger.error(Messages.getMessage("NUMSPME0006", new Object[] { PortSettings.class.getName() }));
			throw new NirvanaSPMException("NUMSPME0006", PortSettings.class.getName());
		}

		Port port = null;
		List<Port> portList = ((PortSettings) configurationObject).getPort();
		if (portList != null && !portList.isEmpty()) {
			port = portList.get(0);
		}
		return port;
	}

	// Builds the interface from the port, adds it, waits for the realm to confirm the addition,
	// and then starts it if the port is enabled or stops it if not, treating it as new.
	private nInterface addInterface(Port port, nRealmNode realmNode) throws NirvanaSPMException, nRequestTimedOutException, nSessionNotConnectedException,
	nSessionPausedException, nUnexpectedResponseException, nAdminIllegalArgumentException, nAdminSecurityException {

		// A null old interface makes portToInterface build a fresh object whose type follows the
		// port's protocol.
		nInterface newInterface = portToInterface(port, null);
		nInterfaceManager interfaceMngr = realmNode.getInterfaceManager();

		// Setup listener for interface add
		final CountDownLatch observerCalled = new CountDownLatch(1);
		// Counts down only for a status notice from this manager whose interface listens on the
		// port's number, so notices about other interfaces do not end the wait.
		Observer interfaceObserver = (Observer) (o, arg) -> {
			if (interfaceMngr.equals(o) && arg instanceof nInterfaceStatus && ((nInterfaceStatus) arg).getInterface().getPort() == port.getNumber()) {
				_logger.debug("Interface " + newInterface.getName() + " was added on realm " + realmNode.getName());
				observerCalled.countDown();
			}
		};
		// Registered before the add call so that a confirmation sent during or right after the add
		// is not missed.
		interfaceMngr.addObserver(interfaceObserver);
		// The latch wait lasts at most 10000 ms and its result is not checked, so a missing
		// confirmation only delays the next step.
		try {
			// add interface
			interfaceMngr.addInterface(newInterface);
			_logger.debug("PortSettingsConfigurationManager.addInterface() added interface: " + newInterface.getName());

			//Wait for the interface to be actually added
			observerCalled.await(10000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the method then goes on to the start/stop step without
			// having seen the confirmation.
			Thread.currentThread().interrupt();
		} finally {
			// Removed in finally so the observer does not stay attached after a timeout, an
			// interrupt or a failed add.
			interfaceMngr.deleteObserver(interfaceObserver);
		}

		// start/stop interface
		startStopInterface(newInterface, true, false, port, realmNode);
		return newInterface;
	}

	private nInterface updateInterface(nInterface umInterface, Port port, nRealmNode realmNode, NirvanaRealmServer realmServer, String instanceId)
			throws NirvanaSPMException, nRequestTimedOutException, nSessionNotConnectedException, nSessionPausedException, nUnexpectedResponseException,
			nAdminIllegalArgumentException {

		_logger.debug("PortSettingsConfigurationManager.updateInterface() called for component {}", instanceId);
		// Read before modInterface, because the start/stop step afterwards must know whether the
		// interface was running before the change.
		boolean interfaceStarted = isInterfaceStarted(realmServer, instanceId);
		// The existing interface object is changed in place with the port's settings; the instance
		// ID also selects the live HTTP, HTTPS or socket interface for type-specific properties.
		nInterface newInterface = portToInterface(instanceId, realmNode, port, umInterface);
		nInterfaceManager interfaceMngr = realmNode.getInterfaceManager();
		// Looks up the status object under the interface's name, since that status object is what
		// the update observer attaches to.
		nInterfaceStatus intStatus = interfaceMngr.findInterface(newInterface.getName());

		if (intStatus != null) {
			//Listen for the interface to be actually updated
			final CountDownLatch observerCalled = new CountDownLatch(1);
			// Accepts any update for a shared-memory interface, or one for an interface on the
			// port's number.
			Observer interfaceStatusObserver = (Observer) (o, arg) -> {
				if (o instanceof nInterfaceStatus
						&& (((nInterfaceStatus) o).getInterface() instanceof nSharedMemoryInterface || ((nInterfaceStatus) o).getInterface().getPort() == port.getNumber())) {
					_logger.debug("  Interface {} was updated on the realm", ((nInterfaceStatus) o).getInterface().getName());
					observerCalled.countDown();
				}
			};
			intStatus.addObserver(interfaceStatusObserver);

			// Same bounded wait as addInterface: at most 10000 ms, and the method continues
			// whether or not the update was confirmed.
			try {
				interfaceMngr.modInterface(newInterface);
				_logger.debug("PortSettingsConfigurationManager.updateInterface() modified interface: {}", newInterface.getName());
				
				//Wait for the interface to be actually updated
				observerCalled.await(10000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				// Detached in finally so the status object keeps no stale observer.
				intStatus.deleteObserver(interfaceStatusObserver);
			}
		} else {
			//If the interface status is not found we can't subscribe for updates on it, so just send it and return
			interfaceMngr.modInterface(newInterface);
			_logger.debug("PortSettingsConfigurationManager.updateInterface() modified interface: {}", newInterface.getName());
			try {
				// With no status object to observe, a fixed 2000 ms pause is the only delay before
				// the start/stop step.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		// Because the interface is not new, an enabled port is started only if it was not running,
		// and a disabled one is stopped only if it was.
		startStopInterface(newInterface, false, interfaceStarted, port, realmNode);
		return newInterface;
	}

	private void deleteInterface(nInterface umInterface, nRealmNode realmNode) throws NirvanaSPMException, nRequestTimedOutException, nSessionNotConnectedException,
			nSessionPausedException, nUnexpectedResponseException, nAdminIllegalArgumentException, nAdminSecurityException {

		nInterfaceManager interfaceMngr = realmNode.getInterfaceManager();
		// Do *Not* Delete, if it is the last interface
		if (interfaceMngr.getInterfaces().size() > 1) {

			interfaceMngr.delInterface(umInterface);
			_logger.debug("PortSettingsConfigurationManager.deleteInterface() deleted interface: " + umInterface.getName());
		} else {
			// The refusal covers a realm with one or zero interfaces; for example, deleting nsp0
			// when it is the only listener throws NUMSPME0027.
			_logger.error(Messages.getMessage("NUMSPME0027", new Object[] {}));
			throw new NirvanaSPMException("NUMSPME0027", this);
		}
	}

	// Used on create: builds a new interface when oldInterface is null, then applies backlog,
	// extended properties and SSL. The typed views are casts of that same object, so type-specific
	// properties land on the interface being built.
	private nInterface portToInterface(Port port, nInterface oldInterface) throws NirvanaSPMException {

		nHTTPInterface httpInterface = null;
		nHTTPSInterface httpsInterface = null;
		nSocketInterface socketInterface = null;
		nInterface newInterface;

		// create a new interface
		if (oldInterface == null) {
			newInterface = createNewInterface(port);
		} else {
			newInterface = oldInterface;
		}

		// Separate checks rather than else-if, so one object may fill more than one typed view if
		// its class has those types.
		if (newInterface instanceof nHTTPInterface) {
			httpInterface = (nHTTPInterface) newInterface;
		}
		if (newInterface instanceof nHTTPSInterface) {
			httpsInterface = (nHTTPSInterface) newInterface;
		}
		if (newInterface instanceof nSocketInterface) {
			socketInterface = (nSocketInterface) newInterface;
		}

		// A null backlog leaves the interface's own value untouched.
		if (port.getBacklog() != null) {
			try {
				newInterface.setBacklog(port.getBacklog());
			} catch (nAdminIllegalArgumentException e) {
				_logger.error(Messages.getMessage("NUMSPME0001", new Object[] {}));
				throw new NirvanaSPMException("NUMSPME0001", e, this);
			}
		}

		applyPortEPSettings(newInterface, port, httpInterface, httpsInterface, socketInterface);

		// SSL settings are applied only for nsps and nhps; any other protocol that carries an SSL
		// block fails with NUMSPME0008.
		if (port.getSSL() != null) {
			// this means, protocol = nsps/nhps
			if ("nsps".equalsIgnoreCase(port.getProtocol())) {
				setSSLConfigurations(port, (nSSLInterface) newInterface);
			} else if ("nhps".equalsIgnoreCase(port.getProtocol())) {
				setSSLConfigurations(port, (nHTTPSInterface) newInterface);
			} else {// throw exception, it should never come here
				throw new NirvanaSPMException("NUMSPME0008", this);
			}
		}

		return newInterface;

	}

	// Used on update: the typed views come from the realm's live interfaces whose name ends the
	// instance ID, not from newInterface, so type-specific settings go to those live objects while
	// common settings go to newInterface.
	private nInterface portToInterface(String instanceID, nRealmNode node, Port port, nInterface oldInterface) throws NirvanaSPMException {

		nInterface newInterface;
		// create a new interface
		if (oldInterface == null) {
			newInterface = createNewInterface(port);
		} else {
			newInterface = oldInterface;
		}

		nHTTPInterface httpInterface = null;
		nHTTPSInterface httpsInterface = null;
		nSocketInterface socketInterface = null;

		Vector<nInterfaceStatus> ints = node.getInterfaceManager().getInterfaces();
		Iterator<nInterfaceStatus> i = ints.iterator();
		while (i.hasNext()) {
			nInterface inter = i.next().getInterface();
			// Suffix match on the whole instance ID; when several interfaces match, the last one
			// of each type in the manager's order is kept.
			if (!instanceID.endsWith(inter.getName())) {
				continue;
			} else if (inter instanceof nHTTPInterface) {
				httpInterface = (nHTTPInterface) inter;
			} else if (inter instanceof nSocketInterface) {
				socketInterface = (nSocketInterface) inter;
			} else if (inter instanceof nHTTPSInterface) {
				httpsInterface = (nHTTPSInterface) inter;
			}
		}
		if (port.getBacklog() != null) {
			try {
				newInterface.setBacklog(port.getBacklog());
			} catch (nAdminIllegalArgumentException e) {
				_logger.error(Messages.getMessage("NUMSPME0001", new Object[] {}));
				throw new NirvanaSPMException("NUMSPME0001", e, this);
			}
		}

		applyPortEPSettings(newInterface, port, httpInterface, httpsInterface, socketInterface);

		if (port.getSSL() != null) {
			// for nsps/nhps
			if ("nsps".equalsIgnoreCase(port.getProtocol())) {
				setSSLConfigurations(port, (nSSLInterface) newInterface);
			} else if ("nhps".equalsIgnoreCase(port.getProtocol())) {
				setSSLConfigurations(port, (nHTTPSInterface) newInterface);
			} else { // throw exception, it should never come here
				throw new NirvanaSPMException("NUMSPME0008", this);
			}
		}

		return newInterface;
	}

	// Maps the protocol name, ignoring case, to a new interface type: nsp to socket, nhp to HTTP,
	// nsps to SSL, nhps to HTTPS, and shm to shared memory; any other name throws NUMSPME0011.
	private nInterface createNewInterface(Port port) throws NirvanaSPMException {
		nInterface newInterface = null;
		try {

			// create a new interface
			if (port.getBindAddress() == null || port.getBindAddress().isEmpty()) {
				port.setBindAddress("0.0.0.0");
			}

			if ("nsp".equalsIgnoreCase(port.getProtocol())) {
				newInterface = new nSocketInterface(port.getBindAddress(), port.getNumber());
			} else if ("nhp".equalsIgnoreCase(port.getProtocol())) {
				newInterface = new nHTTPInterface(port.getBindAddress(), port.getNumber());
			} else if ("nsps".equalsIgnoreCase(port.getProtocol())) {
				newInterface = new nSSLInterface(port.getBindAddress(), port.getNumber());
			} else if ("nhps".equalsIgnoreCase(port.getProtocol())) {
				newInterface = new nHTTPSInterface(port.getBindAddress(), port.getNumber());
			} else if ("shm".equalsIgnoreCase(port.getProtocol())) {

				// Shared memory takes no bind address or port number; its timeout, directory and
				// buffer size come from extended properties named exactly shmTimeout, address and
				// shmBufferSize. A missing property gives null, which Integer.valueOf rejects with
				// NumberFormatException.
				newInterface = new nSharedMemoryInterface(Integer.valueOf(getExtendedProperty(port, "shmTimeout")));
				((nSharedMemoryInterface) newInterface).setDirectoryPath(getExtendedProperty(port, "address"));
				((nSharedMemoryInterface) newInterface).setBufferSize(Integer.valueOf(getExtendedProperty(port, "shmBufferSize")));
			} else {
				_logger.error(Messages.getMessage("NUMSPME0011", new Object[] {}));
				throw new NirvanaSPMException("NUMSPME0011", this);
			}
		} catch (nAdminIllegalArgumentException e) {
			// Admin-API argument errors raised while building or configuring the interface are
			// wrapped as NUMSPME0001.
			_logger.error(Messages.getMessage("NUMSPME0001", new Object[] {}));
			throw new NirvanaSPMException("NUMSPME0001", e, this);
		}
		return newInterface;
	}

	// Copies the Port's SSL block onto an SSL-capable interface; the keystore and truststore
	// definitions must both be present. Passwords equal to the masked value are skipped, so stored
	// passwords survive a load-edit-save round trip.
	private void setSSLConfigurations(Port port, nSSLInterfaceAPI newInterface) throws NirvanaSPMException {
		SSL ssl = port.getSSL();
		try {
			// Only REQUIRE_CERTIFICATE turns client certificates on; any other client-auth value,
			// including null, turns them off.
			newInterface.setCertRequired(ssl.getClientAuth() == ClientAuthType.REQUIRE_CERTIFICATE);

			newInterface.setKeyStore(ssl.getKeystoreDefinition().getLocation());

			if (!DEFAULT_PASSWORD.equalsIgnoreCase(ssl.getKeystoreDefinition().getPassword())) {
				newInterface.setKeyStorePassword(ssl.getKeystoreDefinition().getPassword());
			}
			List<Key> keys = ssl.getKeystoreDefinition().getKey();
			if (keys != null && !keys.isEmpty()) {
				// Only the first key is used; its alias is set first and is then replaced by the
				// SSL block's own key alias when that is non-null.
				Key key = keys.get(0);
				if (!DEFAULT_PASSWORD.equalsIgnoreCase(key.getPassword())) {
					newInterface.setPrivateKeyPassword(key.getPassword());
				}
				newInterface.setAlias(key.getAlias());
			}
			if (ssl.getKeyAlias() != null) {
				newInterface.setAlias(ssl.getKeyAlias());
			}

			newInterface.setTrustStore(ssl.getTruststoreDefinition().getLocation());
			if (!DEFAULT_PASSWORD.equalsIgnoreCase(ssl.getTruststoreDefinition().getPassword())) {
				newInterface.setTrustStorePassword(ssl.getTruststoreDefinition().getPassword());
			}

		} catch (nAdminIllegalArgumentException e) {
			// Errors from any setter are wrapped as NUMSPME0001, after which the interface may
			// hold only part of the SSL settings.
			_logger.error(Messages.getMessage("NUMSPME0001", new Object[] {}));
			throw new NirvanaSPMException("NUMSPME0001", e, this);
		}
	}

	// Reports whether the interface accepts connections by opening a separate realm node through
	// its driver entry, using the server's credentials. Any admin exception while connecting
	// counts as not started, and a missing driver entry also gives false.
	private boolean isInterfaceStarted(NirvanaRealmServer realmServer, String instanceId) throws NirvanaSPMException {
		boolean interfaceStarted = false;
		nRealmNode realmNode = null;
		try{
			nDriverStatus driverStatus = getDriverStatusForInterface(realmServer, instanceId);
			if (driverStatus != null){
				UserCredentials userCredentials = getInterfaceFactoryService().getUserCredentials(realmServer);
				realmNode = createRealmNodeFromDriver(driverStatus, userCredentials);
				interfaceStarted = (realmNode == null) ? false : realmNode.isConnected();
				_logger.debug("PortSettingsConfigurationManager.isInterfaceStarted: {}", interfaceStarted);
			} else {
				_logger.debug("No configuration was found for interface {}", instanceId);
			}
		} catch (nBaseAdminException e) {
			_logger.debug("PortSettingsConfigurationManager.isInterfaceStarted() for runtime component {}: the interface is not connected; exception: {}", 
					realmServer.getId(), e.getMessage());
		} catch (nIllegalArgumentException ex) {
			_logger.error(Messages.getMessage("NUMSPME0001", new Object[] { ex.getLocalizedMessage(), ex }));
			throw new NirvanaSPMException("NUMSPME0001", ex, this);
		} finally {
			if (realmNode != null){
				// The probe node is closed in every case, so each check leaves no extra session
				// open.
				realmNode.close();
			}
		}
		return interfaceStarted;
	}

	// Decides from the port's enabled flag and two booleans. For example, enabled and new starts
	// the interface, enabled and already running does nothing, disabled and running stops it, and
	// disabled and not running does nothing.
	private void startStopInterface(nInterface umInterface, boolean isNewInterface, boolean interfaceStarted, Port port, nRealmNode ccNode)
			throws NirvanaSPMException {
		try {
			nInterfaceManager interfaceMngr = ccNode.getInterfaceManager();
			if (port.isEnabled()) {
				if (isNewInterface || !interfaceStarted) {
					_logger.debug("Starting interface {}", umInterface.getName());					
					interfaceMngr.startInterface(umInterface);		
				}
			} else {
				if (isNewInterface || interfaceStarted) {
					// stopInterface refuses when the realm has only one interface.
					stopInterface(umInterface, interfaceMngr);
				}
			}
		} catch (nRequestTimedOutException | nSessionPausedException | nSessionNotConnectedException | nAdminIllegalArgumentException ex) {
			_logger.error(Messages.getMessage("NUMSPME0001", new Object[] { ex.getLocalizedMessage(), ex }));
			throw new NirvanaSPMException("NUMSPME0001", ex, this);
		}
	}

	// Only a session loss during the stop call is logged and swallowed; other admin errors
	// propagate to startStopInterface, which wraps them as NUMSPME0001.
	private void stopInterface(nInterface umInterface, nInterfaceManager interfaceMngr) throws NirvanaSPMException, nRequestTimedOutException, nSessionPausedException,
			nAdminIllegalArgumentException {
		// We cannot have zero interfaces
		if (interfaceMngr.getInterfaces().size() > 1) {
			_logger.debug("Stopping interface {}", umInterface.getName());
			try {
				interfaceMngr.stopInterface(umInterface);
			} catch (nSessionNotConnectedException ex) {
				_logger.error(Messages.getMessage("NUMSPME0001", new Object[] { ex.getLocalizedMessage(), ex }));
			}
		} else {
			// This throws NUMSPME0266, so disabling the realm's only listener fails the write
			// after the add or modify has already been sent.
			_logger.error(Messages.getMessage("NUMSPME0266", new Object[] {}));
			throw new NirvanaSPMException("NUMSPME0266", this);
		}
	}

	// A case-insensitive true or 1 counts as enabled; anything else, such as yes or on, is false.
	private boolean isValueEnabled(String value) {
		return "true".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value);
	}

	// Applies extended properties by case-insensitive name. Common keys go to newInterface, HTTP
	// keys go to the HTTP view or else the HTTPS view, and EnablePolicyServer needs the socket
	// view. Unknown keys are ignored, and a later duplicate key overrides an earlier one.
	private void applyPortEPSettings(nInterface newInterface, Port port, nHTTPInterface httpInterface, nHTTPSInterface httpsInterface, nSocketInterface socketInterface)
			throws NirvanaSPMException {

		ExtendedProperties extendedProperties = port.getExtendedProperties();
		if (extendedProperties != null) {

			List<Property> properties = extendedProperties.getProperty();
			try {
				for (Property p : properties) {
					String key = p.getName();
					String value = p.getValue();

					// Null names, null values and empty names are skipped; an empty value still
					// reaches the setters.
					if (key == null || value == null || key.isEmpty()) {
						continue;
					}

					// Common Properties
					if ("autostart".equalsIgnoreCase(key)) {
						newInterface.setAutostart(isValueEnabled(value));
					} else if ("allowforinterrealm".equalsIgnoreCase(key)) {
						newInterface.setInterRealmAllow(isValueEnabled(value));
					} else if ("authtime".equalsIgnoreCase(key)) {
						// Numeric keys use Integer.parseInt, so a non-numeric value throws
						// NumberFormatException, which neither catch clause below handles.
						newInterface.setAuthTimeOut(Integer.parseInt(value));
					} else if ("EnableNIO".equalsIgnoreCase(key)) {
						newInterface.setAllowNIO(isValueEnabled(value));
					} else if ("acceptThreads".equalsIgnoreCase(key)) {
						newInterface.setThreadCount(Integer.parseInt(value));
					} else if ("receivebuffersize".equalsIgnoreCase(key)) {
						newInterface.setRecvBufferSize(Integer.parseInt(value));
					} else if ("SelectThreads".equalsIgnoreCase(key)) {
						newInterface.setSelectThreadSize(Integer.parseInt(value));
					} else if ("advertise".equalsIgnoreCase(key)) {
						newInterface.setAdvertise(isValueEnabled(value));
					} else if ("allowclientconnections".equalsIgnoreCase(key)) {
						newInterface.setAllowClientConnections(isValueEnabled(value));
					} else if ("AdapterAlias".equalsIgnoreCase(key)) {
						// An empty alias is ignored instead of clearing the current one.
						if (!value.isEmpty()) {
							newInterface.setAdapterAlias(value);
						}
					} else if ("sendbuffersize".equalsIgnoreCase(key)) {
						newInterface.setSendBufferSize(Integer.parseInt(value));
					} // http interface specific
					else if ("EnableHTTP11".equalsIgnoreCase(key)) {
						boolean http11Enabled = isValueEnabled(value);
						if (httpInterface != null) {
							httpInterface.enabled_HTTP_1_1(http11Enabled);
						} else if (httpsInterface != null) {
							httpsInterface.enabled_HTTP_1_1(http11Enabled);
						}
					} else if ("EnableJavaScript".equalsIgnoreCase(key)) {
						boolean nativeCometEnabled = isValueEnabled(value);
						if (httpInterface != null) {
							httpInterface.setNativeCometAllowed(nativeCometEnabled);
						} else if (httpsInterface != null) {
							httpsInterface.setNativeCometAllowed(nativeCometEnabled);
						}
					} else if ("CORSAllowCredentials".equalsIgnoreCase(key)) {
						boolean allowCrossOriginCredentials = isValueEnabled(value);
						if (httpInterface != null) {
							httpInterface.setAllowCrossOriginCredentials(allowCrossOriginCredentials);
						} else if (httpsInterface != null) {
							httpsInterface.setAllowCrossOriginCredentials(allowCrossOriginCredentials);
						}
					} else if ("CORSAllowedOrigins".equalsIgnoreCase(key)) {
						if (httpInterface != null) {
							httpInterface.setAllowedOrigins(value);
						} else if (httpsInterface != null) {
							httpsInterface.setAllowedOrigins(value);
						}
					} else if ("AjaxLPActiveDelay".equalsIgnoreCase(key)) {
						if (httpInterface != null) {
							httpInterface.setAjaxLPActiveDelay(Long.parseLong(value));
						} else if (httpsInterface != null) {
							httpsInterface.setAjaxLPActiveDelay(Long.parseLong(value));
						}
					} else if ("EnableWebSockets".equalsIgnoreCase(key)) {
						boolean enableWebSockets = isValueEnabled(value);
						if (httpInterface != null) {
							httpInterface.enabledWebSockets(enableWebSockets);
						} else if (httpsInterface != null) {
							httpsInterface.enabledWebSockets(enableWebSockets);
						}
					} else if ("EnableGZipLP".equalsIgnoreCase(key)) {
						boolean enableGzip = isValueEnabled(value);
						if (httpInterface != null) {
							httpInterface.setEnableGZIP(enableGzip);
						} else if (httpsInterface != null) {
							httpsInterface.setEnableGZIP(enableGzip);
						}
					} else if ("MinimumBytesBeforeGZIP".equalsIgnoreCase(key)) {
						if (httpInterface != null) {
							httpInterface.setMinimumBytesBeforeGZIP(Integer.parseInt(value));
						} else if (httpsInterface != null) {
							httpsInterface.setMinimumBytesBeforeGZIP(Integer.parseInt(value));
						}
					} else if ("AjaxLPIdleDelay".equalsIgnoreCase(key)) {
						if (httpInterface != null) {
							httpInterface.setAjaxLPIdleDelay(Long.parseLong(value));
						} else if (httpsInterface != null) {
							httpsInterface.setAjaxLPIdleDelay(Long.parseLong(value));
						}
					} // for nsp socket interface
					else if ("EnablePolicyServer".equalsIgnoreCase(key)) {
						if (socketInterface != null) {
							socketInterface.enablePolicyServer(isValueEnabled(value));
						}
					} // for shared memory
					else if ("address".equalsIgnoreCase(key)) {
						if (newInterface instanceof nSharedMemoryInterface) {
							((nSharedMemoryInterface) newInterface).setDirectoryPath(value);
						}
					} else if ("shmBufferSize".equalsIgnoreCase(key)) {
						// shmBufferSize sets the receive buffer size on any interface type, unlike
						// address and shmTimeout, which apply only to shared-memory interfaces.
						newInterface.setRecvBufferSize(Integer.parseInt(value));
					} else if ("shmTimeout".equalsIgnoreCase(key) && newInterface instanceof nSharedMemoryInterface) {
						((nSharedMemoryInterface) newInterface).setTimeout(Integer.parseInt(value));
					}

				}// for loop

				// Custom headers are rebuilt from all properties after the loop and replace the
				// current list, so an HTTP or HTTPS port with no header properties ends up with an
				// empty list.
				if (httpInterface != null) {
					httpInterface.setCustomHeaders(extractCustomJsHeaders(extendedProperties.getProperty()));
				} else if (httpsInterface != null) {
					httpsInterface.setCustomHeaders(extractCustomJsHeaders(extendedProperties.getProperty()));
				}
			} catch (nAdminIllegalArgumentException e) {
				// Admin argument errors map to NUMSPME0020, and errors raised by
				// extractCustomJsHeaders map to NUMSPME0001.
				_logger.error(Messages.getMessage("NUMSPME0020", new Object[] {}));
				throw new NirvanaSPMException("NUMSPME0020", e, this);
			} catch (nIllegalArgumentException e) {
				_logger.error(Messages.getMessage("NUMSPME0001", new Object[] {}));
				throw new NirvanaSPMException("NUMSPME0001", e, this);
			}
		}
	}

	// Returns the interface registered under the name, throws NUMSPME0007 when none is registered,
	// and returns null after logging when the lookup itself raises an admin argument error.
	private nInterface findInterfaceFromAlias(nInterfaceManager interfaceMngr, String alias) throws NirvanaSPMException {
		try {
			nInterfaceStatus status = interfaceMngr.findInterface(alias);
			if (status == null) {
				throw new NirvanaSPMException("NUMSPME0007", this);
			} else {
				return status.getInterface();
			}
		} catch (nAdminIllegalArgumentException e) {
			_logger.error(Messages.getMessage("NUMSPME0001", new Object[] { e.getLocalizedMessage(), e }));
		}
		// reached only when the lookup failed
		return null;
	}

	// Builds the read-side PortSettings from the adapter-file entry whose name ends the instance
	// ID; live realm data adds extra properties and the enabled flag.
	private PortSettings createPortConfigurationObj(NirvanaRealmServer realmServer, String instanceId) throws NirvanaSPMException {
		_logger.debug("PortSettingsConfigurationManager.getPortConfig() method called for runtime component: " + realmServer.getId());
		PortSettings portSettings = new PortSettings();
		nDriverStatus driverStatus = getDriverStatusForInterface(realmServer, instanceId);

		/* driver status is null when no matching interface is configured */
		if (driverStatus != null) {
			portSettings.getPort().add(driverInterfaceToPort(instanceId, driverStatus, realmServer));
		}
		return portSettings;
	}

	// Returns the first entry, in sorted order, whose name is a suffix of instanceId, or null when
	// none matches or the adapter file is missing; only an I/O failure throws.
	private nDriverStatus getDriverStatusForInterface(NirvanaRealmServer realmServer, String instanceId) throws NirvanaSPMException {

		try {
			File adapterFile = new File(CommonUtil.getAdapterFileName(realmServer));
			if (adapterFile.exists()) {
				List<nDriverStatus> myDriverConfig = CommonUtil.getAllInterfaces(adapterFile);
				Collections.sort(myDriverConfig, interfaceComparator);
				for (nDriverStatus driverStatus : myDriverConfig) {
					// Because this is a suffix match, COMMON-PORTS-nsp10 ends with both nsp10 and
					// sp10, so the sort order decides which entry is returned when both exist.
					if (instanceId.endsWith(driverStatus.getConfig().getName())) {
						return driverStatus;
					}
				}
			} else {
				_logger.error(Messages.getMessage("NUMSPME0003", new Object[] {}));
			}
		} catch (IOException ioe) {
			_logger.error(Messages.getMessage("NUMSPME0001", new Object[] { ioe.getLocalizedMessage(), ioe }));
			throw new NirvanaSPMException("NUMSPME0001", ioe, this);
		}
		return null;

	}

	// Converts one adapter-file entry to a Port, taking alias, upper-cased protocol, standard type
	// and backlog from the file. Shared memory keeps its settings as properties, while network
	// protocols also get a port number, base-driver and SSL properties, and live HTTP and socket
	// properties.
	private Port driverInterfaceToPort(String instanceId, nDriverStatus nIntface, NirvanaRealmServer realmServer) {

		Port port = new Port();
		fDriverConfig config = nIntface.getConfig();

		// Set ports alias, protocol, type
		port.setAlias(config.getName());
		port.setProtocol(config.getProtocol().toUpperCase());
		port.setType(PortType.STANDARD);

		// set Backlog
		port.setBacklog(config.getBacklog());

		// add extended properties
		ExtendedProperties extendedPorperties = new ExtendedProperties();
		List<Property> properties = extendedPorperties.getProperty();

		if ("shm".equalsIgnoreCase(config.getProtocol())) {
			addProperty(properties, "address", config.getAdapter());
			// For shared memory, the entry's port field is reported as shmBufferSize and its auth
			// timeout as shmTimeout.
			addProperty(properties, "shmBufferSize", Integer.toString(config.getPort()));
			addProperty(properties, "shmTimeout", Integer.toString(config.getAuthTimeOut()));

		} else {
			// set ports number
			port.setNumber(config.getPort());

			if (config instanceof fBaseDriverConfig) {
				fBaseDriverConfig fBaseConfig = (fBaseDriverConfig) nIntface.getConfig();
				appendBaseDriverConfigurationsToExtendProperties(fBaseConfig, properties);
			}

			if (!"0.0.0.0".equals(config.getAdapter())) {
				port.setBindAddress(config.getAdapter());
			}
			// Add SSL properties
			if (config instanceof fBaseSSLConfig) {
				// applyPortEPSettings has no branch for enableSSL, so this property has no effect
				// when the Port is written back.
				addProperty(properties, "enableSSL", "true");
				port.setSSL(interfaceToSSL((fBaseSSLConfig) config));
			}

			appendHTTPInterfaceConfigurationToExtendedProperties(instanceId, realmServer, properties);
			appendSocketInterfaceConfigurationToExtendedProperties(instanceId, realmServer, properties);
		}

		// enabled
		port.setEnabled(false);
		// Enabled stays false unless a live realm node lists an interface with a matching name and
		// status 1; a node lookup failure is logged as NUMSPMW0004 and also leaves it false.
		nRealmNode node = null;
		try {
			if ((node = getInterfaceFactoryService().getRealmNode(realmServer)) != null) {
				Vector<nInterfaceStatus> ints = node.getInterfaceManager().getInterfaces();
				Iterator<nInterfaceStatus> i = ints.iterator();
				while (i.hasNext()) {
					nInterfaceStatus interfaceStatus = i.next();
					if (instanceId.endsWith(interfaceStatus.getInterface().getName())) {
						// The first live interface whose name ends the instance ID decides the
						// flag; status 1 means enabled, and any other value means disabled.
						port.setEnabled(interfaceStatus.getStatus() == 1);
						break;
					}
				}
			}
		} catch (NirvanaSPMException | IOException e) {
			_logger.error(Messages.getMessage("NUMSPMW0004", new Object[] { realmServer.getRealmName() }));
		}
		port.setExtendedProperties(extendedPorperties);
		return port;
	}

	// Each property name written here is also read by applyPortEPSettings; numbers and booleans
	// are stored in their toString form.
	private void appendBaseDriverConfigurationsToExtendProperties(fBaseDriverConfig fBaseConfig, List<Property> properties) {
		addProperty(properties, "address", Integer.toString(fBaseConfig.getPort()));
		addProperty(properties, "autostart", Boolean.toString(fBaseConfig.getAutoStart()));
		addProperty(properties, "allowforinterrealm", Boolean.toString(fBaseConfig.isAllowInterRealm()));
		addProperty(properties, "authtime", Integer.toString(fBaseConfig.getAuthTimeOut()));
		addProperty(properties, "EnableNIO", Boolean.toString(fBaseConfig.isAllowNIO()));
		addProperty(properties, "acceptThreads", Integer.toString(fBaseConfig.getThreadCount()));
		addProperty(properties, "receivebuffersize", Integer.toString(fBaseConfig.getReadBufferSize()));
		addProperty(properties, "SelectThreads", Integer.toString(fBaseConfig.getSelectorPoolSize()));
		addProperty(properties, "advertise", Boolean.toString(fBaseConfig.canAdvertise()));
		addProperty(properties, "allowclientconnections", Boolean.toString(fBaseConfig.isAllowClientConnections()));
		addProperty(properties, "AdapterAlias", fBaseConfig.getAdapterAlias());
		addProperty(properties, "sendbuffersize", Integer.toString(fBaseConfig.getWriteBufferSize()));
	}

	// Appends without checking for an existing name, so repeated calls add duplicate entries.
	private void addProperty(List<Property> properties, String key, String value) {
		Property keyValue = new Property();
		keyValue.setName(key);
		keyValue.setValue(value);
		properties.add(keyValue);
	}

	// Builds the read-side SSL block: the keystore and truststore get type JKS and the masked
	// password, never a real one. The alias goes on a Key when the keystore's key list exists, and
	// otherwise on the SSL block's key alias.
	private SSL interfaceToSSL(fBaseSSLConfig config) {

		SSL sslinfo = new SSL();
		if (config.getKeyStore() != null) {
			Keystore keystore = new Keystore();
			keystore.setType("JKS");
			keystore.setLocation(config.getKeyStore());
			// dummy passwd
			keystore.setPassword(DEFAULT_PASSWORD);

			List<Key> keys = keystore.getKey();
			if (keys != null) {
				Key key = new Key();
				key.setPassword(DEFAULT_PASSWORD);
				if (config.getAlias() != null && !config.getAlias().isEmpty()) {
					key.setAlias(config.getAlias());
				}

				keys.add(key);
			} else if (config.getAlias() != null && !config.getAlias().isEmpty()) {
				sslinfo.setKeyAlias(config.getAlias());
			}
			sslinfo.setKeystoreDefinition(keystore);
		}

		if (config.getTrustStore() != null) {
			Truststore truststore = new Truststore();
			truststore.setLocation(config.getTrustStore());
			// fake passwd.
			truststore.setPassword(DEFAULT_PASSWORD);
			truststore.setType("JKS");
			sslinfo.setTruststoreDefinition(truststore);
		}
		// Client auth maps to exactly two values; REQUIRE_CERTIFICATE is the value
		// setSSLConfigurations tests for on write.
		if (config.getCertRequired()) {
			sslinfo.setClientAuth(ClientAuthType.REQUIRE_CERTIFICATE);
		} else {
			sslinfo.setClientAuth(ClientAuthType.NONE);
		}

		return sslinfo;
	}

	// Adds EnablePolicyServer for each live socket interface whose name ends the instance ID;
	// connection failures are logged as NUMSPMW0004 and leave the list as it was.
	private void appendSocketInterfaceConfigurationToExtendedProperties(String instanceId, NirvanaRealmServer realmServer, List<Property> properties) {
		nRealmNode node = null;
		try {
			if ((node = getInterfaceFactoryService().getRealmNode(realmServer)) != null) {
				Vector<nInterfaceStatus> ints = node.getInterfaceManager().getInterfaces();
				Iterator<nInterfaceStatus> i = ints.iterator();
				while (i.hasNext()) {
					nInterface inter = i.next().getInterface();
					if (!(inter instanceof nSocketInterface) || !instanceId.endsWith(inter.getName())) {
						continue;
					} else {
						addProperty(properties, "EnablePolicyServer", Boolean.valueOf(((nSocketInterface) inter).isPolicyServerEnabled()).toString());
					}
				}
			}
		} catch (IOException | NirvanaSPMException e) {
			_logger.error(Messages.getMessage("NUMSPMW0004", new Object[] { realmServer.getRealmName() }));
		}
	}

	// Numbers headers from 1 in list order, writing Name, Value and UserAgent entries;
	// extractCustomJsHeaders reads the same numbering scheme back.
	private void appendCustomHeaders(List<Property> properties, List<nCustomHeader> customheaderlist) {
		if (customheaderlist != null && !customheaderlist.isEmpty()) {
			int count = 1;
			for (nCustomHeader customHeadersConfigEntryType : customheaderlist) {
				// For example, two headers give header1Name, header1Value, header1UserAgent,
				// header2Name, header2Value and header2UserAgent.
				addProperty(properties, "header" + count + "Name", customHeadersConfigEntryType.getKey());
				addProperty(properties, "header" + count + "Value", customHeadersConfigEntryType.getValue());
				addProperty(properties, "header" + count + "UserAgent", customHeadersConfigEntryType.getUserAgents());
				count++;
			}
		}
	}

	// Adds the HTTP-family settings and custom headers for each live HTTP or HTTPS interface whose
	// name ends the instance ID; other interface types add nothing.
	private void appendHTTPInterfaceConfigurationToExtendedProperties(String instanceId, NirvanaRealmServer realmServer, List<Property> properties) {
		nRealmNode node = null;
		try {
			if ((node = getInterfaceFactoryService().getRealmNode(realmServer)) != null) {
				Vector<nInterfaceStatus> ints = node.getInterfaceManager().getInterfaces();
				Iterator<nInterfaceStatus> i = ints.iterator();
				while (i.hasNext()) {
					nInterface inter = i.next().getInterface();
					if (!instanceId.endsWith(inter.getName())) {
						continue;
					} else if (inter instanceof nHTTPInterface) {
						addProperty(properties, "EnableHTTP11", Boolean.toString(((nHTTPInterface) inter).isHTTP_1_1_Enabled()));
						addProperty(properties, "EnableJavaScript", Boolean.toString(((nHTTPInterface) inter).isNativeCometAllowed()));
						addProperty(properties, "CORSAllowCredentials", Boolean.toString(((nHTTPInterface) inter).isAllowCrossOriginCredentials()));
						addProperty(properties, "CORSAllowedOrigins", ((nHTTPInterface) inter).getAllowedOrigins());
						addProperty(properties, "AjaxLPActiveDelay", Long.toString(((nHTTPInterface) inter).getAjaxLPActiveDelay()));
						addProperty(properties, "EnableWebSockets", Boolean.toString(((nHTTPInterface) inter).isWebSocketEnabled()));
						addProperty(properties, "EnableGZipLP", Boolean.toString(((nHTTPInterface) inter).isEnableGZIP()));
						addProperty(properties, "MinimumBytesBeforeGZIP", Integer.toString(((nHTTPInterface) inter).getMinimumBytesBeforeGZIP()));
						addProperty(properties, "AjaxLPIdleDelay", Long.toString(((nHTTPInterface) inter).getAjaxLPIdleDelay()));
						appendCustomHeaders(properties, ((nHTTPInterface) inter).getCustomHeaders());

					} else if (inter instanceof nHTTPSInterface) {
						addProperty(properties, "EnableHTTP11", Boolean.toString(((nHTTPSInterface) inter).isHTTP_1_1_Enabled()));
						addProperty(properties, "EnableJavaScript", Boolean.toString(((nHTTPSInterface) inter).isNativeCometAllowed()));
						addProperty(properties, "CORSAllowCredentials", Boolean.toString(((nHTTPSInterface) inter).isAllowCrossOriginCredentials()));
						addProperty(properties, "CORSAllowedOrigins", ((nHTTPSInterface) inter).getAllowedOrigins());
						addProperty(properties, "AjaxLPActiveDelay", Long.toString(((nHTTPSInterface) inter).getAjaxLPActiveDelay()));
						addProperty(properties, "EnableWebSockets", Boolean.toString(((nHTTPSInterface) inter).isWebSocketEnabled()));
						addProperty(properties, "EnableGZipLP", Boolean.toString(((nHTTPSInterface) inter).isEnableGZIP()));
						addProperty(properties, "MinimumBytesBeforeGZIP", Integer.toString(((nHTTPSInterface) inter).getMinimumBytesBeforeGZIP()));
						addProperty(properties, "AjaxLPIdleDelay", Long.toString(((nHTTPSInterface) inter).getAjaxLPIdleDelay()));
						appendCustomHeaders(properties, ((nHTTPSInterface) inter).getCustomHeaders());
					}
				}
			}
		} catch (NirvanaSPMException | IOException e) {
			_logger.error(Messages.getMessage("NUMSPMW0004", new Object[] { realmServer.getRealmName() }));
		}
	}

	// An exact, case-sensitive lookup that returns the first match or null; unlike
	// applyPortEPSettings, it needs the extended properties to be non-null.
	private String getExtendedProperty(Port port, String name) {
		List<Property> properties = port.getExtendedProperties().getProperty();
		for (Property property : properties) {
			if (name.equals(property.getName())) {
				return property.getValue();
			}
		}
		return null;
	}

	// Rebuilds headers from headerNName, headerNValue and headerNUserAgent properties. Only Name
	// entries create a header, in the order they appear, and a missing Value or UserAgent gives
	// null. For example, header2Name=X, header2Value=Y and header1Value=Z produce one header (X,
	// Y, null), and the header1 value is dropped.
	private ArrayList<nCustomHeader> extractCustomJsHeaders(List<Property> properties) throws nIllegalArgumentException {
		ArrayList<nCustomHeader> customHeaders = new ArrayList<nCustomHeader>();

		Map<Integer, String> headerNames = new HashMap<Integer, String>();
		Map<Integer, String> headerValues = new HashMap<Integer, String>();
		Map<Integer, String> headerUserAgents = new HashMap<Integer, String>();
		List<Integer> headerIndices = new ArrayList<Integer>();

		for (Property p : properties) {
			String key = p.getName();
			String value = p.getValue();
			if (key == null) {
				continue;
			}
			// Matching covers the whole key and is case-sensitive, so keys such as Header1Name or
			// header1name are ignored.
			if (key.matches("header\\d+Name")) {
				Integer index = CommonUtil.extractNumberFromPropertyName(key);
				headerNames.put(index, value);
				// A repeated Name key for one index adds that index twice, giving two headers that
				// both use the last name seen.
				headerIndices.add(index);
			} else if (key.matches("header\\d+Value")) {
				headerValues.put(CommonUtil.extractNumberFromPropertyName(key), value);
			} else if (key.matches("header\\d+UserAgent")) {
				headerUserAgents.put(CommonUtil.extractNumberFromPropertyName(key), value);
			}
		}

		// Iterating the recorded indices rather than a map keeps the order in which the Name
		// entries appeared, which a HashMap would not.
		for (Integer index : headerIndices) {
			String name = headerNames.get(index);
			String value = headerValues.get(index);
			String userAgent = headerUserAgents.get(index);
			customHeaders.add(new nCustomHeader(name, value, userAgent));
		}

		return customHeaders;
	}
	
	// The overloads without a security context pass null; the methods above do not read that
	// argument, so both forms behave the same.
	@Override
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, ConfigurationStatus status) throws IOException, PlatformManagerException {
		return loadConfiguration(runtimeComponent, configurationInstance, status, null);
	}
	
	@Override
	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, Object configurationObject) throws IOException, PlatformManagerException {
		return updateConfiguration(runtimeComponent, configurationInstance, configurationObject, null);
	}
	
	@Override
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject) throws IOException, PlatformManagerException {
		return createConfiguration(runtimeComponent, configurationObject, null);
	}
}
