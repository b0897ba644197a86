/*
 * Merges properties files whose names match a pattern from a source directory into the same-named
 * files of a destination directory. migratePropertiesFile lists the matching source files and
 * backs up every matching destination file, recording each name in
 * destinationPropertiesFilesForRemoval. It then merges each source file into its destination file
 * and removes that name from the set. Names still left in the set afterwards are deleted. merge
 * loads both files, runs the preTransform hook, the mapping-file driven transform of the source,
 * the postTransform hook and mergeProperties, and then saves the destination configuration.
 * Failures store their text in errorMessage, which getFailureReasonMessage returns.
 */
package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.Messages;
import com.zallador.platform.migration.transform.PropertyTransformer;
import com.zallador.platform.migration.transform.RenameTransformer;
import com.zallador.platform.migration.util.CommonMigrationUtil;
import com.zallador.platform.migration.util.ConfigurationFileMatcher;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.PropertiesConfigurationLayout;

public class PropertyFileMigrator extends AbstractProfileMigrator {
	private String sourceDirectory;
	private String destinationDirectory;
	private File sourceFileDirectory;
	private File destinationFileDirectory;
	private Pattern configurationPropertiesFilePattern;
	private String sourceVersion;
	/**
	 * Name of the mapping file that transform reads on each merge. It is taken from the parent
	 * migrator at construction and can be replaced through setMappingFileName.
	 */
	private String mappingFileName;
	/**
	 * Directory searched first for the mapping file. While it is null, transform only looks for
	 * the mapping file as a class-path resource.
	 */
	private File mappingFilesDir;
	/**
	 * Last failure text set by the migration steps. It is exposed through getFailureReasonMessage
	 * and getErrorMessage and is not reset between runs.
	 */
	private String errorMessage;
	/**
	 * Supplies a fresh PropertiesConfiguration for each load in merge. It can be swapped through
	 * setConfigurationFactory.
	 */
	private PropertiesConfigurationFactory configurationFactory;
	
	/**
	 * Holds the destination file names that were backed up. Names of files that were migrated are
	 * taken out again, and whatever remains is deleted at the end of migratePropertiesFile.
	 */
	private Set<String> destinationPropertiesFilesForRemoval = new HashSet<>();

	/**
	 * parentMigrator is used only to derive the mapping file name. The default factory is
	 * installed here, so merge works without calling setConfigurationFactory.
	 */
	public PropertyFileMigrator(String sourceDirectory, String destinationDirectory, File sourceFileDirectory,
				File destinationFileDirectory, Pattern patternForConfigurationPropertiesFiles, String sourceVersion, AbstractMigrator parentMigrator) {
		this.sourceDirectory = sourceDirectory;
		this.destinationDirectory = destinationDirectory;
		this.sourceFileDirectory = sourceFileDirectory;
		this.destinationFileDirectory = destinationFileDirectory;
		this.configurationPropertiesFilePattern = patternForConfigurationPropertiesFiles;
		this.sourceVersion = sourceVersion;
		this.mappingFileName = CommonMigrationUtil.getMappingFileName(parentMigrator);
		LogUtil.debug("Setting mapping file name: " + mappingFileName);
		configurationFactory = new PropertiesConfigurationFactoryImpl();
	}

