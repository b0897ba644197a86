package com.zallador.platform.management.nirvana.util;

import com.pcbsys.foundation.base.fFile;
import com.pcbsys.foundation.collections.Hashtable;
import com.pcbsys.foundation.drivers.configuration.fBaseSSLConfig;
import com.pcbsys.foundation.drivers.configuration.fDriverConfig;
import com.pcbsys.foundation.drivers.configuration.fStreamHelper;
import com.pcbsys.foundation.io.fEventInputStream;
import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.nAdmin.nDriverStatus;
import com.pcbsys.nirvana.nAdminAPI.nAdminIllegalArgumentException;
import com.pcbsys.nirvana.nAdminAPI.nClusterNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.pcbsys.nirvana.nAdminAPI.nSecurityGroup;
import com.pcbsys.nirvana.nSpace.NirvanaContext;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaConstants;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaInventoryImpl;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.naming.Context;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonUtil {

	private static final Logger _logger = LoggerFactory.getLogger(CommonUtil.class);

	private static final String USE_SYSTEM_PROPERTIES_FOR_SSL_STORES_SYSPROP = "com.zallador.um.plugin.use.ssl.system.properties";

	/**
	 * Check whether a runtime component with the given instance name exists
	 *
	 * @return true if a realm server with that name is already present
	 */
	public static boolean isInstanceExists(ProductEx product, String instanceName) {
		// An empty name never matches. The name must not be null, and the comparison ignores case.
		if(!instanceName.isEmpty())
		{
			NirvanaInventoryImpl inventoryImpl = new NirvanaInventoryImpl();

			Collection<RuntimeComponentEx> components = inventoryImpl.getRuntimeComponents(product);
			for (RuntimeComponentEx realmServer : components)
			{
				// Every inventory component is assumed to be a NirvanaRealmServer.
				if ( ((NirvanaRealmServer)realmServer).getRealmName().equalsIgnoreCase(instanceName))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static String getNInstanceManagerToolPath(String installDir)throws IOException {
		return getPath(installDir, "UniversalMessaging", "tools", "InstanceManager");
	}

	public static String extractInstanceName(String runtimeComponentId) {

		// The whole id must match, and the group is everything after the prefix. For example,
		// "Universal-Messaging-umserver1" gives "umserver1".
		Pattern pattern = Pattern.compile("Universal-Messaging-(.*)");
		Matcher matcher = pattern.matcher(runtimeComponentId);
		if (!matcher.matches()) {
			// Does not match pattern
			return null;
		} else {
			// Extract the instance name
			return matcher.group(1);
		}
	}

	/**
	 * Get path using set of path strings. For ex, input (/opt/abc, bin, java) => /opt/abc/bin/java
	 *
	 * @param elements
	 * @return full path
	 */
	public static String getPath(String... elements){

		final StringBuilder builder = new StringBuilder();

		// At least one element is required; an empty array fails on the final append. Separators
		// already present in an element are not removed.
		for (int i = 0; i < elements.length - 1; i++) {
			builder.append(elements[i]).append(File.separator);
		}
		builder.append(elements[elements.length - 1]);

		return builder.toString();
	}

	/**
	 * Read the property from the corresponding UM server configuration matching the {@link RuntimeComponentEx}.<br>
	 * It first looks in Custom_Server_Common.conf file in the bin folder and if not found, it looks in the
	 * Server_Common.conf file
	 *
	 * @param realmServerBinDir bin dir of the {@link RuntimeComponentEx}
	 * @param property name of the property to read from config
	 * @return property value
	 */
	public static String readPropertyFromConfig(String realmServerBinDir, String property) {
		_logger.debug("CommonUtil.readProperty() called for key " + property);
		String propValue = null;
		// The custom file takes precedence. The result is null when neither file exists or neither
		// has the key.
		propValue = readProperty(realmServerBinDir, "Custom_Server_Common.conf", property);
		if (propValue != null) {
			return propValue;
		}
		return readProperty(realmServerBinDir, "Server_Common.conf", property);
	}

	/**
	 * Read the property from the corresponding UM server configuration file.
	 *
	 * @param binDir bin dir of the {@link RuntimeComponentEx}
	 * @param configFileName name of the configuration file to search
	 * @param property name of the property to read from config
	 * @return property value
	 */
	public static String readProperty(String binDir, String configFileName, String property) {
		_logger.debug("CommonUtil.readProperty() called for key " + property + " from file " + configFileName);
		String propValue = null;
		File nServerFile = new File(binDir, configFileName);
		if (nServerFile.exists()) {
			propValue = getPropertyValue(nServerFile, property);
		} 
		return propValue;
	}

	/**
	 * Read the property from the corresponding UM server configuration matching the {@link File}.<br>
	 *
	 * @param file UM configuration file
	 * @param property name of the property to read from config
	 * @return property value
	 */
	private static String getPropertyValue(File file, String property) {
		String propValue = null;
		try (Scanner scanner = new Scanner(file, "UTF-8")) {
			// A line counts as a comment only when '#' is its first non-blank character. A
			// trailing "# ..." after a value stays part of the line.
			Pattern commentPattern = Pattern.compile("\\s*#.*");
			while (scanner.hasNextLine()) {
				final String line = scanner.nextLine();
				// skip comment lines
				if (commentPattern.matcher(line).matches()) {
					_logger.debug("CommonUtil.readProperty() ignoring comment line " + line);
					continue;
				}
				// Keys are matched by substring, not equality, so any key that contains the
				// requested name also matches. The first such line that is not a comment wins.
				if (line.contains(property)) {
					try (Scanner scLine = new Scanner(line)) {
						scLine.useDelimiter("=");
						while (scLine.hasNext()) {
							final String t = scLine.next();
							if (t.contains(property)) {
								// The value is the token after the first '='-delimited token
								// containing the key, so it ends at the next '='. For example,
								// "A=x=y" returns "x" for key A.
								propValue = scLine.next();
								_logger.debug("CommonUtil.readProperty() returning property " + property + " with value " + propValue);
								return propValue;
							}
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			_logger.warn(Messages.getMessage("NUMSPME0001", e.getLocalizedMessage(), e));
		}
		return propValue;
	}
	
	public static String getAdapterFileName(NirvanaRealmServer realmServer){
		return new StringBuilder(realmServer.getDataDir()).append(File.separator).append("RealmSpecific").append(File.separator).append("adapters.nst").toString();
	}
	
	public static boolean isAdapterFileValid(NirvanaRealmServer realmServer){
		File boostrapConf = new File(realmServer.getBinDir() + File.separator + "remote_realms_bootstrap.conf");
		// The adapters file is treated as invalid whenever a remote realms bootstrap file is
		// present in the bin directory.
		if(boostrapConf.exists()) return false;
		return true;
	}

	/**
	 * Get all interfaces configured in the given adapters file
	 * 
	 * @param adapterFile
	 *            File representation of the adapters file to use for UM
	 * @throws IOException
	 */
	public static List<nDriverStatus> getAllInterfaces(File adapterFile) throws IOException, NirvanaSPMException {
		_logger.debug("CommonUtil.getAllInterfaces() reading the file: " + adapterFile.getAbsolutePath());
		fEventInputStream eis = null;
		FileInputStream fis = null;
		try {
			fis = fFile.openFileInputStream(adapterFile);
			eis = new fEventInputStream(fis);

			// The first int is either a negative format version followed by the entry count, or
			// the count itself for the oldest format, read with version 0. For example, -2 then 3
			// gives three drivers read as version -2, and a leading 4 gives four drivers read as
			// version 0.
			int version = eis.readInt();
			int size = 0;
			if (version < 0) {
				size = eis.readInt();
			} else {
				size = version;
				version = 0;
			}

			fDriverConfig dc;
			List<nDriverStatus> myDriverConfig = new ArrayList<nDriverStatus>();
			for (int x = 0; x < size; x++) {
				dc = null;
				try {
					// A single unreadable or unwrappable entry aborts the whole read with
					// NirvanaSPMException, so callers never get a partial list.
					dc = fStreamHelper.read(eis, version);
				} catch (IOException e) {

					_logger.error(Messages.getMessage("NUMSPME0001", e.getLocalizedMessage(), e));
					throw new NirvanaSPMException("NUMSPME0001", e, e);
				}
				try {
					myDriverConfig.add(new nDriverStatus(dc));
				} catch (Exception ex) {
					_logger.error(Messages.getMessage("NUMSPME0001", ex.getLocalizedMessage(), ex));
					throw new NirvanaSPMException("NUMSPME0001", ex, ex);
				}

			}
			return myDriverConfig;
		} finally {
			if (eis != null) {
				eis.close();
			}
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * Get the UM server process Id for the given realm server from its lock file and store it on the realm server.
	 *
	 * @param realmServer the realm server
	 * @return pid UM server process Id
	 */
	public static int getUMServerProcessID(NirvanaRealmServer realmServer) {
		_logger.debug("CommonUtil.getUMServerProcessID() called for runtimeComponent: " + realmServer.getId());
		File lockFile;
		StringBuilder lockFilePath = new StringBuilder(realmServer.getDataDir()).append(File.separator)
				.append("RealmServer.lck");

		lockFile = new File(lockFilePath.toString());
		// A missing lock file returns 0 without updating the realm server. A read failure stores
		// and returns 0.
		if (!lockFile.exists()) {
			_logger.debug("CommonUtil.getUMServerProcessID(), lockFile " + lockFilePath.toString() + " does not exist. runtimeComponent " + realmServer.getId());
			return NirvanaConstants.INVALID_PID;
		}

		int processId = NirvanaConstants.INVALID_PID;
		try {
			processId = getProcessID(lockFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		_logger.debug("CommonUtil.getUMServerProcessID(), returning pid " + processId + " for runtimeComponent " + realmServer.getId());
		realmServer.setUMServerPID(processId);
		return processId;
	}

	/**
	 * Get the wrapper process ID for the given realm server from its pid file and store it on the realm server.
	 *
	 * @param realmServer the realm server
	 * @return pid wrapper process Id
	 */
	public static int getUMServerWrapperPID(NirvanaRealmServer realmServer) {
		_logger.debug("CommonUtil.getUMServerWrapperPID() called for runtimeComponent: " + realmServer.getId());
		File pidFile;
		StringBuilder pidFilePath = new StringBuilder(realmServer.getBinDir()).append(File.separator)
				.append("nserverdaemon.pid");

		pidFile = new File(pidFilePath.toString());
		// Same convention as the lock file: 0 means no pid file, or a file that could not be read.
		if (!pidFile.exists()) {
			_logger.debug("CommonUtil.getUMServerWrapperPID(), pid file " + pidFilePath.toString() + " does not exist. runtimeComponent " + realmServer.getId());
			return NirvanaConstants.INVALID_PID;
		}

		int pid = NirvanaConstants.INVALID_PID;
		try {
			pid = getProcessID(pidFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		_logger.debug("CommonUtil.getUMServerWrapperPID(), returning pid " + pid + " for runtimeComponent " + realmServer.getId());
		realmServer.setUMServerWrapperPID(pid);
		return pid;
	}

	/**
	 * Get the process PID using the given lock file
	 *
	 * @param lockFile the lock file to use for UM
	 * @throws IOException when there is any issue in reading from the lock file
	 */
	public static int getProcessID(File lockFile) throws IOException {
		Scanner scanner = null;
		try {
			scanner = new Scanner(lockFile, "UTF-8");
		} catch (FileNotFoundException e) {
			_logger.error(Messages.getMessage("NUMSPME0001", e.getLocalizedMessage()));
			throw e;
		}
		try {
			// The file must start with an integer token. An empty or non-numeric file is logged
			// and rethrown as an IOException, and the scanner is still closed.
			int pid = scanner.nextInt();
			_logger.debug("CommonUtil.getProcessID(), returning pid " + pid + " from file " + lockFile.getAbsolutePath());
			return pid;
		} catch (Exception e) {
			_logger.debug("CommonUtil.getProcessID(), exception in reading from file " + lockFile.getAbsolutePath());
			_logger.error(Messages.getMessage("NUMSPME0001", e.getLocalizedMessage()));
			throw new IOException(e);
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}
	}

	/**
	 * to check if server is excluded from inventory list
	 * 
	 * @param serverName
	 * @return true if the server is excluded
	 */
	public static boolean isServerExcluded(String serverName) {
		for (int i = 0; i < NirvanaConstants.EXCLUDE_SERVER_FOLDERS.length; i++) {
			// The match is exact and case-sensitive.
			if (NirvanaConstants.EXCLUDE_SERVER_FOLDERS[i].equals(serverName))
				return true;
		}
		return false;
	}

	/**
	 * Helper method to get UM JNDI Context using given nRealmNode object and user credential. Caller method should
	 * close context using {@code CommonUtil#closeUMContext(Context)}.
	 *
	 * @param realm
	 *            the node of this realm
	 * @param userCred the credentials to connect to the managed component. This may be can be null.
	 * @param forceCreate if true, force create context (getting default channel from node may not work when UM component is down or just being enabled by agent).
	 * @param component the {@link RuntimeComponentEx} to process
	 * @return the UM JNDI context
	 * @throws NirvanaSPMException
	 *             when failed to get UM JNDI context
	 */
	public static Context getUmContext(nRealmNode realm, UserCredentials userCred, boolean forceCreate, RuntimeComponentEx component) throws NirvanaSPMException, IOException {
		_logger.debug("CommonUtil.getUmContext() method called.");
		
		// Without forceCreate, a missing /naming/defaultContext node yields null rather than a
		// context, so callers must handle null.
		if(!forceCreate){
			if(!defaultContextChannelExists(realm)){
				return null;			
			}
		}

		String realmUrl = getProviderUrl(realm);

		Context targetJNDIContext = null;
		try {
			NirvanaContext context;
			Hashtable<String, Object> ht = new Hashtable<String, Object>();
			// Credentials are sent only when both user name and password are non-null; otherwise
			// the connection is anonymous.
			if (userCred != null && userCred.getUserName() != null && userCred.getPassword() != null) {
				ht.put(Context.SECURITY_AUTHENTICATION, "simple");
				ht.put(Context.SECURITY_PRINCIPAL, userCred.getUserName());
				ht.put(Context.SECURITY_CREDENTIALS, userCred.getPassword());
				addSslProperties(ht, realmUrl, component);
				context = new NirvanaContext(ht, realmUrl);
			} else {
				addSslProperties(ht, realmUrl, component);
				// The URL-only constructor is used only when no SSL store properties were added.
				if(ht.isEmpty()) {
					context = new NirvanaContext(realmUrl);
				} else {
					context = new NirvanaContext(ht, realmUrl);
				}
			}

			return context;
		} catch (NamingException e) {
			_logger.error(Messages.getMessage("NUMSPME0066", e.getLocalizedMessage(), e));
			_logger.error(Messages.getMessage("NUMSPME0067", realm.getName()));
			throw new NirvanaSPMException("NUMSPME0067", new Object[] { realm.getName() }, e);

		}
	}

	private static String getProviderUrl(nRealmNode realm) throws NirvanaSPMException {
		String url = null;
		try {
			if (realm.getCluster() == null) {
				// A standalone realm uses the session's remote id unchanged, without host
				// resolution.
				url = realm.getSession().getRemoteId();
				_logger.debug("CommonUtil.getProviderUrl() realmUrl: " + url);
			} else {
				nClusterNode cluster = realm.getCluster();
				@SuppressWarnings("unchecked")
				Enumeration<nRealmNode> realms = cluster.getNodes();
				// One entry per cluster node, each resolved through resolveHost, joined with
				// commas in enumeration order.
				String[] realmUrls = new String[cluster.getSize()];
				int idx = 0;
				while (realms.hasMoreElements()) {
					nRealmNode node = realms.nextElement();
					realmUrls[idx] = resolveHost(node.getSession().getRemoteId());
					idx++;
				}
				url = Arrays.asList(realmUrls).stream().collect(Collectors.joining(","));
				_logger.debug("CommonUtil.getProviderUrl() clusterUrl: " + url);
			}
		} catch (Exception e) {
			_logger.error(Messages.getMessage("NUMSPME0090", e.getLocalizedMessage(), e));
			_logger.error(Messages.getMessage("NUMSPME0091", realm.getName()));
			throw new NirvanaSPMException("NUMSPME0091", new Object[] { realm.getName() }, e);
		}
		return url;
	}
    /**
     * Close UM JNDI context
     * @param umJndiContext - {@link Context} to be closed.
     */
    public static void closeUMContext(Context umJndiContext) {
    	_logger.debug("CommonUtil.closeUMContext() method called.");
        try {
            // A null context is allowed. Close failures are only logged, so callers never see
            // them.
            if (umJndiContext != null) {
                umJndiContext.close();
            }
        } catch (NamingException e) {
            _logger.error("Error while closing the UM JNDI Context ", e.getLocalizedMessage(), e);
        }
    }

	public static boolean defaultContextChannelExists(nRealmNode node) throws NirvanaSPMException {
		try {
			return node.findNode("/naming/defaultContext") != null;
		} catch (nAdminIllegalArgumentException e) {
			_logger.debug("CommonUtil.defaultContextChannelExists() exception ." + e.getLocalizedMessage());
		}
		return false;
	}

    public static String getLicensePath(NirvanaRealmServer process) throws IOException {
    	
    	String defaultDir=new StringBuilder(process.getRealmDir()).append(File.separator).append("licence.xml").toString();
    	
    	if (process.getBinDir() != null) {
			String licenseDir = readPropertyFromConfig(process.getBinDir(), "DLICENCE_DIR");
			if (licenseDir != null) {
				// The last character of the configured directory value is dropped before joining.
				// For example, "/opt/lic/" becomes "/opt/lic". Both properties must be present,
				// otherwise licence.xml in the realm directory is used.
				licenseDir = licenseDir.substring(0, licenseDir.length() - 1);
			}
			String licenseFile = readPropertyFromConfig(process.getBinDir(), "DLICENCE_FILE");
			if (licenseDir != null && licenseFile != null){
				return new StringBuilder(licenseDir).append(File.separator).append(licenseFile).toString();
			}
    	}       
		return defaultDir;
	}

	public static String enclosePath(String path){
		// A null path stays null rather than becoming a quoted "null".
		if(path!=null) path ="\""+path+"\"";
		return path;
	}

	/**
	 * Split a UM url into protocol, host and port.
	 *
	 * @param string the url
	 * @return the url components, or null if the url has no protocol
	 */
	public static String[] parseURL(String string) {
		String[] url = string.split("://", 2);
		String[] umUrlComponents = null;
		int urlAccess=1;
		if (url.length == 2 && url[0] != null) {
			umUrlComponents = new String[3];
			// accessMethod
			umUrlComponents[0] = url[0];
			if (url[urlAccess] != null) {
				// The last colon separates the port, so a host part containing colons keeps all
				// but the final segment.
				int i = url[urlAccess].lastIndexOf(":");
				// hostName
				if (i > -1) {
					umUrlComponents[urlAccess] = url[urlAccess].substring(0, i);
					if(url[urlAccess].endsWith("/")) {
						umUrlComponents[urlAccess+1] = url[urlAccess].substring(i + 1, url[urlAccess].length() - 1);
					} else {
						umUrlComponents[urlAccess+1] = url[urlAccess].substring(i + 1);
					}

				} else {
					umUrlComponents[urlAccess] = url[urlAccess];
				}
			}
		}
		return umUrlComponents;
	}

	/*
	 * Get the host name from a given url
	 */
	public static String extractHostName(String serverUrl){
		String[] components = CommonUtil.parseURL(serverUrl);
		// Null when the URL has no "://". The host may equal the whole remainder when no port is
		// given.
		if(components!=null && components.length==3){
			return components[1];
		}
		return null;

	}

	/**
	 * get the group by name
	 *
	 * @param realm
	 * @param groupName
	 * @return the matching group, or null if none matches
	 */
	public static nSecurityGroup getGroup(nRealmNode realm, String groupName) {
		Collection<nSecurityGroup> securityGroups = realm.getSecurityGroupManager().getGroups();
		Iterator<nSecurityGroup> itr = securityGroups.iterator();
		while(itr.hasNext()){
			nSecurityGroup element = itr.next();
			// The first group whose name matches, ignoring case, is returned; groupName must not
			// be null.
			if(groupName.equalsIgnoreCase(element.getName())){
				return element;
			}
		}
		return null;
	}

	public static String getParams(String... elements){
		String space=" ";
		final StringBuilder builder = new StringBuilder();

		// At least one element is required; elements are joined with single spaces.
		for (int i = 0; i < elements.length - 1; i++) {
			builder.append(elements[i]).append(space);
		}
		builder.append(elements[elements.length - 1]);

		return builder.toString();
	}

	public static boolean shouldUseSystemPropertiesForSslStores() {
		// Only the exact lowercase value "true" enables the switch; any other value, or no value,
		// leaves it off.
		return "true".equals(System.getProperty(USE_SYSTEM_PROPERTIES_FOR_SSL_STORES_SYSPROP, "false"));		
	}

    public static boolean isSecureInterface(String url) {
        // The protocol names are matched anywhere in the lowercased URL, not only in its scheme.
        return url.toLowerCase().contains("nsps") || url.toLowerCase().contains("nhps");
    }

    public static nSessionAttributes createSessionAttributes(fDriverConfig driverConfig, String url) throws nIllegalArgumentException {
        nSessionAttributes sessionAttributes = new nSessionAttributes(url);

        // When the system-property switch is on, no store paths are set here, and the stores come
        // from the JVM's own SSL properties.
        if ((driverConfig instanceof fBaseSSLConfig) && !CommonUtil.shouldUseSystemPropertiesForSslStores()) {
            fBaseSSLConfig sslConfig = (fBaseSSLConfig) driverConfig;
            if (sslConfig.getTrustStore() != null) {
                _logger.debug("Setting truststore " + sslConfig.getTrustStore());

                sessionAttributes.setTruststore(sslConfig.getTrustStore(), sslConfig.getTrustStorePassword());
            }
            if (sslConfig.getKeyStore() != null) {
                _logger.debug("Setting keystore " + sslConfig.getKeyStore());
                String alias = sslConfig.getAlias();
                if (alias == null || alias.isEmpty()) {
                    sessionAttributes.setKeystore(sslConfig.getKeyStore(), sslConfig.getKeyStorePassword());
                } else {
                    sessionAttributes.setKeystore(sslConfig.getKeyStore(), sslConfig.getKeyStorePassword(), alias);
                }
            }
            // These setters are static, so they apply to every session in the process, not only to
            // this one.
            nSessionAttributes.setPKCS11NSSConfigFile(sslConfig.getPKCS11NSSConfigFile());
            nSessionAttributes.setPKCS11NSSName(sslConfig.getPKCS11NSSName());
            if (sslConfig.getEnabledCiphers() != null) {
                sessionAttributes.setEnabledCiphers(sslConfig.getEnabledCiphers());
            }
        }
        sessionAttributes.setName("Universal Messaging SPM plugin - Build 136852");
        return sessionAttributes;
    }
    
    /**
     * The method resolves the host.
     * If the hostName is resolvable, it would return the hostName, else it would return the ipaddress of
     * the host specified.
     * @param hostString
     * @return the resolved url, or null if it cannot be resolved
     */
    public static String resolveHost(String hostString) {
        String portType = hostString.substring(0, hostString.indexOf(":"));
        // Shared-memory URLs are not resolved; only the part after the last '/' is dropped.
        if("shm".equalsIgnoreCase(portType)) {
              int pos = hostString.lastIndexOf('/');
              if (pos != -1) {
                    return hostString.substring(0, pos);
              }
              return hostString;
        }
        
        int hostLength = hostString.split(":").length;
        String port	= "9000";
        if (hostLength > 2) {
              //extracting the port from the hostString
        	port  = (hostString.split(":")[hostLength - 1]).replaceAll("/", "");
        }
        
        try {
              int startIdx = hostString.indexOf(":");
              int endIdx = hostString.lastIndexOf(":");
              //If the hostString is of form as below:
              //channel://Universal-Messaging
			  String myHost; 
			  String remoteHostName;     
              if (endIdx != -1 && endIdx != startIdx) {
                    // The host starts three characters after the first colon, which skips "://",
                    // and ends at the last colon when there is a port.
                    myHost = hostString.substring(startIdx + 3, endIdx);
              } else {
                    myHost = hostString.substring(startIdx + 3, hostString.length());
              }

              //Obtain the HostName. If the host is not resolvable, then it would return the Host Address.
              if (!myHost.equals("0.0.0.0") && !myHost.equals("127.0.0.1") && !myHost.equalsIgnoreCase("localhost")) {
            	  remoteHostName = InetAddress.getByName(myHost).getHostName();
              } else {
            	  remoteHostName = InetAddress.getByName(InetAddress.getLocalHost().getHostName()).getHostName();               
              }

              String[] splitHostName = remoteHostName.split("\\.");
              String regex = "\\d+";
              //If the Host specified is of form Universal-Messaging.abzzz.aaz.com, then it would return 
              //only Universal-Messaging:9000. 
              if (splitHostName.length > 2 && !splitHostName[0].matches(regex)) {
            	  return buildUrl(portType ,splitHostName[0], port);
              }
            	  return buildUrl(portType, remoteHostName, port);

        } catch (Exception e) {
              return null;
        }
  }

	/**
	 * Extract the first number contained in the given property name.
	 *
	 * @param propertyName
	 * @return the number, or -1 if there is none
	 */
	public static int extractNumberFromPropertyName(String propertyName) {
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(propertyName);
		// Only the first run of digits counts. For example, "nsp12port3" gives 12. A run too large
		// for an int throws NumberFormatException.
		if(matcher.find()){
			return Integer.parseInt(propertyName.substring(matcher.start(),matcher.end()));
		}
		return -1;
	}
	
	/**
	 * Copy the input stream to the output stream until end of stream, or until more than max bytes
	 * were copied when max is positive. The bsize argument is not used.
	 *
	 * @param is
	 * @param os
	 * @param bsize
	 * @param max
	 * @param flush
	 * @throws IOException
	 */
	public static void pipe(InputStream is, OutputStream os, int bsize, int max, boolean flush) throws IOException {
		int tot = 0;
		int len = 0;
		byte[] tempIn = new byte[2048];
		while (len != -1) {
			try {
				len = is.read(tempIn);
			} catch (EOFException e) {
				len = -1;
			}
			if (len > 0) {
				tot += len;
				os.write(tempIn, 0, len);
				if (flush) {
					os.flush();
				}
				// The limit is checked after writing, so up to max plus 2047 bytes may be copied.
				// A max of zero or less means no limit.
				if (max > 0 && tot > max) {
					break;
				}
			}
		}
	}

  private static String buildUrl(String portType, String hostName, String portNumber)
  {
	  return portType + "://" + hostName + ':' + portNumber;
  }
  
  private static void fillSslProperties(Hashtable<String, Object> propTable, fBaseSSLConfig sslConfig) {
	  propTable.put("nirvana.ssl.truststore.path", sslConfig.getTrustStore());
	  propTable.put("nirvana.ssl.truststore.pass", sslConfig.getTrustStorePassword());
	  propTable.put("nirvana.ssl.keystore.path", sslConfig.getKeyStore());
	  propTable.put("nirvana.ssl.keystore.pass", sslConfig.getKeyStorePassword());
  }
  
  private static void addSslProperties(Hashtable<String, Object> propTable, String realmUrl, RuntimeComponentEx component) throws NirvanaSPMException, IOException {
	  String[] urlComponents =  parseURL(realmUrl);
	  // Only secure protocols nsps and nhps get store properties, and none are added when the
	  // system-property switch is on.
	  if (urlComponents != null && urlComponents.length > 2) {
		  String protocol = urlComponents[0];
		  if ("nsps".equals(protocol) || "nhps".equals(protocol)) {
			  if (shouldUseSystemPropertiesForSslStores()) {
				  return;
			  }
			  int port = Integer.valueOf(urlComponents[2]);
			  // The component must be a NirvanaRealmServer, since its data directory locates the
			  // adapters file.
			  File adapterFile = new File(getAdapterFileName((NirvanaRealmServer) component));
			  List<nDriverStatus> drivers = getAllInterfaces(adapterFile);
			  // The realm's own interface with the same protocol and port supplies the stores. If
			  // several match, the last one's values stay in the table.
			  for (nDriverStatus driver : drivers) {
				  if (driver.getConfig().getProtocol().equals(protocol) && driver.getConfig().getPort() == port) {
					  fillSslProperties(propTable, (fBaseSSLConfig) driver.getConfig());
				  }
			  }
		  }
	  }
  }

}
