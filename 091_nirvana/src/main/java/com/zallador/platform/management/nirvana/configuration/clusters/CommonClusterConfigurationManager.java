/*
 * Exposes a realm server's cluster membership as one configuration instance and handles read,
 * create, update and delete requests for it. Reads build a ClusterSettings bean from the realm's
 * cluster node. The bean lists connected member realms with host, status and site, lists members
 * without a live connection as offline, and records the prime site as an extended property. Create
 * and update first look for a cross-host migration flag. When the flag is set they only write a
 * realm-to-host properties file into the server's bin directory and change nothing in the cluster.
 * Otherwise they hand the work to ClusterCreateTask, ClusterUpdateTask or ClusterDeleteTask. Every
 * path finds the cluster through getClusterNode, which waits for the realm's namespace once per
 * realm name and remembers that realm in clusteredRealms.
 */
package com.zallador.platform.management.nirvana.configuration.clusters;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import org.osgi.service.component.annotations.Reference;

import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nNameSpaceConflictException;
import com.pcbsys.nirvana.client.nRealmNotFoundException;
import com.pcbsys.nirvana.client.nRealmUnreachableException;
import com.pcbsys.nirvana.client.nRequestTimedOutException;
import com.pcbsys.nirvana.client.nSecurityException;
import com.pcbsys.nirvana.client.nSessionNotConnectedException;
import com.pcbsys.nirvana.client.nSessionPausedException;
import com.pcbsys.nirvana.client.nUnexpectedResponseException;
import com.pcbsys.nirvana.nAdminAPI.nBaseAdminException;
import com.pcbsys.nirvana.nAdminAPI.nClusterNode;
import com.pcbsys.nirvana.nAdminAPI.nClusterSite;
import com.pcbsys.nirvana.nAdminAPI.nClusterStatus;
import com.pcbsys.nirvana.nAdminAPI.nClusterStatusEntry;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.clustersettings.ClusterSettings;
import com.zallador.platform.management.configuration.common.types.clustersettings.ClusterSettings.Servers;
import com.zallador.platform.management.configuration.common.types.clustersettings.ClusterSettings.Servers.Server;
import com.zallador.platform.management.configuration.common.types.clustersettings.ExtendedProperties;
import com.zallador.platform.management.configuration.common.types.clustersettings.Property;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.configuration.spi.SecureConfigurationManager;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaConstants;
import com.zallador.platform.management.nirvana.configuration.clusters.tasks.ClusterCreateTask;
import com.zallador.platform.management.nirvana.configuration.clusters.tasks.ClusterDeleteTask;
import com.zallador.platform.management.nirvana.configuration.clusters.tasks.ClusterUpdateTask;
import com.zallador.platform.management.nirvana.configuration.clusters.tasks.ClusterZoneTask;
import com.zallador.platform.management.nirvana.configuration.clusters.tasks.FileInterfaceParser;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.manager.NirvanaRealmManager;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages all functions related to cluster settings for Nirvana realm server instances.
 */