	/**
	 * Migrates configuration properties file.
	 */
	public boolean migratePropertiesFile() {
		LogUtil.debug(String.format("ENTER: migratePropertiesFile()"));
		LogUtil.info("Source dir for migrated file:" + sourceFileDirectory);
		LogUtil.debug(String.format("Looking for files with pattern %1s in directory %2s.", configurationPropertiesFilePattern, sourceFileDirectory));
		boolean mergeResult = false;

		// File.list returns null when the path is not a readable directory. The next line counts
		// that case as zero files, so it ends in the OGIMIGE0002 error below.
		String[] foundSourceFile = sourceFileDirectory.list(new ConfigurationFileMatcher(configurationPropertiesFilePattern));
		int foundSourceFileLenght = foundSourceFile != null ? foundSourceFile.length : 0;
		LogUtil.debug("Found files count: " + foundSourceFileLenght);
		LogUtil.debug(String.format("with pattern %1s in directory %2s.",
				configurationPropertiesFilePattern.toString(),
				sourceFileDirectory.getAbsolutePath()));
		
		if (foundSourceFileLenght <= 0) {
			errorMessage = Messages.getString("OGIMIGE0002");							
			LogUtil.error(errorMessage, sourceFileDirectory.getAbsolutePath() + configurationPropertiesFilePattern.toString());
			return false;
		}
		LogUtil.debug("Destination dir for migrated file:" + destinationFileDirectory);
		if (Files.exists(destinationFileDirectory.toPath())) {
			LogUtil.debug(String.format("Destination folder exist. Start migration. Destination folder: %s",destinationFileDirectory.getAbsolutePath()));

			// The existence of this backup file in the destination directory ends the run with
			// success. Nothing is backed up, merged or deleted in that case.
			File customWrapperBackup = new File(destinationFileDirectory.getAbsolutePath() + "/custom_wrapper.conf.original");

			if (customWrapperBackup.exists()) {
				LogUtil.info(String.format("There is %s, Custom Wrapper Conf Migrator had already been executed. Skip next migration.", customWrapperBackup));
				return true;
			}

			// This must run before any merge, because merge overwrites destination files. It also
			// fills the removal set that the delete loop below relies on.
			boolean isBackupWasSuccessful = backupAllDestinationFilesBasedOnPattern(configurationPropertiesFilePattern);

			if(!isBackupWasSuccessful){
				LogUtil.debug("Backup was not successful. Stop migration");
				return false;
			}
			// The loop does not stop on a failed merge. mergeResult is overwritten on each pass,
			// so the value returned reflects only the last file merged.
			for (int sourceFilesCounter = 0; sourceFilesCounter < foundSourceFileLenght; sourceFilesCounter++)
			{
				boolean destinationFileForDeletion = true;
				File sourceFile = new File( sourceFileDirectory + Constants.FILE_SEPARATOR
						+ foundSourceFile[sourceFilesCounter]);
				LogUtil.debug(String.format("Start iteration over the %1d source file -> %2s",
						sourceFilesCounter, sourceFile));
				LogUtil.info("Migrating source file: " + sourceFile.getAbsolutePath());

				String sourceFileName = sourceFile.getName();
				
				// The destination file takes the source file's name. For example, source
				// a.properties maps to destinationDirectory/a.properties.
				File destinationFile = new File(destinationFileDirectory
						+ Constants.FILE_SEPARATOR + sourceFileName); //same file name and extension
				String destinationFileName = destinationFile.getName();

				if (destinationFileName.equals(sourceFileName)) {
					LogUtil.info("To file: " + destinationFile.getAbsolutePath());
					mergeResult = merge(sourceFile, destinationFile, false);
				} else {
					LogUtil.info("To file: " + destinationFile.getParent() + "/" + sourceFile.getName());
					LogUtil.debug("Start merging and copying destination and source file");
					mergeResult = merge(sourceFile, destinationFile, true);
				}
				//this file has just been migrated. So we won't delete.
				destinationPropertiesFilesForRemoval.remove(sourceFileName);
			}
			// Example: the destination holds a.properties and b.properties, and the source holds
			// only a.properties. After migration, b.properties, which is already backed up, is
			// deleted. A failed delete is only logged and does not change the result.
			for (String fileName : destinationPropertiesFilesForRemoval) {
				File destinationFile = new File(destinationFileDirectory + Constants.FILE_SEPARATOR + fileName);
				try {
					Files.delete(destinationFile.toPath());
				} catch (IOException e) {
					LogUtil.warning("OGIMIGW0005", destinationFile);
				}
			}
		} else {
			LogUtil.debug(String.format("Destination folder not exist. Stop migration. Destination folder: %s",destinationFileDirectory.getAbsolutePath()));
			errorMessage = Messages.getMessage("OGIMIGE0003", destinationFileDirectory);
			mergeResult = false;
		}

		return mergeResult;
	}

