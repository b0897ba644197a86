package com.zallador.platform.management.nirvana.manager;

import com.pcbsys.foundation.drivers.configuration.fBaseSSLConfig;
import com.pcbsys.foundation.drivers.configuration.fDriverConfig;
import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.nAdmin.nDriverStatus;
import com.pcbsys.nirvana.nAdminAPI.nBaseAdminException;
import com.pcbsys.nirvana.nAdminAPI.nClusterNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.nirvana.NirvanaConstants;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;
import com.zallador.platform.management.util.ProcessTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NirvanaRealmManager provides methods to query and manage the Nirvana Realm server instance
 */
public class NirvanaRealmManager {

	private static final Logger _logger = LoggerFactory.getLogger(NirvanaRealmManager.class);

	private static final String LOOPBACK_ADDRESS = "127.0.0.1";

	private static final String LOCALHOST = "localhost";

	private static final String COMMON_NAME = "CN";

	/**
	 * Orders SSL-capable interfaces first: "nsp" before "nhps", and other protocols
	 * alphabetically. Within one protocol, interfaces order by the number after the protocol
	 * prefix in the name, e.g. "nsp0" before "nsp2" (0 - 2 = -2). A name that does not end in
	 * digits after that prefix throws NumberFormatException.
	 */
	public static final Comparator<nDriverStatus> interfaceComparator = (interface1, interface2) -> {
		String protocol1 = interface1.getConfig().getProtocol();
		String protocol2 = interface2.getConfig().getProtocol();

		if (protocol1.equals(protocol2)) {
			String indexStr1 = interface1.getConfig().getName().substring(protocol1.length());
			String indexStr2 = interface2.getConfig().getName().substring(protocol2.length());
			return Integer.parseInt(indexStr1) - Integer.parseInt(indexStr2);
		}

		// prefer NSP over NHPS
		if ("nsp".equals(protocol1) && "nhps".equals(protocol2)) {
			return -1;
		}

		if ("nhps".equals(protocol1) && "nsp".equals(protocol2)) {
			return 1;
		}

		return protocol1.compareTo(protocol2);
	};

	private NirvanaInterfaceFactoryService interfaceFactoryService;

	public void setInterfaceFactoryService(NirvanaInterfaceFactoryService interfaceFactoryService)
	{
		this.interfaceFactoryService = interfaceFactoryService;
	}

	public NirvanaInterfaceFactoryService getInterfaceFactoryService() {
		return this.interfaceFactoryService;
	}

	public void unsetInterfaceFactoryService(NirvanaInterfaceFactoryService interfaceFactoryService)
	{
		// Clears the reference whatever instance is passed in.
		this.interfaceFactoryService = null;
	}