@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=COMMON-CLUSTER", "category=PROCESS" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class CommonClusterConfigurationManager extends NirvanaRealmManager implements SecureConfigurationManager {
	// Name of the cluster-level extended property that carries the prime site's name; it is added
	// only when some status entry reports a prime site.
	private static final String PRIME_SITE = "primeSite";
	// Name of the per-server extended property that holds the site taken from that node's cluster
	// status entry.
	private static final String SITE_NAME = "siteName";

	// Written into the realm server's bin directory, and only when cross-host migration mode is
	// requested.
	private static final String REALMS_MAP_FILENAME = "remote_realms_bootstrap.conf";
	// checkCrossHostMigFlag compares both this key and the value below ignoring case, so a
	// property "MigrationType" with value "cross_host" also turns on migration mode.
	private static final String MIGRATION_TYPE_KEY = "migrationType";
	private static final String MIGRATION_TYPE_VALUE = "CROSS_HOST";
	// Appended to each realm name to form a properties key; for example, realm "r1" becomes the
	// key "r1.address".
	private static final String REALMS_MAP_KEY_SUFFIX = ".address";

	// Every ConfigurationInstance this class builds, in both getConfigurationInstances and
	// createConfiguration, uses this display name and the description below.
	private static final String COMMON_CLUSTER_DISPLAY_NAME = "Cluster Settings";
	private static final String COMMON_CLUSTER_DISPLAY_DESCRIPTION = "Cluster configuration";
	
	// Node states as display text. toString returns the capitalised text, so OFFLINE is stored as
	// "Offline" in a server's status property.
	public enum ClusterNodeStates {
		MASTER("Master"), SLAVE("Slave"), OFFLINE("Offline");
		private final String text;

		private ClusterNodeStates(final String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private static final Logger _logger = LoggerFactory.getLogger(CommonClusterConfigurationManager.class);
	// Filled once by the static block below, with ONLINE as its single entry.
	private static List<RuntimeStatus> expectedStatus = new ArrayList<RuntimeStatus>();

	static {
		expectedStatus.add(RuntimeStatus.ONLINE);
	}
	
	// Realm names whose waitForEntireNameSpace call has already succeeded. A name is added only
	// after a successful wait, so a failed wait is tried again on the next lookup. The set lives
	// as long as this component instance.
	private Vector<String> clusteredRealms = new Vector<String>();
	// Name of the per-server extended property that holds the node's state text.
	private static final String STATUS = "status";
	
	@Override
	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance, Object configurationObject,
			ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {
		_logger.debug("CommonClusterConfigurationManager.updateConfiguration() " + runtimeComponent.getId());
		// The type check runs before the migration check, so createRealmsMappingFile always
		// receives a ClusterSettings from this method.
		if (!(configurationObject instanceof ClusterSettings)) {
			_logger.error(Messages.getMessage("NUMSPME0045", new Object[0]));
			throw new NirvanaSPMException("NUMSPME0045", this);
		}

		// Handle cross host migration flag, if set
		if(createRealmsMappingFile(runtimeComponent, configurationObject)) {
			_logger.debug("CommonClusterConfigurationManager.updateConfiguration() returning from realm mapping file creation mode for " + runtimeComponent.getId());
			return ConfigurationStatus.CURRENT;
		}
		
		ClusterSettings clusterSettings = null;
		nClusterNode clusterNode = null;
		
		// The realm and credential lookups sit outside the try, so anything they throw is not
		// rewrapped under NUMSPME0044.
		nRealmNode realm = getInterfaceFactoryService().getRealmNode(runtimeComponent);

		UserCredentials userCredentials = getInterfaceFactoryService().getUserCredentials(runtimeComponent);
		
		try {
			clusterSettings = (ClusterSettings)configurationObject;
			// clusterNode is null when the realm belongs to no cluster; it is then passed to
			// ClusterUpdateTask as null.
			clusterNode = getClusterNode(realm, runtimeComponent);			
			ClusterZoneTask clusterZoneTask = new ClusterUpdateTask(runtimeComponent, 
					new FileInterfaceParser(runtimeComponent), getInterfaceFactoryService(), clusterSettings, userCredentials, clusterNode);			
			
			clusterZoneTask.execute();
		} catch (nBaseAdminException | nBaseClientException e) {
			// The cast assumes the component is a NirvanaRealmServer; any other type fails here
			// with ClassCastException instead of producing the wrapped error.
			Object[] args = new Object[] {((NirvanaRealmServer)runtimeComponent).getRealmName()};
			throwNirvanaSPMException(e, args, "NUMSPME0044");
		}
		return ConfigurationStatus.CURRENT;

	}

	// Unlike updateConfiguration, the realm lookup runs inside the try, so its client and admin
	// failures are also reported as NUMSPME0054.
	@Override
	public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance config) throws IOException,
			PlatformManagerException {
		_logger.debug("CommonClusterConfigurationManager.deleteConfiguration() " + runtimeComponent.getId());
		
		nClusterNode clusterNode = null;
		try {
			nRealmNode realm = getInterfaceFactoryService().getRealmNode(runtimeComponent);
			clusterNode = getClusterNode(realm, runtimeComponent);
			ClusterZoneTask clusterZoneTask = new ClusterDeleteTask(runtimeComponent, 
					new FileInterfaceParser(runtimeComponent), clusterNode);
			clusterZoneTask.execute();
		} catch (nBaseAdminException|nBaseClientException e) {
			// clusterNode is still null if the failure came before or during getClusterNode, so
			// the message then gets an empty cluster name.
			String clusterName = (clusterNode == null) ? "" : clusterNode.getName();
			Object[] args = new Object[] {clusterName};
			throwNirvanaSPMException(e, args, "NUMSPME0054");
		}
		return ConfigurationStatus.DELETED;
	}

	@Override
	public ConfigurationType getConfigurationType() throws IOException {
		_logger.debug("CommonClusterConfigurationManager.getConfigurationType()");
		return ConfigurationTypesFactory.createCommonCluster();
	}

	// Returns either an empty list or exactly one instance. An instance is added only for a
	// NirvanaRealmServer whose realm is in a cluster. Client and admin errors are logged and
	// swallowed, so a failed lookup looks the same as a realm with no cluster.
	@Override
	public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException {
		_logger.debug("CommonClusterConfigurationManager.getConfigurationInstances() called for {}", runtimeComponent.getId());
		Collection<ConfigurationInstance> configurationInstances = new ArrayList<ConfigurationInstance>();
		nClusterNode clusterNode = null;
		if (runtimeComponent instanceof NirvanaRealmServer) {
			try {
				nRealmNode realm = getInterfaceFactoryService().getRealmNode(runtimeComponent);
				clusterNode = getClusterNode(realm, runtimeComponent);
				if (clusterNode != null) {
					// The instance ID is the configuration type's ID, so every realm's cluster
					// instance has the same fixed ID.
					String instanceId = getInstanceId(runtimeComponent);
					ConfigurationInstance configInst = ConfigurationFactory.createConfigurationInstance(instanceId, runtimeComponent.getId(),
							getConfigurationType().getId(), COMMON_CLUSTER_DISPLAY_NAME, COMMON_CLUSTER_DISPLAY_DESCRIPTION, null);
					configurationInstances.add(configInst);
				}
			} catch (nBaseAdminException|nBaseClientException e) {
				_logger.error(Messages.getMessage("NUMSPME0045", new Object[] { e.getLocalizedMessage(), e }));
			}
		}
		_logger.debug("CommonClusterConfigurationManager.getConfigurationInstances(): {}", configurationInstances);
		return configurationInstances;
	}

	/**
	 * Returns the instance ID of the cluster settings, which is the ID of the configuration type.
	 * 
	 * @param runtimeComponent
	 * @return
	 * @throws IOException
	 */
	private String getInstanceId(RuntimeComponentEx runtimeComponent) throws IOException {
		// The component is not consulted, so every realm server gets this same ID.
		return getConfigurationType().getId();
	}

	@Override
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance,
			ConfigurationStatus status, ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {
		// Only checks that an instance with a non-empty ID was passed; the ID's value is not
		// compared with getInstanceId.
		if (configurationInstance == null || configurationInstance.getId() == null || configurationInstance.getId().length() < 1) {
			_logger.error(Messages.getMessage("NUMSPME0047", new Object[] { CommonClusterConfigurationManager.class.getName() }));
			throw new NirvanaSPMException("NUMSPME0047", this);
		}

		ClusterSettings clusterSettings = null;

		try {
			clusterSettings = getClusterDetails(runtimeComponent);
		} catch (nBaseAdminException|nBaseClientException e) {
			_logger.error(Messages.getMessage("NUMSPME0045", new Object[] { e.getLocalizedMessage(), e }));
			_logger.error(Messages.getMessage("NUMSPME0046", new Object[] { ((NirvanaRealmServer)runtimeComponent).getRealmName() }));
			// The NUMSPME0001 exception keeps the client or admin exception as its cause; the two
			// log lines before it record the detail and the realm name.
			throw new NirvanaSPMException("NUMSPME0001", e, this);
		}

		return clusterSettings;
	}

	/**
	 * Returns the cluster settings of the realm, built from the cluster node and the connection status of its nodes.
	 * 
	 * @param runtimeComponent
	 * @return
	 * @throws NirvanaSPMException
	 * @throws IOException
	 * @throws nBaseAdminException
	 * @throws nSecurityException
	 * @throws nBaseClientException
	 */
	private ClusterSettings getClusterDetails(RuntimeComponentEx runtimeComponent)
			throws NirvanaSPMException, IOException, nBaseAdminException, nSecurityException, nBaseClientException {

		// When the realm is in no cluster, this bean is returned as is, with no name, no server
		// list and no extended properties.
		ClusterSettings clusterSettings = new ClusterSettings();
		nClusterNode clusterNode = getClusterNode(getInterfaceFactoryService().getRealmNode(runtimeComponent), runtimeComponent);

		if (clusterNode == null) {
			Object[] param = { ((NirvanaRealmServer) runtimeComponent).getRealmName() };
			_logger.info(Messages.getMessage("NUMSPMI0048", param));
		} else { // Process the information and generate a ClusterSettings Bean.

			clusterSettings.setServers(new Servers());

			// Set the cluster name
			clusterSettings.setName(clusterNode.getName());
			// nodeSiteMap maps node name to site name. statusMap maps node name to state, and it
			// also tracks which nodes still need a server entry.
			Map<String, String> nodeSiteMap = new HashMap<String, String>();
			Map<String, String> statusMap = new HashMap<String, String>();
			String primeSite = null;

			// Extract site information and the status of each node
			List<nClusterStatus> clusterConnectionStatus = clusterNode.getClusterConnectionStatus();

			// Each status entry contributes its state. A site is recorded only when the entry has
			// one. If several sites report prime, the last one in list order wins.
			for (nClusterStatus status : clusterConnectionStatus) {
				nClusterSite site = status.getSite();

				if (site != null) {
					nodeSiteMap.put(status.getName(), site.getName());

					if (site.isPrime()) {
						primeSite = site.getName();

					}
				}

				statusMap.put(status.getName(), status.getState());
			}

			// Only the first status entry's member list is scanned for extra names. For example,
			// if the statuses cover A and B and the first entry lists A, B and C, then C is added
			// with state "Offline".
			if (!clusterConnectionStatus.isEmpty()) {
				nClusterStatus myStatus = clusterConnectionStatus.get(0);

				// Mark the nodes of the first status entry that have no known state as offline
				for (int i = 0; i < myStatus.size(); i++) {
					nClusterStatusEntry statusEntry = myStatus.getStatus(i);
					String status = statusMap.get(statusEntry.getName());

					if (status == null) {
						statusMap.put(statusEntry.getName(), ClusterNodeStates.OFFLINE.toString());
					}
				}
			}

			/*
			 * Create list of servers that belong to the clusternode. Exclude non-live, realmnodes
			 */
			for (Enumeration<nRealmNode> nodes = clusterNode.getNodes(); nodes.hasMoreElements();) {
				nRealmNode realmNode = nodes.nextElement();

				if (realmNode.isConnected() && belongsToCurrentCluster(clusterNode, realmNode)) {
					String name = realmNode.getName();

					// Create the server and add it
					Server server = createServerBean(name, CommonUtil.resolveHost(realmNode.getSession().getRemoteId()), // host
							nodeSiteMap.get(name), // site
							statusMap.get(name)); // status

					// Removing the name keeps the offline pass below from adding this node a
					// second time.
					statusMap.remove(name);

					clusterSettings.getServers().getServer().add(server);
				}
			}

			// Add all those nodes that do not have a live connection
			if (!statusMap.isEmpty()) {
				for (Map.Entry<String, String> entry : statusMap.entrySet()) {
					String name = entry.getKey();

					Server server = createServerBean(name, null, // host
							nodeSiteMap.get(name), // site
							ClusterNodeStates.OFFLINE.toString()); // status

					clusterSettings.getServers().getServer().add(server);
				}
			}

			// The prime site is stored as a cluster-level extended property and only when one was
			// found.
			if (primeSite != null) {
				_logger.debug("Cluster {}: {}", PRIME_SITE, primeSite);

				final ExtendedProperties extendedProperties = new ExtendedProperties();

				extendedProperties.getProperty().add(createProperty(PRIME_SITE, primeSite));

				// Add the extended properties to cluster settings
				clusterSettings.setExtendedProperties(extendedProperties);
			}
		}

		return clusterSettings;
	}

	// Builds one server entry. The URL is set only when non-null. Extended properties are created
	// only when status or site is present, and status is added before site.
	private Server createServerBean(String name, String url, String site, String status) {
		Server server = new Server();

		_logger.debug("Adding cluster node {}", name);
		server.setName(name);

		if (url != null) {
			_logger.debug("Cluster node URL {}", url);
			server.setURL(url);
		} else {
			_logger.debug("Cluster node name {} disconnected", name);
		}

		if ((status != null) || (site != null)) {
			final ExtendedProperties extendedProperties = new ExtendedProperties();

			if (status != null) {
				_logger.debug("Cluster node status {}", status);
				extendedProperties.getProperty().add(createProperty(STATUS, status));
			}

			if (site != null) {
				_logger.debug("Cluster node site {}", site);
				extendedProperties.getProperty().add(createProperty(SITE_NAME, site));
			}

			server.setExtendedProperties(extendedProperties);
		}

		return server;
	}

	/*
	 * Check if the realm belongs to the cluster of which the current realm is a part of
	 */
	private boolean belongsToCurrentCluster(nClusterNode currentCluster, nRealmNode realmNode) {
		nClusterNode cluster = realmNode.getCluster();

		if (cluster == null) {
			_logger.debug("CommonClusterConfigurationManager.belongsToCurrentCluster() " + realmNode.getName()
					+ " doesn't belong to any cluster.");
			return false;
		}

		_logger.debug("CommonClusterConfigurationManager.belongsToCurrentCluster() Current cluster : " + currentCluster.getName());
		_logger.debug("CommonClusterConfigurationManager.belongsToCurrentCluster() Realm cluster : " + realmNode.getCluster().getName());

		return currentCluster.getName().equals(cluster.getName());
	}

	/*
	 * Handles the cluster cross host migration mode by writing the realm to host mapping file
	 * @param runtimeComponent
	 * @param configurationObject
	 * return true if the migration flag is set, else false
	 */
	private boolean createRealmsMappingFile(RuntimeComponentEx runtimeComponent, Object configurationObject) throws NirvanaSPMException {
		boolean mappingFileCreateMode = false;
		
		if(checkCrossHostMigFlag(configurationObject)) {
			mappingFileCreateMode = true;
			
			OutputStream output = null;

			String realmName = ((NirvanaRealmServer)runtimeComponent).getRealmName();
			
			try {
				// checkCrossHostMigFlag is true only for a ClusterSettings, so this check always
				// passes when reached.
				if (configurationObject instanceof ClusterSettings) {
					ClusterSettings clusterSettings = (ClusterSettings) configurationObject;
					String clusterName = clusterSettings.getName();
					
					if(clusterName == null || clusterName.isEmpty()) {
						Object[] param = {realmName};
						// NirvanaSPMException is not an IOException, so these validation errors
						// pass the catch below and reach the caller unchanged rather than as
						// NUMSPME0200.
						throw new NirvanaSPMException("NUMSPME0201", param, this);
					}
					
					String binDir = ((NirvanaRealmServer)runtimeComponent).getBinDir();
					Properties prop = new Properties();
					
					// Using the configuration data create a properties object
					Servers sevrersList = clusterSettings.getServers();
					// A missing server list is treated as empty and is rejected with NUMSPME0202.
					List<Server> servers = (sevrersList == null) ? new ArrayList<Server>() : sevrersList.getServer();
					
					if(servers.isEmpty()) {
						Object[] param = { realmName};
						throw new NirvanaSPMException("NUMSPME0202", param, this);
					}
					 
					for (int i = 0; i < servers.size(); i++) {
						Server server = servers.get(i);

						if(server != null) {
							String realm = server.getName();
							if(realm == null || realm.isEmpty()) {
								Object[] param = {realmName};
								throw new NirvanaSPMException("NUMSPME0203", param, this);
							}
							
							String url = server.getURL();
							if(url == null || url.isEmpty()) {
								// The first message argument is empty because there is no URL to
								// report; the host check below passes the URL in that slot.
								Object[] param = { "", realm, realmName};
								throw new NirvanaSPMException("NUMSPME0204", param, this);
							}
							
							String hostName = CommonUtil.extractHostName(url);
							if(hostName == null || hostName.isEmpty()) {
								Object[] param = { url, realm, realmName};
								throw new NirvanaSPMException("NUMSPME0204", param, this);
							}
							
							// For example, server "r1" gets the key "r1.address", whose value is
							// whatever CommonUtil.extractHostName returned for its URL.
							String key = realm + REALMS_MAP_KEY_SUFFIX;
							prop.put(key, hostName);
						}
					}

					// Write the realm mapping entries to the binDir
					output = new FileOutputStream(binDir + File.separator + REALMS_MAP_FILENAME);
					// Properties.store with null comments still writes its own date comment line
					// before the entries.
					prop.store(output, null);
				}
			} catch (IOException e) {
				Object[] args = { REALMS_MAP_FILENAME, realmName};
				throwNirvanaSPMException(e, args , "NUMSPME0200");
			} finally {
				// Closing runs even after a failed write. A close failure is only printed and does
				// not replace an exception already in flight.
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return mappingFileCreateMode;
	}

	/*
	 * Check if the migration type flag is set for cross host migration
	 * @param configurationObject
	 * return true if the flag is set, else false
	 */
	private boolean checkCrossHostMigFlag(Object configurationObject) {
		if (configurationObject instanceof ClusterSettings) {
			ClusterSettings clusterSettings = (ClusterSettings) configurationObject;

			ExtendedProperties extendedProperties = clusterSettings.getExtendedProperties();
			if (extendedProperties != null) {
				List<Property> properties = extendedProperties.getProperty();

				// Look for migration type flag
				for (Property property : properties) {
					if (MIGRATION_TYPE_KEY.equalsIgnoreCase(property.getName())) {
						String value = property.getValue();

						if (value != null && !value.isEmpty()) {
							if (MIGRATION_TYPE_VALUE.equalsIgnoreCase(value)) {
								return true;
							}
						}
					}
				}
			}
		}

		return false;
	}
	
	// Returns null when no realm node was obtained or the realm is in no cluster. Otherwise it
	// returns the realm's cluster node, even if the namespace wait below failed.
	public nClusterNode getClusterNode(nRealmNode realm, RuntimeComponentEx runtimeComponent)
			throws nBaseClientException, NirvanaSPMException, IOException, nBaseAdminException {
		if (realm == null) {
			return null;
		}
		nClusterNode clusterNode = realm.getCluster();
		if (clusterNode == null) {
			_logger.debug("CommonClusterConfigurationManager.getClusterNode(): realm {} is not part of any cluster", realm.getName());
			Object[] param = { ((NirvanaRealmServer) runtimeComponent).getRealmName() };
			_logger.debug(Messages.getMessage("NUMSPMI0048", param));
			return null;
		}
		
		// The namespace wait runs only until it first succeeds for a given realm name; later calls
		// for that name skip it.
		if(!clusteredRealms.contains(realm.getName())) {
			try {
				realm.waitForEntireNameSpace(NirvanaConstants.WAIT_FOR_NAMESPACE_DEFAULT_TIMEOUT);
				clusteredRealms.add(realm.getName());
			} catch (Exception e) {
				// Any failure of the wait, including a timeout, is logged at debug level only and
				// does not stop the cluster node from being returned.
				_logger.debug("CommonClusterConfigurationManager.getClusterNode() waitForEntireNameSpace ", e);
			}
		}
		
		_logger.debug("CommonClusterConfigurationManager.getClusterNode(): realm {} is part of the cluster {}", realm.getName(),
				clusterNode.getName());
		return clusterNode;
	}
	
	// Always throws: it logs under the message code, then throws a NirvanaSPMException with the
	// code and arguments and with e attached through initCause. Callers still need their own
	// return after the catch to satisfy the compiler.
	private void throwNirvanaSPMException(Exception e, Object[] args, String errorMsgCode) throws NirvanaSPMException {
		_logger.error(errorMsgCode, args, e);
		NirvanaSPMException spme = new NirvanaSPMException(errorMsgCode, args, this);
		spme.initCause(e);
		throw spme;
	}

	/*
	 * Create a property object with supplied name and value
	 */
	private Property createProperty(String name, String value) {
		Property property = new Property();

		property.setName(name);
		property.setValue(value);

		return property;
	}

	@Override
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance, ConfigurationStatus status)
			throws IOException, PlatformManagerException {
		// Delegates with a null security context; the four-argument form does not read it.
		return loadConfiguration(runtimeComponent, configurationInstance, status, null);
	}

	@Override
	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, Object configurationObject)
			throws IOException, PlatformManagerException {
		// Delegates with a null security context to the four-argument update.
		return updateConfiguration(runtimeComponent, configurationInstance, configurationObject, null);
	}

	@Override
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject)
			throws IOException, PlatformManagerException {
		// Delegates with a null security context to the three-argument create.
		return createConfiguration(runtimeComponent, configurationObject, null);
	}

	@Override
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object runtimeObject,
			ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {

		_logger.debug("CommonClusterConfigurationManager.createConfiguration() " + runtimeComponent.getId());
				
		// Handle cross host migration flag, if set
		if(createRealmsMappingFile(runtimeComponent, runtimeObject)) {
			_logger.debug("CommonClusterConfigurationManager.createConfiguration() returning from realm mapping file creation mode for " + runtimeComponent.getId());
			return null;
		}

		try {
			// Input that is not a ClusterSettings skips the create task without error, yet still
			// falls through to return an instance.
			if (runtimeObject instanceof ClusterSettings) {
				ClusterSettings clusterSettings = (ClusterSettings) runtimeObject;

				UserCredentials userCredentials = getInterfaceFactoryService().getUserCredentials(runtimeComponent);
				
				ClusterZoneTask clusterZoneTask = new ClusterCreateTask(runtimeComponent, 
						new FileInterfaceParser(runtimeComponent), getInterfaceFactoryService(), clusterSettings, userCredentials);
				clusterZoneTask.execute();

			}
		} catch (nIllegalArgumentException e) {
			String errorCode = "NUMSPME0175";
			Object[] args = new Object[] { e.getLocalizedMessage(), e };
			_logger.error(Messages.getMessage(errorCode, args));
			throw new NirvanaSPMException(errorCode, e, this);

		} catch (nSessionNotConnectedException | nSessionPausedException e) {
			String errorCode = "NUMSPME0176";
			Object[] args = new Object[] { e.getLocalizedMessage(), e };
			_logger.error(Messages.getMessage(errorCode, args));
			throw new NirvanaSPMException(errorCode, e, this);

		} catch (nRequestTimedOutException e) {
			String errorCode = "NUMSPME0177";
			Object[] args = new Object[] { e.getLocalizedMessage(), e };
			_logger.error(Messages.getMessage(errorCode, args));
			throw new NirvanaSPMException(errorCode, e, this);

		} catch (nUnexpectedResponseException e) {
			String errorCode = "NUMSPME0178";
			Object[] args = new Object[] { e.getLocalizedMessage(), e };
			_logger.error(Messages.getMessage(errorCode, args));
			throw new NirvanaSPMException(errorCode, e, this);

		} catch (nRealmUnreachableException e) {
			String errorCode = "NUMSPME0179";
			Object[] args = new Object[] { e.getLocalizedMessage(), e };
			_logger.error(Messages.getMessage(errorCode, args));
			throw new NirvanaSPMException(errorCode, e, this);

		} catch (nNameSpaceConflictException e) {
			String errorCode = "NUMSPME0180";
			Object[] args = new Object[] { e.getLocalizedMessage(), e };
			_logger.error(Messages.getMessage(errorCode, args));
			throw new NirvanaSPMException(errorCode, e, this);

		} catch (nRealmNotFoundException e) {
			String errorCode = "NUMSPME0181";
			Object[] args = new Object[] { e.getLocalizedMessage(), e };
			_logger.error(Messages.getMessage(errorCode, args));
			throw new NirvanaSPMException(errorCode, e, this);

		} catch (nSecurityException e) {
			String errorCode = "NUMSPME0182";
			Object[] args = new Object[] { e.getLocalizedMessage(), e };
			_logger.error(Messages.getMessage(errorCode, args));
			throw new NirvanaSPMException(errorCode, e, this);
		} catch (nBaseClientException e) {
			String errorCode = "NUMSPME0265";
			Object[] args = new Object[] { e.getLocalizedMessage(), e};
			_logger.error(Messages.getMessage(errorCode, args));
			throw new NirvanaSPMException(errorCode, e, this);
		}

		// Returns the same fixed instance ID that getConfigurationInstances reports for a
		// clustered realm.
		return ConfigurationFactory.createConfigurationInstance(getInstanceId(runtimeComponent), runtimeComponent.getId(), getConfigurationType().getId(),
				COMMON_CLUSTER_DISPLAY_NAME, COMMON_CLUSTER_DISPLAY_DESCRIPTION, null);
	}

}