	/**
	 * Backs up each destination file matching the pattern and records its name for possible
	 * removal. It returns false on the first IOException or MigrationException, and files handled
	 * before that stay recorded. A null listing counts as nothing to back up and returns true.
	 */
	private boolean backupAllDestinationFilesBasedOnPattern(Pattern pattern) {
		String[] filesInDestinationFolder = destinationFileDirectory.list(new ConfigurationFileMatcher(pattern));
		File destinationPropertiesFile;
		if (filesInDestinationFolder != null) {
			for (String fileName : filesInDestinationFolder) {
				try {
					 destinationPropertiesFile = new File(destinationFileDirectory + Constants.FILE_SEPARATOR + fileName);
					backupFile(destinationPropertiesFile);
					destinationPropertiesFilesForRemoval.add(fileName);
				} catch (IOException ioe) {
					LogUtil.debug(String.format("Caught IOException during backing up file. Reason: %s, Filename: %s",
							ioe.getMessage(), fileName));
					LogUtil.error("OGIMIGE0004", fileName);
					return false;
				} catch (MigrationException me) {
					LogUtil.debug(String.format("Caught MigrationException during backing up file. Reason: %s, Filename: %s",
							me.getMessage(), fileName));
					LogUtil.error("OGIMIGE0083", fileName);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Merges source and destination properties files.
	 */
	private boolean merge(File srcFile, File destFile, boolean differentNames) {
		LogUtil.debug(String.format("ENTER: merge() with arguments sourceFile -> %1s %n destinationFile ->  %2s %n and differentNames -> %3b", srcFile, destFile, differentNames));
		PropertiesConfiguration srcConfig;
		PropertiesConfiguration destConfig;
		
		LogUtil.debug("Backing up destination file...");
		// The destination is loaded first. If it does not exist, an empty configuration is saved
		// to create the file, so the load below has something to read.
		destConfig = configurationFactory.createPropertiesConfiguration();
		if (!destFile.exists()) {
			try {
				destConfig.save(destFile);
			} catch (ConfigurationException e) {
				errorMessage = Messages.getMessage("OGIMIGE0156");
				LogUtil.error(errorMessage, destConfig);
				return false;
			}
		}
		// Delimiter parsing must be disabled before load. Otherwise Commons Configuration would
		// split values containing commas into lists, and the saved file would differ from the
		// original values.
		destConfig.setDelimiterParsingDisabled(Boolean.TRUE);
		try {
			destConfig.load(destFile);
		} catch (ConfigurationException e) {
			errorMessage = Messages.getString("OGIMIGE0013");
			LogUtil.error(errorMessage, srcFile);
			return false;
		}
		
		srcConfig = configurationFactory.createPropertiesConfiguration();
		srcConfig.setDelimiterParsingDisabled(Boolean.TRUE);
		try {
			srcConfig.load(srcFile);
			LogUtil.debug("Loaded source properties: " + printProperties(srcConfig));
		} catch (ConfigurationException e) {
			errorMessage = Messages.getString("OGIMIGE0013");
			LogUtil.error(errorMessage, srcFile);
			return false;
		}
		
		// preTransform and postTransform are hooks for subclasses, and returning false from either
		// aborts the merge before anything is saved. transform itself cannot fail the merge.
		if (!preTransform(srcConfig, srcFile, destConfig, destFile))
		{
			return false;
		}
		transform(srcConfig, srcFile, destFile);
		if (!postTransform(srcConfig, srcFile, destConfig, destFile))
		{
			return false;
		}		
		// mergeProperties sees the source after mapping-file transforms, so renamed, added or
		// removed keys are already in place.
		boolean mergePropertiesResult = mergeProperties(sourceDirectory, destinationDirectory, srcConfig, destConfig);
		if (!mergePropertiesResult) {
			LogUtil.error("OGIMIGE0113", srcFile.getAbsolutePath(), destFile.getAbsolutePath());
			return false;
		}
		File resultFile = null;
		// When differentNames is true, the merged result is written to a new file with the source
		// name beside destFile, and destFile is left untouched.
		if (differentNames) {
			LogUtil.debug("We have different names, so we create a new file in the target installation.");
			resultFile = new File(destFile.getParent() + Constants.FILE_SEPARATOR + srcFile.getName());
		} else {
			LogUtil.debug("We have equal names, so we are writing in the destination file.");
			resultFile = destFile;
		}
		try {
			// Saving destConfig keeps the destination file's layout and comments, with the merged
			// values.
			destConfig.save(resultFile);
			LogUtil.debug("Properties stored in " + resultFile.getAbsolutePath());
			LogUtil.info("Result properties migrated and stored: " + printProperties(destConfig));
		} catch (ConfigurationException e) {
			errorMessage = Messages.getString("OGIMIGE0018");
			LogUtil.error(errorMessage);
			return false;
		}
		LogUtil.debug(String.format("EXIT: merge() success"));
		return true;
	}

	/**
	 * This method goes through all the keys in the resulting configuration files
	 * and tries to find and update value for the same keys in the source configuration file.
	 * Keys present only in the source configuration are added to the resulting one.
	 * Subclasses may override it with own merge logic.
	 */
	protected boolean mergeProperties(String sourceDirectory,
			String targetDirectory, PropertiesConfiguration sourceConfig,
			PropertiesConfiguration targetConfig) {
		// First pass: the value of each target key is replaced from the source. Matching is exact
		// first, and then with or without the "@secure." prefix. For example, target
		// "@secure.db.pw" with only "db.pw" in the source makes the target drop "@secure.db.pw"
		// and take "db.pw" with the source value. Target "db.pw" with only "@secure.db.pw" in the
		// source makes the target drop "db.pw" and take "@secure.db.pw".
		Iterator<?> propertiesIterator = targetConfig.getKeys();
		String keyWithoutSecToken = null;
		while (propertiesIterator.hasNext()) {
			String key = (String) propertiesIterator.next();
			// For a key without the prefix, keyWithoutSecToken equals the key itself, so the
			// second containsKey check below tests the same key that already returned null.
			keyWithoutSecToken = key.replace("@secure.", "");
			String oldValue = targetConfig.getString(key);
			String newValue = sourceConfig.getString(key);
			if (newValue != null) {
				//there is already a key with such name in the source property file
				targetConfig.setProperty(key, newValue);
			} else {
				//Looking after a key with such name at secure & none secure keys in source property file
				if (sourceConfig.containsKey("@secure." + keyWithoutSecToken)) {
					targetConfig.clearProperty(keyWithoutSecToken);
					targetConfig.setProperty("@secure." + keyWithoutSecToken, sourceConfig.getString("@secure." + keyWithoutSecToken));
				}
				if (sourceConfig.containsKey(keyWithoutSecToken)) {
					newValue = sourceConfig.getString(keyWithoutSecToken);
					targetConfig.clearProperty(key);
					targetConfig.setProperty(keyWithoutSecToken, newValue);
				}
			}
			// In the secure-prefix branch, newValue stays null, so the log shows a null new value
			// even when a property was written.
			LogUtil.debug("property change key: " + key + " old value:"
					+ CommonMigrationUtil.hidePassword(key, oldValue) + " new value:"
					+ CommonMigrationUtil.hidePassword(key, newValue));
		}
		// Second pass: source keys with no value in the target are added. Keys already present
		// keep the value set in the first pass. This method always returns true.
		Iterator<?> sourcePropertiesIterator = sourceConfig.getKeys();
		while (sourcePropertiesIterator.hasNext()) {
			String key = (String) sourcePropertiesIterator.next();
			String oldValue = targetConfig.getString(key);
			String newValue = sourceConfig.getString(key);
			if (oldValue == null) {
				// there is a key in the source property file that is missing in
				// the target property file
				targetConfig.setProperty(key, newValue);
				LogUtil.debug("property add key: " + key + " value:" + CommonMigrationUtil.hidePassword(key, newValue));
			}
		}
		return true;
	}

	protected boolean preTransform(PropertiesConfiguration srcConfig, File srcFile, PropertiesConfiguration destConfig, File destFile)
	{
		return true;
	}

	/**
	 * Key mapping based transformation of the source properties.
	 */
	private void transform(PropertiesConfiguration srcConfig, File srcFile, File destFile) {
		handleSpecial(srcConfig, srcFile, destFile);
		PropertiesConfigurationLayout srcConfigLayout = srcConfig.getLayout();
		LogUtil.debug(String.format("ENTER: handleMappingsFile() with arguments sourceFile -> %1s %n destinationFile ->  %2s %n resultPropertiesConfig -> %3s %n resultPropertiesLayout -> %4s", srcFile, destFile, srcConfig, srcConfigLayout));
		URL mappingFileURL = null;
		InputStream mappingFileStream = null;
		try
		{
			// The mapping file in mappingFilesDir takes precedence over the class-path copy. The
			// class-path copy is used only when no URL could be built. If the URL is built but the
			// file cannot be opened, the stream stays null and no mapping is applied.
			if (null != mappingFilesDir) {
				File mappingFile = new File(mappingFilesDir, mappingFileName);
				if (mappingFile.isFile()) {
					try {
						mappingFileURL = mappingFile.toURI().toURL();
						mappingFileStream = new BufferedInputStream(new FileInputStream(mappingFile));
					} catch (MalformedURLException e) {
						LogUtil.debug(String.format("Error in retrieving URL for file %s.Reason: %s",  mappingFile.getAbsolutePath(), e.getMessage()));
					} catch (FileNotFoundException e) {
						LogUtil.debug(String.format("Could not open file '%s'.Reason: %s", mappingFile.getAbsolutePath(), e.getMessage()));
					}
				} else {
					LogUtil.debug(String.format("Mapping file %s does not exist.", mappingFile.getAbsolutePath()));
				}
			}
			if (null == mappingFileURL) {
				mappingFileURL = PropertyFileMigrator.class.getClassLoader().getResource(mappingFileName);
				mappingFileStream = PropertyFileMigrator.class.getClassLoader().getResourceAsStream(mappingFileName);
				LogUtil.debug(String.format("Using mapping file %s that is available in migrator resources.", mappingFileName));
			}
			if (mappingFileStream != null) {
				LogUtil.debug("Mapping file found: " + mappingFileURL);
				Properties mappingProperties = null;
				try {
					mappingProperties = new Properties();
					mappingProperties.load(mappingFileStream);
					LogUtil.debug("Mapping properties: " + mappingProperties.toString());
					// Properties.propertyNames gives no defined order. Mapping entries are
					// therefore applied in an arbitrary order, which matters when one entry acts
					// on a key that another renames.
					Enumeration<?> propertiesEnumerator = mappingProperties.propertyNames();
					while (propertiesEnumerator.hasMoreElements()) {
						String mappingKey = (String) propertiesEnumerator.nextElement();
						String mappingVal = mappingProperties.getProperty(mappingKey);
						transformEntry(srcConfig, srcFile, destFile, mappingKey, mappingVal);
					}
				} catch (IOException e) {
					errorMessage = Messages.getString("OGIMIGW0016");
					LogUtil.warning(errorMessage);
				}
			} else {
				LogUtil.debug("Mapping file not found. Continuing to storing already existing properties. :(" + mappingFileURL + ")");
			}
			LogUtil.debug(String.format("ENTER: handleMappingsFile() with success"));
		}
		finally
		{
			// The stream is closed whether or not loading succeeded. A close failure is only
			// logged.
			if (null != mappingFileStream) {
				try {
					mappingFileStream.close();
				} catch (IOException e) {
					LogUtil.debug(String.format("Failed to close input stream for file %s. Reason: %s", mappingFileURL, e.getMessage()));
				}
			}
		}
	}
	
	/**
	 * Dispatches on the prefix of the mapping key. The handlers strip the prefix plus one
	 * separator character, so "remove.foo.bar" acts on "foo.bar". Keys with an unknown prefix are
	 * only logged.
	 */
	private void transformEntry(PropertiesConfiguration config, File srcFile, File destFile, String mappingKey, String mappingVal) {
		if (mappingKey.startsWith("add")) {
			handleAdd(config, mappingKey, mappingVal);
		} else if (mappingKey.startsWith("remove")) {
			handleRemove(config, mappingKey);
		} else if (mappingKey.startsWith("rename")) {
			handleRename(config, srcFile, destFile, mappingKey, mappingVal);
		} else if (mappingKey.startsWith("transform")) {
			handleTransform(config, srcFile, destFile, mappingKey, mappingVal);
		} else {
			LogUtil.debug("This property key is invalid mapping key: ", mappingKey);
		}
	}

	/**
	 * Drops properties whose key starts with "wrapper.app.parameter" and whose value matches the
	 * pattern. For example, "sagis10_5abc" is removed, but "sagis10_5" is kept because ".+" needs
	 * at least one more character.
	 */
	private static void handleSpecial(PropertiesConfiguration config, File srcFile, File destFile)
	{
		// remove wrapper.app.parameter properties whose value looks like sagisnnn_nn...
		final Pattern pattern = Pattern.compile("^sagis\\d+_\\d+.+");
		config.getKeys().forEachRemaining(key1 -> {
			String key = key1;
			if (key.startsWith("wrapper.app.parameter")) {
				Object property = config.getProperty(key);
				String strProp = (String) property;
				if (pattern.matcher(strProp).matches()) {
					LogUtil.info(String.format("Property %s = %s wont be migrated from %s to %s", key, strProp, srcFile, destFile.getAbsolutePath()));
					config.clearProperty(key);
				}
			}
		});
	}
	

	/**
	 * A remove entry is a no-op when the key is absent. The mapping value is ignored.
	 */
	private static void handleRemove(Configuration config, String mappingKey) {
		String key = mappingKey.substring("remove".length() + 1);
		if (!config.containsKey(key)) {
			return;
		}
		LogUtil.info("Removing property "+ key);
		config.clearProperty(key);
	}

	/**
	 * An add entry only fills in missing keys, so a value already in the source always wins over
	 * the mapping value.
	 */
	private static void handleAdd(Configuration config, String mappingKey, String mappingVal) {
		String key = mappingKey.substring("add".length() + 1);
		if (config.containsKey(key)) {
			return;
		}
		LogUtil.info("Adding property " + key + " with value " + mappingVal);
		config.addProperty(key, mappingVal);
	}

	/**
	 * The new key name comes from RenameTransformer applied to the mapping value. The value, the
	 * blank lines before the key and the comment are copied to the new key before the old key is
	 * cleared. If renamedKey already exists, addProperty appends to it rather than replacing it.
	 */
	private void handleRename(PropertiesConfiguration config, File srcFile, File destFile, String mappingKey,
			String mappingVal) {
		String key = mappingKey.substring("rename".length() + 1);
		if (!config.containsKey(key)) {
			return;
		}
		PropertyTransformer renameTransformer = new RenameTransformer();
		String renamedKey = renameTransformer.transform(key, mappingVal, srcFile, destFile, sourceDirectory, destinationDirectory);
		LogUtil.info("Renaming property "+ key + " to " + renamedKey);
		PropertiesConfigurationLayout configLayout = config.getLayout();
		int blankLines = configLayout.getBlancLinesBefore(key);
		String comment = configLayout.getComment(key);
		config.addProperty(renamedKey, config.getProperty(key));
		configLayout.setBlancLinesBefore(renamedKey, blankLines);
		configLayout.setComment(renamedKey, comment);
		config.clearProperty(key);
	}

	/**
	 * The mapping value must name a class with an accessible no-argument constructor that
	 * implements PropertyTransformer. Lookup, instantiation or type failures only log a warning
	 * and leave the property unchanged.
	 */
	private void handleTransform(PropertiesConfiguration config, File srcFile, File destFile, String mappingKey,
			String mappingVal) {
		String key = mappingKey.substring("transform".length() + 1);
		if (!config.containsKey(key)) {
			LogUtil.debug(String.format("\"No property with key : %s found in source config. Skipping transformation specified in the mapping file", key));
			return;
		}
		Class<?> transformerClass;
		try {
			transformerClass = Class.forName(mappingVal);
		} catch (ClassNotFoundException e) {
			LogUtil.debug("Transformer class not found: ", mappingVal);
			errorMessage = Messages.getString("OGIMIGW0017") + mappingVal;
			LogUtil.warning(errorMessage);
			return;
		}
		Object transformer;
		try {
			transformer = transformerClass.newInstance();
		} catch (InstantiationException e) {
			LogUtil.debug("Transformer class could not be instantiated: ", transformerClass);
			LogUtil.warning("OGIMIGW0011", key);
			return;
		} catch (IllegalAccessException e) {
			LogUtil.debug("Transformer class could not be accessed: ", transformerClass);
			LogUtil.warning("OGIMIGW0011", key);
			return;
		}
		if (!(transformer instanceof PropertyTransformer)) {
			LogUtil.debug("This class in not a valid transformer class: ", transformerClass);
			LogUtil.warning("OGIMIGW0011", key);
			return;
		}
		String newVal = ((PropertyTransformer)transformer).transform(key, config.getString(key), srcFile, destFile, sourceDirectory, destinationDirectory);
		// A null result from the transformer leaves the existing value in place. oldValue is read
		// only for the log message and stays null if it cannot be read.
		if (newVal != null) {
			String oldValue = null;
			try {
				oldValue = config.getProperty(key).toString();
			} catch (Exception e) {
				//left empty on purpose
			}
			LogUtil.info("Transformation added property with key {0} and value {1}. Old value is {2}.", key, newVal, oldValue);
			config.setProperty(key, newVal);
		}
	}

	/**
	 * Default hook that accepts every file. Subclasses can adjust destConfig here, or return false
	 * to abort the merge before saving.
	 */
	protected boolean postTransform(PropertiesConfiguration srcConfig, File srcFile, PropertiesConfiguration destConfig, File destFile)
	{
		// hook for all properties files for post transforming properties from the destConfig
		return true;
	}
	
	/**
	 * Builds a one-entry-per-line listing for debug and info logs. Each value passes through
	 * hidePassword with its key.
	 */
	private static String printProperties(Configuration resultPropertiesConfig) {
		StringBuilder propertiesString = new StringBuilder();
		Iterator<?> propertiesIterator = resultPropertiesConfig.getKeys();
		while (propertiesIterator.hasNext()) {
			String key = (String) propertiesIterator.next();
			String value = resultPropertiesConfig.getString(key);
			//hide passwords
			propertiesString.append('\n').append(key).append(" = ")
					.append(CommonMigrationUtil.hidePassword(key, value)).append("; ");
		}
		return propertiesString.toString();
	}

	@Override
	protected String getMigratorId() {
		return "Property file migrator";
	}
	
	@Override
	public String getFailureReasonMessage() {
		return errorMessage;
	}

	@Override
	protected boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) {
		return false;
	}

	/**
	 * Default factory that creates an empty PropertiesConfiguration for each call.
	 */
	private class PropertiesConfigurationFactoryImpl implements PropertiesConfigurationFactory {
		@Override
		public PropertiesConfiguration createPropertiesConfiguration() {
			return new PropertiesConfiguration();
		}
	}

	public File getMappingFilesDir() {
		return mappingFilesDir;
	}

	public void setMappingFilesDir(File mappingFilesDir) {
		this.mappingFilesDir = mappingFilesDir;
	}

	public PropertiesConfigurationFactory getConfigurationFactory() {
		return configurationFactory;
	}

	public void setConfigurationFactory(PropertiesConfigurationFactory configurationFactory) {
		this.configurationFactory = configurationFactory;
	}

	public String getMappingFileName() {
		return mappingFileName;
	}


	/**
	 * The new name takes effect on the next transform, since the name is read again for each
	 * merged file.
	 */
	public void setMappingFileName(String mappingFileName) {
		this.mappingFileName = mappingFileName;
		LogUtil.debug("Setting mapping file name: " + this.mappingFileName);
	}

	public String getSourceVersion() {
		return sourceVersion;
	}

	public void setErrorMessage(String message) {
		this.errorMessage = message;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
