/*
 * Merges a source profile's JAAS login configuration into the destination profile's existing
 * jaas.config. migrateProfile finds the source file from config.ini properties (falling back to
 * the profile's configuration folder) and picks the destination file the same way. It then backs
 * up the destination and merges contexts by name; contexts holding SSX login modules are emptied
 * and commented. Next it applies add, remove, rename and transform rules from a classpath mapping
 * file, stores the result, and stores it again after executePostMigrationActions. The merged
 * context set and the splitString and failureReasonMessage fields are the state the helper methods
 * share.
 */
package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.Messages;
import com.zallador.platform.migration.mapping.Mapping;
import com.zallador.platform.migration.transform.CopyingPathTransformer;
import com.zallador.platform.migration.transform.PropertyTransformer;
import com.zallador.platform.migration.transform.TokenTransformer;
import com.zallador.platform.migration.util.CommonMigrationUtil;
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
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Migrator for the file <code>jaas.config</code> in local services profiles<br>
 * Merges JAAS configuration by copying SAGLoginContextEntry objects and sort of processes values during copy via
 * callback methods.
 */
@Mapping(name = "JAASConfigurationMigrator")
public class JAASConfigurationMigrator extends AbstractProfileMigrator {

	/**
	 * Login module class names with this prefix mark a context as SSX; mergeContexts empties such
	 * contexts instead of copying their modules.
	 */
	public static final String SSX_LOGIN_MODULES_PACKAGE = "com.zallador.security.jaas.login.ssx.";
	/**
	 * Suffix passed to the second backupFile call, made after the first store of the merged
	 * contexts.
	 */
	public static final String PLATFORM_MIGRATOR_BACKUP_SUFFIX = "platform.common.migrator.backup";

	/**
	 * Config property value for JAAS configuration path that always points to default location
	 */
	private static final String DEFAULT_CONFIG_INI_JAAS_VALUE = "@config.dir/jaas.config";
	/**
	 * Config property value for JAAS configuration path that always points to default location
	 */
	private static final String DEFAULT_CONFIG_INI_JAAS_CTP_VALUE = "@url:osgi.configuration.area/jaas.config";

	/** The ID of this migrator */
	public static final String MIGRATOR_ID = "JAAS Configuration for Platform Migrator";

	/** The jaas.config file location under the local services */
	public static final String JAAS_CONFIGURATION_PROFILE_PATH = "/configuration/jaas.config";

	/**
	 * Separator that splits a mapping key into login module name and option name; it goes to
	 * String.split, so it acts as a regular expression. handleMappingFile overwrites it from
	 * settings.splitString, and the new value stays for later calls on this instance.
	 */
	private String splitString = ",";
	/**
	 * Mappings from the optional "test_" resource; they stay null until
	 * loadAdditionalMappingProperties finds that resource.
	 */
	private Properties additionalMappingProperties;

	/**
	 * Holds the last reason written by any helper, including warnings on paths that still succeed;
	 * it is never cleared, and getFailureReasonMessage returns it as is.
	 */
	private String failureReasonMessage;