	/**
	 * Get the runtime status of the Realm Server instance
	 * 
	 * @param realmServer
	 *            instance for which status is to be retrieved
	 * @return the runtime status of given instance
	 * @throws IOException
	 * @throws NirvanaSPMException 
	 *
	 */
	public RuntimeStatus getRuntimeStatus(NirvanaRealmServer realmServer) throws IOException, NirvanaSPMException
	{
		_logger.debug("NirvanaRealmManager.getRuntimeStatus() method called for runtimeComponent " + realmServer.getId());
	
		/* when instance is in running state, the realm server data directory contains "RealmServer.lck" 
		 * file having the realm server process id
		 * use this to check if the realm server process is running
		*/
		StringBuilder lockFilePath = new StringBuilder(realmServer.getDataDir())
				.append(File.separator)
				.append("RealmServer.lck");
	
		File lockFile = new File(lockFilePath.toString());
		//if the lockfile doesn't exist, server is down
		if (!lockFile.exists()) {
			_logger.debug("NirvanaRealmManager.getRuntimeStatus(), lockFile " + lockFilePath.toString() + " does not exists. runtimeComponent " + realmServer.getId());
			//Check for UMServer process ID and UMServer Wrapper pid for runtime status : STOPPING
			int pid = realmServer.getUMServerPID();
			
			//if there is an UMServer pid available in inventory and UMServer process is running, return STOPPING state
			if (pid != NirvanaConstants.INVALID_PID) {
				try {
					if (ProcessTools.isRunning(pid)) {
						_logger.debug("NirvanaRealmManager.getRuntimeStatus(), returning status STOPPING for runtimeComponent " + realmServer.getId() + ", server pid: " +  pid);
						return RuntimeStatus.STOPPING;
					}else {
						//as UMServer is stopped, set stale inventory pid values to 0
						realmServer.setUMServerPID(NirvanaConstants.INVALID_PID);
					}
				} catch (InterruptedException e) {
					// On interruption the flag is restored and the status falls through to the
					// wrapper check, and then STOPPED.
					Thread.currentThread().interrupt();
					e.printStackTrace();
				}
			}
	
			int wrapperPID = realmServer.getUMServerWrapperPID();
			//if there is an Wrapper pid available in inventory and UMServer Wrapper process is running, return STOPPING state
			if (wrapperPID != NirvanaConstants.INVALID_PID) {
				try {
					if (ProcessTools.isRunning(wrapperPID)) {
						_logger.debug("NirvanaRealmManager.getRuntimeStatus(), returning status STOPPING for runtimeComponent " + realmServer.getId() + ", wrapper pid: " + wrapperPID);
						return RuntimeStatus.STOPPING;
					}else {
						//as UMServer Wrapper is stopped, set stale inventory pid value to 0
						realmServer.setUMServerWrapperPID(NirvanaConstants.INVALID_PID);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					e.printStackTrace();
				}
			}
	
			return RuntimeStatus.STOPPED;
		}
	
		//if the lockfile exists, we could have the server in running/failed or intermediate state
		int processId = CommonUtil.getProcessID(lockFile);
	
		//update inventory with process id from lock file
		realmServer.setUMServerPID(processId);
	
		// Get and set the UMServer Wrapper pid in the server inventory
		realmServer.setUMServerWrapperPID(CommonUtil.getUMServerWrapperPID(realmServer));
	
		try {
			//check if the process is running
			if (ProcessTools.isRunning(processId)) {
					// A live process with no factory to reach it counts as UNRESPONSIVE, never
					// ONLINE.
					if (this.getInterfaceFactoryService() != null) {
						//the server is running. connect to the realm node and get clustering status
						nRealmNode node = this.getInterfaceFactoryService().getRealmNode(realmServer);
			
						if(node != null && node.isConnected()) {
							return this.getClusteredRuntimeStatus(node);
						}

						//we cannot connect to the realm node
						_logger.error(Messages.getMessage("NUMSPMW0004", realmServer.getRealmName()));
						_logger.debug("NirvanaRealmManager.getRuntimeStatus(), node not reachable returning status " + RuntimeStatus.UNRESPONSIVE + ". process id " + processId + ". runtimeComponent " + realmServer.getId());
						return RuntimeStatus.UNRESPONSIVE;
					}

				_logger.debug("NirvanaRealmManager.getRuntimeStatus(), getInterfaceFactoryService() being null, returning status " + RuntimeStatus.UNRESPONSIVE + ". process id " + processId + ". runtimeComponent " + realmServer.getId());
				return RuntimeStatus.UNRESPONSIVE;
			}
	
			//the server has most likely not started properly. reset pid and return failed
			realmServer.setUMServerPID(NirvanaConstants.INVALID_PID);
			_logger.debug("NirvanaRealmManager.getRuntimeStatus(), returning status " + RuntimeStatus.FAILED + ". process id " + processId + ". runtimeComponent " + realmServer.getId());
			return RuntimeStatus.FAILED;
	
		} catch (InterruptedException e) {
			// An interrupted liveness check yields UNKNOWN rather than a guessed state.
			Thread.currentThread().interrupt();
			_logger.error(Messages.getMessage("NUMSPME0001", e.getLocalizedMessage()));
			_logger.debug("NirvanaRealmManager.getRuntimeStatus(), returning status " + RuntimeStatus.UNKNOWN + ". process id " + processId + ". runtimeComponent " + realmServer.getId());
			return RuntimeStatus.UNKNOWN;
		}
	}


	/**
	 * Get the status of the Realm Server node if it is clustered
	 * 
	 * @param node
	 * @return the status of the Realm clustered node
	 * @throws IOException
	 * @throws NirvanaSPMException 
	 */
	public RuntimeStatus getClusteredRuntimeStatus(nRealmNode node) throws IOException, NirvanaSPMException {
		_logger.debug("NirvanaRealmManager.getClusteredRuntimeStatus() method called for realmNode " + node.getName());

		// A non-clustered realm that answered is simply ONLINE.
		if(!node.isClustered()) {
			_logger.debug("NirvanaRealmManager.getClusteredRuntimeStatus(), returning status ONLINE for node " + node.getName());
			return RuntimeStatus.ONLINE;
		}

		nClusterNode cluster = node.getCluster();

		if(cluster == null) {
			//we are clustered but unable to get the cluster node
			_logger.debug("NirvanaRealmManager.getClusteredRuntimeStatus(), node is clustered but unable to get the cluster node, returning status ERROR for node.  " + node.getName());
			return RuntimeStatus.ERROR;
		}

		// An offline cluster, or a missing cluster object, reports ERROR even though this node
		// itself is connected.
		if(cluster.isOnline()) {
			nRealmNode masterNode = cluster.getMaster();

			// Master is matched by node name. With no master known, the node is reported as
			// ONLINE_SLAVE.
			if(masterNode != null && node.getName().equals(masterNode.getName())) {
				_logger.debug("NirvanaRealmManager.getClusteredRuntimeStatus(), returning status ONLINE_MASTER for clustered node " + node.getName());
				return RuntimeStatus.ONLINE_MASTER;
			}

			_logger.debug("NirvanaRealmManager.getClusteredRuntimeStatus(), returning status ONLINE_SLAVE for clustered node " + node.getName());
			return RuntimeStatus.ONLINE_SLAVE;

		} else {
			_logger.debug("NirvanaRealmManager.getClusteredRuntimeStatus(), returning status ERROR for clustered node " + node.getName());
			return RuntimeStatus.ERROR;
		}
	}


	/**
	 * Create a {@link nRealmNode} connection for {@link nDriverStatus}
	 * @param driverStatus driver with which the Realm node will be connected
	 *
	 * @return realm node for the driverStatus
	 *
	 * @throws com.pcbsys.nirvana.nAdminAPI.nBaseAdminException
	 */
	protected nRealmNode createRealmNodeFromDriver(nDriverStatus driverStatus, UserCredentials userCredentials)
			throws nBaseAdminException, nIllegalArgumentException
	{
		fDriverConfig config = driverStatus.getConfig();
	
		if(config instanceof fBaseSSLConfig) {
			List<String> sslHostNames = this.getSslHostNames((fBaseSSLConfig)config);
	
			// Tries each candidate host in list order and returns the first node that connects.
			// Only the failure on the last candidate is rethrown; earlier failures are just
			// logged.
			for(int i = 0; i < sslHostNames.size(); i++) {
				nSessionAttributes attr = createSessionAttributes(config, sslHostNames.get(i));
				try {
					return createRealmNode(attr, userCredentials);
				}catch(nBaseAdminException e) {
					_logger.debug("NirvanaRealmManager.createRealmNodeFromDriver() failed to connect to " + sslHostNames.get(i), e);
					if(i == sslHostNames.size()-1) {
						throw e;
					}
				}
			}
		}
	
		// getSslHostNames always returns at least "localhost", so an SSL config either returns or
		// throws inside the loop. This line is reached only for non-SSL drivers.
		return createRealmNode(createSessionAttributes(config, config.getAdapter()),userCredentials);
	}

	protected nRealmNode createRealmNodeFromInterface(String defaultInterfaceURL,UserCredentials userCredentials)
			throws nIllegalArgumentException, nBaseAdminException
	{
		nSessionAttributes sessionAttributes = CommonUtil.createSessionAttributes(null, defaultInterfaceURL);
	
		return createRealmNode(sessionAttributes, userCredentials);
	}


	private nSessionAttributes createSessionAttributes(fDriverConfig driverConfig, String umServerHostName) throws nIllegalArgumentException
	{
		String umUrl = new StringBuilder().append(driverConfig.getProtocol()).append(":").append("//")
				.append(umServerHostName).toString();

		if(!driverConfig.getProtocol().equalsIgnoreCase("shm")) {
			umUrl += (":" + driverConfig.getPort());
		}

		return CommonUtil.createSessionAttributes(driverConfig, umUrl);
	}

	/**
	 * Read the host names from the SSL enabled ports
	 *
	 * @param sslConfig the driver configuration from which the host names will be extracted
	 *
	 * @return a list of SSL enabled host names
	 */
	private List<String> getSslHostNames(fBaseSSLConfig sslConfig)
	{
		List<String> sslHostNames = new ArrayList<>();
		//UM certificates may have a realm name as a CN value
		//we need to extract the realm names so we can try to connect
		readHostNamesFromKeyStore(sslHostNames, sslConfig.getKeyStore(), sslConfig.getKeyStorePassword(),
				sslConfig.getAlias());

		if(!sslHostNames.contains(LOCALHOST)) {
			sslHostNames.add(LOCALHOST);
		}

		String bindAddress = ((fDriverConfig)sslConfig).getAdapter();

		if(!sslHostNames.contains(bindAddress)) {
			sslHostNames.add(bindAddress);
		}

		if(!sslHostNames.contains(LOOPBACK_ADDRESS)) {
			sslHostNames.add(LOOPBACK_ADDRESS);
		}

		return sslHostNames;
	}


	/**
	 * Read the host names from the key store.
	 *
	 * @param sslHostNames the list of host names within the keystore
	 * @param keyStoreLocation the keystore which will be read to extract the host names
	 * @param keyStorePassword the password of the keystore
	 * @param certificateAlias the alias of the certificate to read when the keystore holds several entries
	 */
	private void readHostNamesFromKeyStore(List<String> sslHostNames, String keyStoreLocation, String keyStorePassword,
			String certificateAlias)
	{
		try(FileInputStream fis = new FileInputStream(keyStoreLocation)){
			char[] passwordChars = keyStorePassword != null ?keyStorePassword.toCharArray() : null;
	
			KeyStore keyStore = KeyStore.getInstance("JKS");
	
			keyStore.load(fis, passwordChars);
	
			// The alias is used only when the keystore holds more than one entry. With a single
			// entry the alias is ignored, and that entry's CN is read.
			if(keyStore.size() > 1 && certificateAlias != null && !certificateAlias.isEmpty()) {
				// KeyStore.getCertificate returns null for an unknown alias, which
				// addHostNameFromCertificate silently skips.
				this.addHostNameFromCertificate(keyStore.getCertificate(certificateAlias), sslHostNames);
			} else {
				Enumeration<?> aliases = keyStore.aliases();
	
				while(aliases.hasMoreElements()) {
					String nextAlias = (String)aliases.nextElement();
	
					this.addHostNameFromCertificate(keyStore.getCertificate(nextAlias), sslHostNames);
				}
			}
		}catch(Exception e) {
			_logger.error("NirvanaRealmManager.readRealmNamesFromKeyStoreCertificates() "
					+ "failed to read the realm names from the server keystore certificates. "
					+ "Only the default realm names will be used.", e);
		}
	}

	/**
	 * Add a host name from the given certificate.
	 *
	 * @param certificate the certificate that will be read for the host name to add
	 * @param sslHostNames the list of host names within the server
	 */
	private void addHostNameFromCertificate(Certificate certificate, List<String> sslHostNames)
			throws InvalidNameException
	{
	
		if(!(certificate instanceof X509Certificate)) {
			return;
		}
	
		// LdapName indexes RDNs from the rightmost one. If a subject has several CN values, the
		// last one in the string form is taken.
		LdapName ldapDN = new LdapName(((X509Certificate) certificate).getSubjectX500Principal().getName());
	
		List<Rdn> rdns = ldapDN.getRdns();
	
	
		String commonName = null;
		for(Rdn rdn : rdns) {
			if(rdn.getType().equalsIgnoreCase(COMMON_NAME)) {
				commonName = rdn.getValue().toString();
				break;
			}
		}
	
		if(commonName != null && !sslHostNames.contains(commonName)) {
			sslHostNames.add(commonName);
		}
	}


	/**
	 * Create a realm node connection with the given session attributes.
	 *
	 * @param sessionAttributes attributes to construct a realm node connection.
	 * @param userCredentials credentials to be used for connection
	 * @return non-null realm node connection
	 *
	 * @throws nBaseAdminException
	 */
	private nRealmNode createRealmNode(nSessionAttributes sessionAttributes, UserCredentials userCredentials) throws nBaseAdminException
	{
		nRealmNode node = null;
		// Null credentials open the node without a user name or password.
		if(userCredentials != null)
		{ 
			node = new nRealmNode(sessionAttributes, userCredentials.getUserName(), userCredentials.getPassword());
		}
		else
		{
			node = new nRealmNode(sessionAttributes);			
		}
		return node;
	}
}
