/*
 * Finds the local users repository file of a realm server for the COMMON-LOCAL-USERS configuration
 * type. getUsersRepoFile reads JVM properties from the server's bin directory. When both a JAAS
 * key and a JAAS login config file are set, it looks the repository up in that JAAS config through
 * getConfiguredUserRepoPath. Otherwise it uses a repository path property, or a default next to
 * bin. Relative paths are resolved against bin, and any failure or missing result ends in
 * NirvanaSPMException NUMSPME0272.
 */
package com.zallador.platform.management.nirvana.configuration.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.spi.CommonLocalUsersConfigurationManager;
import com.zallador.platform.management.configuration.spi.SecureConfigurationManager;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.util.CommonUtil;
import com.zallador.security.sin.jaas.util.JaasConfigUtil;
import com.zallador.security.sin.jaas.util.SAGLoginContextEntry;
import com.zallador.security.sin.jaas.util.SAGLoginModuleEntry;
import com.zallador.security.sin.jaas.util.SAGLoginModuleOption;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link SecureConfigurationManager} for users of Nirvana realm servers
 * 
 */
@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=COMMON-LOCAL-USERS", "category=PROCESS" })
public class UsersConfigurationImpl extends CommonLocalUsersConfigurationManager implements SecureConfigurationManager {
	private static final Logger _logger = LoggerFactory.getLogger(UsersConfigurationImpl.class);
	// Property keys read from the bin directory; the JAAS branch is taken only when both are
	// present.
	private static final String JAAS_KEY = "-DNirvana.auth.server.jaaskey";
	private static final String CONFIG_FILE_NAME = "-Djava.security.auth.login.config";
	// The repository path is taken only from the option named INTERNAL_REPO_FILE_NAME of a login
	// module whose name equals this class name.
	private static final String INTERNAL_REPO_CLASS_NAME = "com.zallador.security.jaas.login.internal.InternalLoginModule";
	private static final String INTERNAL_REPO_FILE_NAME = "internalRepository";
		

	@Override
	public ConfigurationType getConfigurationType() throws IOException {
		_logger.debug("UsersConfigurationImpl.getConfigurationType() method called.");
		return ConfigurationTypesFactory.createCommonLocalUsers();
	}


	/**
	 * Method used to get path of user repository file
	 * @param runtimeComponent instance of {@link NirvanaRealmServer}
	 */
	@Override
	public File getUsersRepoFile(RuntimeComponentEx runtimeComponent) throws NirvanaSPMException {
		_logger.debug("UsersConfigurationImpl.getUsersRepoFile() method called. " + runtimeComponent.getId());
		NirvanaRealmServer process = null;
		File usersRepoFile = null;

		try {
			// Any other component type leaves usersRepoFile null, so the call ends in the
			// NUMSPME0272 exception below.
			if (runtimeComponent instanceof NirvanaRealmServer) {
				process = (NirvanaRealmServer) runtimeComponent;
				StringBuilder binDir = new StringBuilder(process.getRealmDir()).append(File.separator).append("bin");
				String jaaskey = CommonUtil.readPropertyFromConfig(binDir.toString(), JAAS_KEY);
				String configFileName = CommonUtil.readPropertyFromConfig(binDir.toString(), CONFIG_FILE_NAME);
				if (jaaskey != null && configFileName != null) { // check at which location the users.txt is configured from configuration file
					// A relative JAAS config path such as jaas.conf, with realm dir /opt/realm,
					// becomes /opt/realm/bin/jaas.conf.
					File jaasConfigFile = createFile(configFileName, binDir.toString());

					String userRepoPath = getConfiguredUserRepoPath(jaaskey, jaasConfigFile);
					// When the JAAS config has no matching entry, module or option, the result
					// stays null and the method throws below.
					if (userRepoPath != null) {
						usersRepoFile = createFile(userRepoPath, binDir.toString());
						_logger.debug("UsersConfigurationImpl.getUsersRepoFile() returning path " + userRepoPath + " for " + runtimeComponent.getId());
					}
				} else {
	                String userRepoPath = CommonUtil.readPropertyFromConfig(binDir.toString(),"-DNirvana.auth.sagrepo.path");
	                // Without the repository path property the default ../users.txt is used, which
	                // for realm dir /opt/realm resolves to /opt/realm/bin/../users.txt.
	                usersRepoFile = (userRepoPath!=null) ? new File(userRepoPath) : new File("../users.txt");
	                if (!usersRepoFile.isAbsolute()) {
	                    usersRepoFile = new File(binDir.toString(), usersRepoFile.getPath());
	                }
	            }
			}
		} catch (Exception e) {
			// Wraps every failure, including errors reading the property or JAAS files, under the
			// same message key; this call always throws.
			throwNirvanaSPMException(e, new Object[] { runtimeComponent.getId() }, "NUMSPME0272");
		}
		// Null here means the component was not a realm server or the JAAS lookup found no path.
		if (usersRepoFile == null) {
			_logger.error("Unable to fetch the user repository file for " + runtimeComponent.getId());
			throw new NirvanaSPMException("NUMSPME0272", new Object[] { runtimeComponent.getId() }, this);
		}
		return usersRepoFile;
	}

	private String getConfiguredUserRepoPath(String jaasKey, File jaasConfigFile) throws Exception {
		
		
		String repoFilePath = null;
		LinkedHashSet<SAGLoginContextEntry> entries = JaasConfigUtil.getSAGLoginContextEntrys(jaasConfigFile);
		// No loop breaks early, so if several entries, modules or options match, the last one read
		// wins; null is returned when none match.
		for (SAGLoginContextEntry entry : entries) {
			if (jaasKey.equals(entry.getName())) { // jaas key is corresponding to  internal repository 
				List<SAGLoginModuleEntry> modules = entry.getModules(); // iterate through all nirvana modules and get the location of user repository
				for (SAGLoginModuleEntry mod : modules) {
					if (INTERNAL_REPO_CLASS_NAME.equals(mod.getName())) {
						LinkedHashMap<String, SAGLoginModuleOption> opt = mod.getOptionsMap();
						for (Map.Entry<String, SAGLoginModuleOption> e : opt.entrySet()) {
							if (INTERNAL_REPO_FILE_NAME.equals(e.getKey())) {
								repoFilePath = e.getValue().getValue();
							}
						}
					}
				}

			}
		}
		return repoFilePath;
	}
	
	private File createFile(String filePath, String parentDir){
		Path path = Paths.get(filePath);
		// Absolute paths are used as given; relative ones are joined to parentDir, e.g. users.txt
		// with /opt/realm/bin gives /opt/realm/bin/users.txt.
		if (path.isAbsolute()) {
			return new File(filePath);
		} else {
			return new File(parentDir, filePath);
		}
	}

	private void throwNirvanaSPMException(Exception e, Object[] param, String messageKey) throws NirvanaSPMException {
		_logger.error(messageKey, param, e);
		NirvanaSPMException exception = new NirvanaSPMException(messageKey, param, this);
		// Attaches the original exception as the cause so its stack trace travels with the thrown
		// one.
		exception.initCause(e);
		throw exception;
	}
}
