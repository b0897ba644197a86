/*
 * Merges group, permission, role and user mappings from the source platform's roles storage files
 * into the destination platform's files. For each side, it reads config.ini to find jaas.config,
 * parses the JAAS login contexts, and maps each context name to the canonical path of a
 * storage_location option. migrateProfile pairs the destination and source files by context name.
 * It merges the source entries into the destination reader, backs up the destination file, then
 * writes it. A destination file is written at most once, and a failure to read or write either
 * file stops the migration with false.
 */
package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.Messages;
import com.zallador.platform.migration.transform.PathTransformer;
import com.zallador.platform.migration.transform.TokenTransformer;
import com.zallador.platform.migration.util.CommonMigrationUtil;
import com.zallador.security.authz.store.DefaultImpl.StorageReader;
import com.zallador.security.jaas.principals.SagGeneralSecurityException;
import com.zallador.security.sin.jaas.util.JaasConfigUtil;
import com.zallador.security.sin.jaas.util.SAGLoginContextEntry;
import com.zallador.security.sin.jaas.util.SAGLoginModuleEntry;
import com.zallador.security.sin.jaas.util.SAGLoginModuleOption;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * JAASRolesMigrator class can be used to get SAG role, permission and identity information from source platform 
 * to target platform. The migrator reads the configurations from jaas.config of the source and destination
 *  platform and merges the SAG role, permission and identity information.
 */
public class JAASRolesMigrator extends AbstractProfileMigrator {
	public static final String MIGRATOR_ID = "JAAS Roles for Platform Migrator"; //$NON-NLS-1$
	/**
	 * Appended to the chosen profile directory's path when config.ini yields no usable jaas.config
	 * location, or yields DEFAULT_CONFIG_INI_JAAS_VALUE.
	 */
	public static final String JAAS_CONFIGURATION_PROFILE_PATH = "/configuration/jaas.config"; //$NON-NLS-1$
	public static final String CONFIG_INI_LOCATION = "/configuration/config.ini"; //$NON-NLS-1$
	/**
	 * Login module option whose value is the path of the roles storage file.
	 */
	private static final String STORAGE_LOCATION_PROPERTY = "storage_location"; //$NON-NLS-1$
	
	private static final String DEFAULT_CONFIG_INI_JAAS_VALUE = "@config.dir/jaas.config"; //$NON-NLS-1$
	
	private static final String DEFAULT_CONFIG_INI_JAAS_CTP_VALUE = "@url:osgi.configuration.area/jaas.config"; //$NON-NLS-1$