	/**
	 * Returns false at the first failing step; each step needs the one before it, so the
	 * destination is backed up before anything is merged or written.
	 */
	@Override
	public boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) throws MigrationException {
		// The source config.ini must exist, because the JAAS location is looked up from its
		// properties.
		File srcConfigIniFile = new File(srcProfileDir, "/configuration/config.ini");
		if (!checkExistsAndIsFile(srcConfigIniFile)) {
			return false;
		}
		// propertyName records which of the three config.ini keys supplied the value; the
		// destination lookup further down depends on it.
		String propertyName = null;
		String srcJaasConfig = null;

		/*
		 * First check out 'java.security.auth.login.config' property. If it should point to default location - it is
		 * NOT used! This is because the location of file is already taken into account during reading of file (later).
		 */
		propertyName = "java.security.auth.login.config";
		// Lookup order: java.security.auth.login.config, then
		// @url.java.security.auth.login.config, then
		// com.zallador.platform.startup.jaas.login.config, each tried only while no value has been
		// found.
		try (InputStream configIniStream = new FileInputStream(srcConfigIniFile)) {
			// Get property "java.security.auth.login.config"
			Properties configIniProperties = new Properties();
			configIniProperties.load(configIniStream);

			// Property key = 'java.security.auth.login.config', property value = [path to jaas config file / custom
			// token]
			srcJaasConfig = configIniProperties.getProperty(propertyName);
			if (srcJaasConfig != null) {
				srcJaasConfig = srcJaasConfig.trim();
				// Only the first key is compared with the osgi.configuration.area default; a match
				// is dropped so the search goes on to the startup key and may end at the profile
				// default path.
				if (srcJaasConfig.equals(DEFAULT_CONFIG_INI_JAAS_CTP_VALUE)) {
					// points to the default location, which is taken into account when reading the file later
					propertyName = null;
					srcJaasConfig = null;
				}
			} else { // srcJaasConfig == null
				// java.security.auth.login.config not found, try with '@url.java.security.auth.login.config'
				propertyName = "@url.java.security.auth.login.config";
				srcJaasConfig = configIniProperties.getProperty(propertyName);
				if (srcJaasConfig != null) {
					srcJaasConfig = srcJaasConfig.trim();
				}
			}

			/*
			 * There may be another property that could hint to JAAS configuration location =
			 * com.zallador.platform.startup.jaas.login.config
			 */
			if (srcJaasConfig == null) {
				propertyName = "com.zallador.platform.startup.jaas.login.config";
				srcJaasConfig = configIniProperties.getProperty(propertyName);
			}

			// here the srcJaasConfig is either the default value @config.dir/jaas.config
			// or a value that is transformed:
			// - path to the file, copied under the new profile
			// - token, resolved
			if (srcJaasConfig != null) {
				LogUtil.info("config.ini property {0}: {1}", propertyName, srcJaasConfig);
				// The @config.dir value names the profile's own file, which the fallback at the
				// end of this block already builds, so nothing is transformed.
				if (srcJaasConfig.equals(DEFAULT_CONFIG_INI_JAAS_VALUE)) {
					srcJaasConfig = null;
				} else {
					String newKeyValue = null;

					// A value starting with "@" is a token resolved for the source installation;
					// any other value is a path that CopyingPathTransformer handles against the
					// source and destination config.ini and installation directories.
					if (srcJaasConfig.startsWith("@")) {
						TokenTransformer transformer = new TokenTransformer();
						newKeyValue = transformer.resolveSrcToken(propertyName, srcJaasConfig, srcConfigIniFile,
								new File(destProfileDir, "/configuration/config.ini"), getInstallationData().getSrcDir(), getInstallationData().getDestDir());
					} else {
						CopyingPathTransformer transformer = new CopyingPathTransformer();
						newKeyValue = transformer.transform(propertyName, srcJaasConfig, srcConfigIniFile, new File(destProfileDir, "/configuration/config.ini"), getInstallationData().getSrcDir(), getInstallationData().getDestDir());
					}

					// A null or unchanged result counts as failure: a warning is logged and the
					// source falls back to the default profile path.
					if (newKeyValue != null && !newKeyValue.equals(srcJaasConfig)) {
						srcJaasConfig = newKeyValue;
					} else {
						LogUtil.warning("OGIMIGW0104");
						srcJaasConfig = null;
					}

				}
			}
		} catch (FileNotFoundException fne) {
			// Both read errors stop the migration before any destination file is touched.
			LogUtil.error("OGIMIGE0066", srcConfigIniFile.getPath());
			return false;
		} catch (IOException ioe) {
			LogUtil.error("OGIMIGE0067", srcConfigIniFile.getPath());
			return false;
		}

		// If is null at this point, then:
		// no JAAS configuration property found or
		// the property points to the default location or
		// its value could not be transformed
		if (null == srcJaasConfig || DEFAULT_CONFIG_INI_JAAS_VALUE.equals(srcJaasConfig)) {
			// points to default location
			srcJaasConfig = srcProfileDir.getPath() + JAAS_CONFIGURATION_PROFILE_PATH;
		}
		// The chosen path is logged, for example "<srcProfile>/configuration/jaas.config" when no
		// property was usable.
		LogUtil.info("Using {0}", srcJaasConfig);

		// The source file must exist as a regular file, or nothing can be merged.
		File jaasConfigurationSourceFile = new File(srcJaasConfig);
		if (!checkExistsAndIsFile(jaasConfigurationSourceFile)) {
			return false;
		}
		// Destination location is determined only from 'java.security.auth.login.config' property!!
		File jaasConfigurationDestinationFile = null;
		// The destination file comes from the destination config.ini only when the source used one
		// of the two login.config keys; the startup key always leads to the default destination
		// path.
		if (propertyName.equals("java.security.auth.login.config") || propertyName.equals("@url.java.security.auth.login.config")) {
			// A null result means the destination config.ini is missing or unreadable, which
			// leaves the default path in use.
			Properties destConfigIniProperties = getDestinationConfigIniProperties(destProfileDir);
			if (destConfigIniProperties != null) {
				// Property key = 'java.security.auth.login.config', property value = [path to jaas config file / custom token]
				String fileNameWithToken = (String) destConfigIniProperties.get("java.security.auth.login.config");

				TokenTransformer transformer = new TokenTransformer();
				// The destination's login.config value is resolved to a file name; a null result
				// also falls back to the default path.
				String fileName = transformer.resolveToken("java.security.auth.login.config",
						fileNameWithToken, srcConfigIniFile, new File(destProfileDir, "/configuration/config.ini"),
						getInstallationData().getSrcDir(), getInstallationData().getDestDir());
				if (fileName != null) {
					jaasConfigurationDestinationFile = new File(fileName);
				}
			}
		}
		if (jaasConfigurationDestinationFile == null) {
			jaasConfigurationDestinationFile = new File(destProfileDir, JAAS_CONFIGURATION_PROFILE_PATH);
		}

		// The destination jaas.config must already exist; it is never created here, so a missing
		// file ends the migration.
		if (!checkExistsAndIsFile(jaasConfigurationDestinationFile)) {
			// Currently not handling the case when destination does not exist - migrator fails
			return false;
		}

		/* backup file */
		LogUtil.debug("Backing up destination file...");
		try {
			// The backup is taken before the merge and both stores, so a failed backup stops
			// everything and the destination stays unchanged.
			backupFile(jaasConfigurationDestinationFile);
		} catch (IOException ioe) {
			LogUtil.error("OGIMIGE0023", jaasConfigurationDestinationFile);
			failureReasonMessage = "Error backing up destination JAAS configuration. Proceeding is not safe.";
			return false;
		} catch (MigrationException me) {
			LogUtil.error("OGIMIGE0083", jaasConfigurationDestinationFile);
			return false;
		}

		/* merge contexts */
		LinkedHashSet<SAGLoginContextEntry> destContexts = mergeContexts(jaasConfigurationSourceFile, jaasConfigurationDestinationFile);
		// Null means one of the two files could not be parsed; the error is already logged.
		if (destContexts == null) {
			return false;
		}

		/* handle mapping file */
		String mappingFileName = CommonMigrationUtil.getMappingFileName(this);
		LogUtil.debug("Setting mapping file name: {0}", mappingFileName);
		// The URL is only used for logging; the stream is what handleMappingFile reads, and both
		// come from PropertyFileMigrator's class loader.
		URL mappingFileURL = PropertyFileMigrator.class.getClassLoader().getResource(mappingFileName);
		InputStream mappingFileStream = PropertyFileMigrator.class.getClassLoader().getResourceAsStream(mappingFileName);

		// Without a mapping resource the merged contexts are stored with no rule applied.
		if (mappingFileStream != null) {
			handleMappingFile(jaasConfigurationSourceFile, jaasConfigurationDestinationFile, getInstallationData().getSrcDir(), getInstallationData().getDestDir(), destContexts,
					mappingFileURL, mappingFileStream);
		} else {
			LogUtil.debug("Mapping file not found. Continuing to storing already existing properties.");
		}

		/* store contexts */
		try {
			// First write of the merged and mapped contexts; the suffixed backup after it keeps a
			// copy of this state.
			JaasConfigUtil.storeSAGLoginContextEntries(destContexts, jaasConfigurationDestinationFile.getPath());
		} catch (Exception e) {
			LogUtil.error("OGIMIGE0026", jaasConfigurationDestinationFile);
			return false;
		}
		try {
			// This second backup uses the suffix constant and a Path, and runs after the first
			// store.
			backupFile(jaasConfigurationDestinationFile.toPath(), PLATFORM_MIGRATOR_BACKUP_SUFFIX);
		} catch (IOException ioe) {
			LogUtil.error(ioe, "OGIMIGE0129", jaasConfigurationDestinationFile);
			return false;
		}

		/* execute post migration actions */
		LinkedHashSet<SAGLoginContextEntry> postMigrationDestContexts;
		try {
			// By default the same set comes back unchanged; a subclass can override the hook, and
			// its result is what the second store writes.
			postMigrationDestContexts = executePostMigrationActions(destContexts);
		} catch (Exception e) {
			LogUtil.error(e, "OGIMIGE0115");
			return false;
		}

		/* store contexts on jassconfigurationDestinationFile */
		try {
			JaasConfigUtil.storeSAGLoginContextEntries(postMigrationDestContexts, jaasConfigurationDestinationFile.getPath());
		} catch (Exception e) {
			LogUtil.error("OGIMIGE0026", jaasConfigurationDestinationFile);
			return false;
		}

		return true;
	}

	/**
	 * Returns null when the file is missing or unreadable; the caller then keeps the default
	 * destination path.
	 */
	private Properties getDestinationConfigIniProperties(File destProfileDir) {
		// Get property "java.security.auth.login.config" - destination location
		File destConfigIniFile = new File(destProfileDir, "/configuration/config.ini");
		if (!checkExistsAndIsFile(destConfigIniFile)) {
			return null;
		}

		try (InputStream configIniStream = new FileInputStream(destConfigIniFile)) {
			Properties configIniProperties = new Properties();
			configIniProperties.load(configIniStream);
			return configIniProperties;
		} catch (FileNotFoundException fne) {
			// The message text is looked up once and used both as the stored failure reason and as
			// the log pattern.
			failureReasonMessage = Messages.getString("OGIMIGE0066");
			LogUtil.error(failureReasonMessage, destConfigIniFile.getPath());
			return null;
		} catch (IOException ioe) {
			failureReasonMessage = Messages.getString("OGIMIGE0067");
			LogUtil.error(failureReasonMessage, destConfigIniFile.getPath());
			return null;
		}
	}

	/**
	 * Applies each mapping entry to destContexts in place; nothing is returned and errors only
	 * produce warnings.
	 */
	private void handleMappingFile(
			File jaasConfigurationSourceFile,
			File jaasConfigurationDestinationFile,
			String sourceInstallDir,
			String destinationInstallDir,
			LinkedHashSet<SAGLoginContextEntry> destContexts,
			URL mappingFileURL,
			InputStream mappingFileStream) {
		LogUtil.info("Mapping file found: {0}", mappingFileURL);

		// Reading properties
		Properties mappingProperties = new Properties();

		// The try-with-resources closes the caller's stream; if loading fails, the method goes on
		// with whatever was loaded plus any additional properties.
		try (InputStream stream = mappingFileStream) {
			mappingProperties.load(stream);
		} catch (IOException e) {
			failureReasonMessage = Messages.getString("OGIMIGW0016");
			LogUtil.warning(failureReasonMessage);
		}

		if (null != additionalMappingProperties) {
			LogUtil.debug("Additional mapping properties: {0}", additionalMappingProperties);
			// putAll lets a test mapping override a mapping file entry with the same key.
			mappingProperties.putAll(additionalMappingProperties);
		}

		LogUtil.debug("Mapping properties: {0}", mappingProperties.toString());

		// The local copy shadows the field; it is read before any key is split, so the new
		// separator applies to every rule in this pass.
		String splitString = mappingProperties.getProperty("settings.splitString");
		if (splitString != null) {
			LogUtil.debug("Mapping setting splitString: {0}", splitString);
			this.splitString = splitString;
		}

		// Keys are visited in Properties enumeration order, not file order, so rules that touch
		// the same option should not rely on sequence.
		Enumeration<?> propertiesEnumerator = mappingProperties.propertyNames();
		while (propertiesEnumerator.hasMoreElements()) {
			String currentPropertyKey = (String) propertiesEnumerator.nextElement();
			String currentPropertyValue = mappingProperties.getProperty(currentPropertyKey);
			handleMappings(jaasConfigurationSourceFile, jaasConfigurationDestinationFile, sourceInstallDir, destinationInstallDir,
					destContexts, currentPropertyKey, currentPropertyValue);
		}
	}

	/**
	 * Dispatches by key prefix, tested in this order; the character after the prefix is dropped.
	 * Example: "add.com.x.LM,debug=true" leaves "com.x.LM,debug" with value "true".
	 */
	private void handleMappings(File jaasConfigurationSourceFile, File jaasConfigurationDestinationFile, String sourceInstallDir,
			String destinationInstallDir, LinkedHashSet<SAGLoginContextEntry> destContexts, String currentPropertyKey,
			String currentPropertyValue) {
		if (currentPropertyKey.startsWith("add")) {
			// add to destination
			String currentKey = currentPropertyKey.substring("add".length() + 1);
			LogUtil.debug("Adding property {0} with value {1}", currentKey, currentPropertyValue);
			addLoginModuleProperty(destContexts, currentKey, currentPropertyValue);
		} else if (currentPropertyKey.startsWith("remove")) {
			// removes from destination
			String currentKey = currentPropertyKey.substring("remove".length() + 1);
			LogUtil.debug("Removing property {0}", currentKey);
			removeLoginModuleProperty(destContexts, currentKey);
		} else if (currentPropertyKey.startsWith("rename")) {
			// renames from destination
			String currentKey = currentPropertyKey.substring("rename".length() + 1);
			LogUtil.debug("Renaming property {0} to {1}", currentKey, currentPropertyValue);
			renameLoginModuleProperty(destContexts, currentKey, currentPropertyValue);
		} else if (currentPropertyKey.startsWith("transform")) {
			// transforms from destination
			handleTransform(jaasConfigurationSourceFile, jaasConfigurationDestinationFile, sourceInstallDir, destinationInstallDir, destContexts,
					currentPropertyKey, currentPropertyValue);
		} else if (currentPropertyKey.startsWith("settings")) {
			// settings.* keys have already been read in handleMappingFile, so they are skipped
			// here.
			LogUtil.debug("This property key is skipped, because it is a settings property {0}", currentPropertyKey);
		} else {
			LogUtil.debug("This property key is invalid mapping key {0}", currentPropertyKey);
		}
	}

	/**
	 * The mapping value names a class that must have a no-argument constructor and implement
	 * PropertyTransformer. Example: "transform.*,keyStore=com.x.PathTransformer" applies that
	 * class to every keyStore option.
	 */
	private void handleTransform(File jaasConfigurationSourceFile, File jaasConfigurationDestinationFile, String sourceInstallDir, String destinationInstallDir,
			LinkedHashSet<SAGLoginContextEntry> destContexts, String currentPropertyKey, String currentPropertyValue) {
		String currentKey = currentPropertyKey.substring("transform".length() + 1);

		Class<?> transformerClass = null;
		try {
			transformerClass = Class.forName(currentPropertyValue);
		} catch (ClassNotFoundException e) {
			LogUtil.debug("JAAS:Transformer class not found: " + currentPropertyValue);
			failureReasonMessage = Messages.getString("OGIMIGW0017") + currentPropertyValue;
			LogUtil.warning(failureReasonMessage);
		}

		Object transformer = null;
		if (transformerClass != null) {
			try {
				// Class.newInstance calls the no-argument constructor; on failure transformer
				// stays null.
				transformer = transformerClass.newInstance();
			} catch (InstantiationException e) {
				LogUtil.debug("Transformer class could not be instantiated: {0}", transformerClass);
				LogUtil.warning("OGIMIGW0011", currentKey);
			} catch (IllegalAccessException e) {
				LogUtil.debug("Transformer class could not be accessed: {0}", transformerClass);
				LogUtil.warning("OGIMIGW0011", currentKey);
			}

			// A null transformer fails this instanceof test as well, so a failed instantiation
			// also logs the warning in the else branch.
			if (transformer instanceof PropertyTransformer) {
				setLoginModuleProperty(
						destContexts,
						currentKey,
						(PropertyTransformer) transformer,
						jaasConfigurationSourceFile,
						jaasConfigurationDestinationFile,
						sourceInstallDir,
						destinationInstallDir);
			} else {
				LogUtil.debug("This class in not a valid transformer class: {0}", transformerClass);
				LogUtil.warning("OGIMIGW0011", currentKey);
			}
		}
	}

	/**
	 * Returns the destination set with source contexts merged in by name, or null if either file
	 * cannot be parsed. Example: source {A, B with an SSX module}, destination {A, B} gives
	 * destination A replaced by source A, and destination B kept with the marker comment.
	 */
	private LinkedHashSet<SAGLoginContextEntry> mergeContexts(
			File jaasConfigurationSourceFile,
			File jaasConfigurationDestinationFile) {
		/* Always copy all contexts or merge SSX contexts */

		LinkedHashSet<SAGLoginContextEntry> sourceContexts = null;
		try {
			sourceContexts = JaasConfigUtil.getSAGLoginContextEntrys(jaasConfigurationSourceFile);
		} catch (Exception e) {
			LogUtil.error("OGIMIGE0024", jaasConfigurationSourceFile);
			return null;
		}

		LinkedHashSet<SAGLoginContextEntry> destContexts = null;
		try {
			destContexts = JaasConfigUtil.getSAGLoginContextEntrys(jaasConfigurationDestinationFile);
		} catch (Exception e) {
			LogUtil.error("OGIMIGE0025", jaasConfigurationDestinationFile);
			return null;
		}

		// Source contexts are changed in place (modules removed, comments set) before they may be
		// added to the destination set.
		for (SAGLoginContextEntry srcContext : sourceContexts) {
			boolean bSrcLoginContextContainsSSXLoginModule = false;
			boolean bSrcLoginContextExists = false;

			// Detect any SSX login module
			for (SAGLoginModuleEntry srcModule : srcContext.getModules()) {
				// One SSX module is enough to mark the whole context, so the scan stops at the
				// first match.
				if (srcModule.getName().startsWith(SSX_LOGIN_MODULES_PACKAGE)) {
					bSrcLoginContextContainsSSXLoginModule = true;
					LogUtil.warning("OGIMIGW0132", jaasConfigurationSourceFile, srcContext.getName(), srcModule.getName());
					break;
				}
			}

			// a login context that contains an SSX login module is emptied and marked with a comment
			if (bSrcLoginContextContainsSSXLoginModule) {
				// remove all login modules
				while (srcContext.getModules().size() > 0) {
					// Removing index 0 until the list is empty clears every module.
					srcContext.removeModule(0);
				}

				String comment = srcContext.getPrefixComment();
				// The marker message goes first, and any earlier prefix comment is kept after a
				// CRLF.
				srcContext.setPrefixComment(Messages.getString("OGIMIGI0133"));
				if (comment != null && !comment.isEmpty()) {
					srcContext.setPrefixComment(srcContext.getPrefixComment() + "\r\n" + comment);
				}
			}

			// destContexts is left right after the modification
			for (SAGLoginContextEntry destContext : destContexts) {
				// if the src and dest login contexts are matching
				if (destContext.getName().equals(srcContext.getName())) {
					// Context names are compared exactly; once a match is handled, the break ends
					// the loop, so removing from destContexts during iteration happens at most
					// once.
					bSrcLoginContextExists = true;

					// if the source login context contains no SSX login module
					if (!bSrcLoginContextContainsSSXLoginModule) {
						// the destination context is replaced by the source context
						destContexts.remove(destContext);
					} else {
						// add the identifying comment about the install migration to the front of any login context
						// entry that has an SSX login module in the source config file. This should cover the scenario
						// when there already exists such a login entry.
						String comment = destContext.getPrefixComment();
						// The matching destination context keeps its own modules and only gets the
						// marker comment prepended.
						destContext.setPrefixComment(
								Messages.getString("OGIMIGI0133"));
						if (comment != null && !comment.isEmpty()) {
							destContext.setPrefixComment(destContext.getPrefixComment() + "\r\n" + comment);
						}
					}

					break;
				}
			}

			// An SSX context that already exists in the destination is not added; an SSX context
			// missing from the destination is added as an empty commented entry.
			if (bSrcLoginContextContainsSSXLoginModule && bSrcLoginContextExists) {
				continue;
			}
			// Plain source contexts are always added here, whether they replaced a destination
			// context of the same name or are new.
			destContexts.add(srcContext);
		}

		return destContexts;
	}

	/**
	 * Logs an error and records a failure reason for a missing path or a non-file path; callers
	 * only check the boolean.
	 */
	private boolean checkExistsAndIsFile(File file) {
		if (!file.exists()) {
			LogUtil.error("OGIMIGE0019", file);
			failureReasonMessage = "JAAS configuration does not exist. " + file.getPath();
			return false;
		}
		if (!file.isFile()) {
			LogUtil.error("OGIMIGE0020", file);
			failureReasonMessage = "JAAS configuration is not a file. " + file.getPath();
			return false;
		}
		return true;
	}

	/**
	 * Replaces option values with the transformer's result for matching modules; a null or
	 * unchanged result leaves the option alone. An existing option comment is kept, otherwise a
	 * comment naming the old and new value is added.
	 */
	private void setLoginModuleProperty(
			Set<SAGLoginContextEntry> destContexts,
			String currentKey,
			PropertyTransformer transformer,
			File jaasConfigurationSourceFile,
			File jaasConfigurationDestinationFile,
			String sourceInstallDir,
			String destinationInstallDir) {
		// Keys that do not split into exactly two parts are ignored without a log message.
		String[] keyParts = currentKey.split(splitString);
		boolean found = false;

		if (keyParts.length == 2) {
			// A "*" module name matches every login module in every context.
			boolean applyToAll = keyParts[0].equals("*");

			for (SAGLoginContextEntry context : destContexts) {
				for (SAGLoginModuleEntry loginModule : context.getModules()) {
					if (applyToAll || (loginModule.getName().equals(keyParts[0]))) {
						Map<String, SAGLoginModuleOption> options = loginModule.getOptionsMap();

						if (options.containsKey(keyParts[1])) {
							SAGLoginModuleOption option = options.get(keyParts[1]);
							String value = option.getValue();
							String comment = option.getComment();

							String newValue = transformer.transform(keyParts[1], value, jaasConfigurationSourceFile,
									jaasConfigurationDestinationFile, sourceInstallDir, destinationInstallDir);
							if (newValue != null && !newValue.equals(value)) {
								options.remove(keyParts[1]);
								if (comment == null || comment.isEmpty()) {
									comment = "Transformed by JAAS Configuration migrator from " + value + " to " + newValue;
								}

								LogUtil.info("Transforming Context: {0}, LM {1}, property {2} from value {3} to value {4}",
										context.getName(), loginModule.getName(), keyParts[1], value, newValue);
								options.put(keyParts[1], new SAGLoginModuleOption(keyParts[1], newValue, comment));
								found = true;
							}
						}
					}
				}
			}
			if (!found) {
				LogUtil.debug("Property {0} not found in any context", keyParts[1]);
			}
		}
	}

	/**
	 * Adds the option only to matching modules that do not have it yet; existing values are never
	 * overwritten. Example: "*,debug" with value "false" adds debug=false wherever debug is
	 * absent.
	 */
	private void addLoginModuleProperty(Set<SAGLoginContextEntry> destContexts, String currentKey, String currentPropertyValue) {
		String[] keyParts = currentKey.split(splitString);
		boolean found = false;

		if (keyParts.length == 2) {
			boolean applyToAll = keyParts[0].equals("*");

			for (SAGLoginContextEntry context : destContexts) {
				for (SAGLoginModuleEntry loginModule : context.getModules()) {
					if (applyToAll || (loginModule.getName().equals(keyParts[0]))) {
						LinkedHashMap<String, SAGLoginModuleOption> options = loginModule.getOptionsMap();

						if (!options.containsKey(keyParts[1])) {
							options.put(keyParts[1], new SAGLoginModuleOption(keyParts[1], currentPropertyValue, "Added by JAAS Configuration migrator"));
							loginModule.setOptions(options);
							LogUtil.debug("Property {0} is not found in {1} context {2} login module and is added with value {3}", keyParts[1], context,
									loginModule.getName(), currentPropertyValue);

							found = true;
						}
					}
				}
			}
			if (!found) {
				LogUtil.debug("Property {0} not missing in any context", keyParts[1]);
			}
		}
	}

	/**
	 * Deletes the named option from every matching module that has it.
	 */
	private void removeLoginModuleProperty(Set<SAGLoginContextEntry> destContexts, String currentKey) {
		String[] keyParts = currentKey.split(splitString);
		boolean found = false;

		if (keyParts.length == 2) {
			boolean applyToAll = keyParts[0].equals("*");

			for (SAGLoginContextEntry context : destContexts) {
				for (SAGLoginModuleEntry loginModule : context.getModules()) {
					if (applyToAll || (loginModule.getName().equals(keyParts[0]))) {
						LinkedHashMap<String, SAGLoginModuleOption> options = loginModule.getOptionsMap();

						if (options.containsKey(keyParts[1])) {
							options.remove(keyParts[1]);
							loginModule.setOptions(options);
							LogUtil.debug("Property {0} is found in {1} context {2} login module and is removed", keyParts[1], context, loginModule.getName());
							found = true;
						}
					}
				}
			}
			if (!found) {
				LogUtil.debug("Property {0} not found in any context", keyParts[1]);
			}
		}
	}

	/**
	 * Moves the option's value and comment to renamedKey; as Map.put replaces entries, an option
	 * that already uses renamedKey is replaced. An empty comment becomes a note with the old and
	 * new names.
	 */
	private void renameLoginModuleProperty(Set<SAGLoginContextEntry> destContexts, String currentKey, String renamedKey) {
		String[] keyParts = currentKey.split(splitString);
		boolean found = false;

		if (keyParts.length == 2) {
			boolean applyToAll = keyParts[0].equals("*");

			for (SAGLoginContextEntry context : destContexts) {
				for (SAGLoginModuleEntry loginModule : context.getModules()) {
					if (applyToAll || (loginModule.getName().equals(keyParts[0]))) {
						LinkedHashMap<String, SAGLoginModuleOption> options = loginModule.getOptionsMap();

						if (options.containsKey(keyParts[1])) {
							SAGLoginModuleOption option = options.get(keyParts[1]);
							String value = option.getValue();
							String comment = option.getComment();

							// The old key is removed before the put, so the renamed option goes to
							// the end of the LinkedHashMap order.
							options.remove(keyParts[1]);

							if (comment == null || comment.isEmpty()) {
								comment = "Renamed by JAAS Configuration migrator from " + keyParts[1] + " to " + renamedKey;
							}
							options.put(renamedKey, new SAGLoginModuleOption(renamedKey, value, comment));
							loginModule.setOptions(options);
							LogUtil.debug("Property {0} is found in {1} context {2} login module and is renamed to {3}", keyParts[1], context,
									loginModule.getName(), renamedKey);
							found = true;
						}
					}
				}
			}
			if (!found) {
				LogUtil.debug("Property {0} not found in any context", keyParts[1]);
			}
		}
	}

	@Override
	public String getFailureReasonMessage() {
		return failureReasonMessage;
	}

	/**
	 * This implementation allows additional mappings to be loaded from "test_" + mappingFile.
	 */
	@Override
	public void loadAdditionalMappingProperties() throws Exception {
		// The test mapping resource name is the normal mapping name with "test_" in front; if the
		// resource is absent, the field stays as it was.
		String testMappingFile = "test_" + CommonMigrationUtil.getMappingFileName(this);
		URL testMappingFileURL = PropertyFileMigrator.class.getClassLoader().getResource(testMappingFile);
		try (InputStream testMappingFileStream = PropertyFileMigrator.class.getClassLoader().getResourceAsStream(testMappingFile)) {
			if (testMappingFileStream != null) {
				LogUtil.debug("Test mapping file found: {0}", testMappingFileURL);
				additionalMappingProperties = new Properties();
				additionalMappingProperties.load(testMappingFileStream);
			}
		}
	}

	@Override
	protected String getMigratorId() {
		return MIGRATOR_ID;
	}

	/**
	 * @param loginContextEntries
	 * 					Login context entries that were merged from the destination and the source config files.
	 * @return the login context entries after the processing
	 * @throws Exception
	 * 					exception that was encountered during processing
	 */
	protected LinkedHashSet<SAGLoginContextEntry> executePostMigrationActions(LinkedHashSet<SAGLoginContextEntry> loginContextEntries) throws Exception {
		// Default behaviour is a no-op that returns the same set object; overriding versions
		// receive the set after the first store and backup.
		return loginContextEntries;
	}
}