	@SuppressWarnings("boxing")
	@Override
	protected boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) throws MigrationException {
		// Scan source platform jaas config for role file locations
		Map<String, String> srcJaasContextToRolesLocationMap 
			= associateJaasContextNameWithRolesPathLocation(srcProfileDir, destProfileDir, true);
		// Null means a config.ini or the jaas.config could not be found or parsed; the destination
		// is left unchanged.
		if (null == srcJaasContextToRolesLocationMap) {
			LogUtil.info("OGIMIGE0116", srcProfileDir); //$NON-NLS-1$
			return false; // Jaas config not found
		}

		// Scan destination platform jaas config for role file locations
		Map<String, String> destJaasContextToRolesLocationMap
			= associateJaasContextNameWithRolesPathLocation(srcProfileDir, destProfileDir, false);
		if (null == destJaasContextToRolesLocationMap) {
			LogUtil.info("OGIMIGE0117", destProfileDir); //$NON-NLS-1$
			return false; // Jaas config not found
		}

		// Holds canonical destination paths already written, so contexts that share one roles file
		// merge into it only once.
		Set<String> migratedRoleLocations = new HashSet<>();
		Set<String> destJaasContextNames = destJaasContextToRolesLocationMap.keySet();
		for (String destJaasContextName : destJaasContextNames) {
			String destRolesLocation = destJaasContextToRolesLocationMap.get(destJaasContextName);
			if (destRolesLocation == null || migratedRoleLocations.contains(destRolesLocation)) {
				// skip
				continue;
			}

			StorageReader destRolesStorageReader = null;
			try {
				// The destination reader is opened before the source location is looked up, so an
				// unreadable destination file aborts even a context the source lacks.
				destRolesStorageReader = new StorageReader(destRolesLocation);
			}
			catch (SagGeneralSecurityException e) {
				LogUtil.error(e, "OGIMIGE0119", destRolesLocation); 	//$NON-NLS-1$
				return false;
			}

			// Pairing is by context name only; contexts that exist only in the source are never
			// migrated.
			String srcRolesLocation = srcJaasContextToRolesLocationMap.get(destJaasContextName);
			if (srcRolesLocation == null) {
				// skip
				continue;
			}

			StorageReader srcRolesStorageReader = null;
			try {
				srcRolesStorageReader = new StorageReader(srcRolesLocation);
			}
			catch (SagGeneralSecurityException e) {
				LogUtil.error(e, "OGIMIGE0118", srcRolesLocation); 	//$NON-NLS-1$
				return false;
			}

			LogUtil.info("OGIMIGI0120", srcRolesLocation, destRolesLocation); //$NON-NLS-1$
			// The merge changes only the in-memory destination reader; the file changes at
			// writeStorageData.
			mergeSourceDestRolesStorageReaders(srcRolesStorageReader, destRolesStorageReader);

			// Backup current file.
			File destRolesTxtBackupFile = new File(destRolesLocation);
			try {
				// A failed backup skips the write and leaves the location unrecorded, so a later
				// context with the same file tries again.
				CommonMigrationUtil.backupFile(destRolesTxtBackupFile, null);
			}
			catch (Exception e) {
				LogUtil.error(e, "OGIMIGE0121", destRolesLocation); 	//$NON-NLS-1$
				continue;
			}

			try {
				destRolesStorageReader.writeStorageData();
			}
			catch (SagGeneralSecurityException e) {
				LogUtil.error(e, "OGIMIGE0122", srcRolesStorageReader, destRolesStorageReader); 	//$NON-NLS-1$
				return false;
			}
			// Recorded only after a successful write, which keeps a failed backup retryable.
			migratedRoleLocations.add(destRolesLocation);
		}

		// Also true when no destination context had a source partner.
		return true;

	}

	@SuppressWarnings("boxing")
	private void mergeSourceDestRolesStorageReaders(StorageReader srcRolesTxt, StorageReader destRolesTxt) {
		// Group mappings
		Map<String, Set<String>> srcGroupsMap = srcRolesTxt.getStorageContent_Groups();
		Map<String, Set<String>> destGroupsMap = destRolesTxt.getStorageContent_Groups();
		// All four categories are merged the same way, as per-key set unions.
		mergeSrcMapToDestMap(srcGroupsMap, destGroupsMap);
		// Permissions mappings
		Map<String, Set<String>> srcPermissionsMap = srcRolesTxt.getStorageContent_Permissions();
		Map<String, Set<String>> destPermissionsMap = destRolesTxt.getStorageContent_Permissions();
		mergeSrcMapToDestMap(srcPermissionsMap, destPermissionsMap);
		// Role mappings
		Map<String, Set<String>> srcRolesMap = srcRolesTxt.getStorageContent_Roles();
		Map<String, Set<String>> destRolesMap = destRolesTxt.getStorageContent_Roles();
		mergeSrcMapToDestMap(srcRolesMap, destRolesMap);
		// User mappings
		Map<String, Set<String>> srcUsersMap = srcRolesTxt.getStorageContent_Users();
		Map<String, Set<String>> destUsersMap = destRolesTxt.getStorageContent_Users();
		mergeSrcMapToDestMap(srcUsersMap, destUsersMap);
	}

	/**
	 * Adds source values into the destination map in place and never removes destination keys or
	 * values. Example: source {admin=[a,b]} and dest {admin=[b,c], ops=[d]} become {admin=[a,b,c],
	 * ops=[d]}.
	 */
	private void mergeSrcMapToDestMap(Map<String, Set<String>> srcMap, Map<String, Set<String>> destMap) {
		// Merge values!
		Set<String> srcKeys = srcMap.keySet();
		for (String srcKey : srcKeys) {
			Set<String> srcValues = srcMap.get(srcKey);
			Set<String> destValues = destMap.get(srcKey);
			if (destValues == null) {
				// A key missing from the destination gets a new set, which holds all of that key's
				// source values.
				destValues = new HashSet<>();
				destMap.put(srcKey, destValues);
			}
			destValues.addAll(srcValues);
		}
	}

	private Map<String, String> associateJaasContextNameWithRolesPathLocation(File srcProfileDir, File destProfileDir, boolean isSrc) {
		Map<String, String> jaasContextNameToRolesLocationMap = new HashMap<>();

		String srcInstallDir = getInstallationData().getSrcDir();
		String destInstallDir = getInstallationData().getDestDir();
		
		// Source
		File srcConfigIniFile = new File(srcProfileDir, CONFIG_INI_LOCATION);
		if (!checkExistsAndIsFile(srcConfigIniFile)) {
			LogUtil.error("OGIMIGE0123", srcConfigIniFile); //$NON-NLS-1$
			return null;
		}
		// Target
		File destConfigIniFile = new File(destProfileDir, CONFIG_INI_LOCATION);
		if (!checkExistsAndIsFile(destConfigIniFile)) {
			LogUtil.error("OGIMIGE0123", destConfigIniFile); //$NON-NLS-1$
			return null;
		}
		
		// Get jaas.config location from the config.ini
		String jaasConfig = getJaasConfigLocation(srcConfigIniFile, destConfigIniFile, srcProfileDir, destProfileDir, isSrc);
		
		// Null here comes from an I/O error reading config.ini; the unresolved case was already
		// replaced by the profile default.
		if (jaasConfig == null) {
			return null;
		}

		File jaasConfigurationFile = new File(jaasConfig);
		if (!checkExistsAndIsFile(jaasConfigurationFile)) {
			LogUtil.error("OGIMIGE0126", srcConfigIniFile); //$NON-NLS-1$
			return null;
		}

		// Associate roles.txt to jaas contexts
		LinkedHashSet<SAGLoginContextEntry> jaasContexts = null;
		try {
			// Any parse failure is logged and turned into null, the same result as a missing file.
			jaasContexts = JaasConfigUtil.getSAGLoginContextEntrys(jaasConfigurationFile);
		}
		catch (Exception e) {
			LogUtil.error("OGIMIGE0024", jaasConfigurationFile); //$NON-NLS-1$
			return null;
		}

		// Modules with no options, no storage_location or an unresolvable path are passed over, so
		// a later module of the same context can still supply the location.
		for (SAGLoginContextEntry jaasContextEntry : jaasContexts) {
			for (SAGLoginModuleEntry loginModule : jaasContextEntry.getModules()) {
				LinkedHashMap<String, SAGLoginModuleOption> loginModuleOptionsMap = loginModule.getOptionsMap();
				if (loginModuleOptionsMap != null) {
					SAGLoginModuleOption option = loginModuleOptionsMap.get(STORAGE_LOCATION_PROPERTY);
					if (option == null) {
						continue;
					}
					String canonicalRolesTxtLocation 
						= getRolesTxtLocationForLoginModule(option,srcConfigIniFile, destConfigIniFile, srcInstallDir, destInstallDir, isSrc);
					if (canonicalRolesTxtLocation == null) {
						continue;
					}
					jaasContextNameToRolesLocationMap.put(jaasContextEntry.getName(), canonicalRolesTxtLocation);
					break; // only the first resolved storage_location of a context is used
				}
			}
		}
		return jaasContextNameToRolesLocationMap;
	}

	private String getJaasConfigLocation(File srcConfigIniFile, File destConfigIniFile, File srcProfileDir, File destProfileDir, boolean isSrc) {
		String jaasConfig = null;
		// The property name is reassigned with each fallback because it is passed to the token
		// resolver and logged with the value.
		String propertyName = "java.security.auth.login.config"; //$NON-NLS-1$
		/*
		 * Extract the jaas.config path from config.ini.
		 * 
		 * 1. If java.security.auth.login.config is undefined, @url.java.security.auth.login.config is used.
		 * 2. If no value was found yet, "com.zallador.platform.startup.jaas.login.config" is used.
		 * 3. A warning is generated if the value cannot be resolved; the default profile location is used then.
		 */
		try (InputStream configIniStream = new FileInputStream(isSrc ? srcConfigIniFile : destConfigIniFile)) {
			Properties configIniProperties = new Properties();
			configIniProperties.load(configIniStream);
			jaasConfig = configIniProperties.getProperty(propertyName); //$NON-NLS-1$
			if (jaasConfig != null) {
				jaasConfig = jaasConfig.trim();
				if (jaasConfig.equals(DEFAULT_CONFIG_INI_JAAS_CTP_VALUE)) {
					propertyName = null;
					jaasConfig = null;
				}
			}
			else {
				// Search for @url.java.security.auth.login.config entry
				propertyName = "@url.java.security.auth.login.config"; //$NON-NLS-1$
				jaasConfig = configIniProperties.getProperty(propertyName); //$NON-NLS-1$
				if (jaasConfig != null) {
					jaasConfig = jaasConfig.trim();
				}
			}
			
			// Unlike the other two properties, this value is not trimmed.
			if (jaasConfig == null) {
				// Fall back to the jaas.config location from com.zallador.platform.startup.jaas.login.config
				propertyName = "com.zallador.platform.startup.jaas.login.config"; //$NON-NLS-1$
				jaasConfig = configIniProperties.getProperty("com.zallador.platform.startup.jaas.login.config"); //$NON-NLS-1$
			}
			if (jaasConfig != null) {
				LogUtil.info("OGIMIGI0124", propertyName, jaasConfig); //$NON-NLS-1$
				String newKeyValue = null;
				TokenTransformer transformer = new TokenTransformer();
				// Passes !isSrc as the last argument, so the source side resolves with false and
				// the destination with true.
				newKeyValue = transformer.resolveTokenInt(propertyName, jaasConfig, 
								srcConfigIniFile, destConfigIniFile, getInstallationData().getSrcDir(), getInstallationData().getDestDir(),
								!isSrc);
				// A null result, or one equal to the input, counts as unresolved: a warning is
				// logged and the default profile path is used below.
				if ((newKeyValue != null) && (!newKeyValue.equals(jaasConfig))) {
					jaasConfig = newKeyValue;
				}
				else {
					LogUtil.warning("OGIMIGW0104"); //$NON-NLS-1$
					jaasConfig = null;
				}
			}
		} catch (FileNotFoundException fne) {
			// Sets the inherited failureReasonMessage and returns null, which the caller treats as
			// a missing jaas.config.
			failureReasonMessage = Messages.getString("OGIMIGE0066"); //$NON-NLS-1$
			LogUtil.error(failureReasonMessage, srcConfigIniFile.getPath());
			return null;
		} catch (IOException ioe) {
			failureReasonMessage = Messages.getString("OGIMIGE0067"); //$NON-NLS-1$
			LogUtil.error(failureReasonMessage, srcConfigIniFile.getPath());
			return null;
		}
		
		// Example: with isSrc false and destProfileDir /p/dest, a null or default value gives
		// /p/dest/configuration/jaas.config.
		if (( null == jaasConfig ) || (DEFAULT_CONFIG_INI_JAAS_VALUE.equals(jaasConfig))) {
			jaasConfig = (isSrc ? srcProfileDir.getPath() : destProfileDir.getPath()) + JAAS_CONFIGURATION_PROFILE_PATH;
		}

		LogUtil.info("OGIMIGI0125", jaasConfig); //$NON-NLS-1$
		return jaasConfig;
	}

	private String getRolesTxtLocationForLoginModule(SAGLoginModuleOption loginModuleOption,File srcConfigIniFile, File destConfigIniFile,
			String srcInstallDir, String destInstallDir, boolean isSrc) {
		String rolesTxtLocation = loginModuleOption.getValue().trim();
		// An empty or whitespace-only storage_location makes the module contribute nothing.
		if (rolesTxtLocation == null || rolesTxtLocation.length() <= 0) {
			return null;
		}

		PathTransformer pathTransformer = new PathTransformer();
		// The path transformer is tried first; token resolution is the fallback when it sets no
		// original file.
		pathTransformer.transform(STORAGE_LOCATION_PROPERTY, rolesTxtLocation, 
									srcConfigIniFile, destConfigIniFile, srcInstallDir, destInstallDir, !isSrc);
		File rolesTxtFile = pathTransformer.getOriginalFile();
		if (rolesTxtFile == null) {
			TokenTransformer transformer = new TokenTransformer();
			String evaluatedRolesTxtLocation = transformer.resolveTokenInt(STORAGE_LOCATION_PROPERTY, 
											rolesTxtLocation, srcConfigIniFile, destConfigIniFile, srcInstallDir, destInstallDir, !isSrc);
			if (evaluatedRolesTxtLocation == null) {
				return null;
			}
			rolesTxtFile = new File(evaluatedRolesTxtLocation);
		}
		
		try {
			// The canonical form lets different spellings of one file compare equal, which the
			// duplicate check in migrateProfile depends on.
			return rolesTxtFile.getCanonicalPath();
		} catch (IOException e) {
			LogUtil.error(e, "OGIMIGE0159", rolesTxtFile.toString()); //$NON-NLS-1$
			return null;
		}
	}

	@Override
	protected String getMigratorId() {
		return MIGRATOR_ID;
	}

	/**
	 * Logs the problem and sets failureReasonMessage; an existing directory fails the second
	 * check.
	 */
	private boolean checkExistsAndIsFile(File file) {
		if (!file.exists()) {
			LogUtil.error("OGIMIGE0127", file); //$NON-NLS-1$
			failureReasonMessage = "Configuration does not exist. " + file.getPath(); //$NON-NLS-1$
			return false;
		}
		if (!file.isFile()) {
			LogUtil.error("OGIMIGE0128", file); //$NON-NLS-1$
			failureReasonMessage = "Configuration is not a file. " + file.getPath(); //$NON-NLS-1$
			return false;
		}
		return true;
	}
}
