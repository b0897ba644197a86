package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.Messages;
import com.zallador.platform.migration.util.ConfigurationFileMatcher;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * The JMX Configuration for Platform Migrator.<br>
 * <br>
 * This migrator will:
 * <ul>
 * <li>
 * migrate the java management extensions (JMX) port from the source profile file
 * configuration/config.ini, property
 * com.zallador.platform.startup.jmx.rmi.agent.port into the destination profile JMX connection properties file in
 * configuration/com.zallador.platform.config.propsloader, property port.
 * </ul>
 *
 */
public class JMXConfigurationMigrator822 extends AbstractProfileMigrator {

	/**
	 * Copied from the helper after each run. It is null when the helper returned true, because
	 * every path that sets its error message then returns false.
	 */
	private String failureReasonMessage;
	public static final String MIGRATOR_ID = "JMX Configuration for Platform Migrator";

	public JMXConfigurationMigrator822() {
		super();
	}

	@Override
	protected String getMigratorId() {
		return MIGRATOR_ID;
	}

	@Override
	public String getFailureReasonMessage() {
		return this.failureReasonMessage;
	}

	/**
	 * Helper that moves one property from a properties-format file in the source profile into a
	 * single properties file in the destination profile. Its work is done by
	 * migrateSinglePropetyFromCongigIniToPropertyFile. Its own migrateProfile always returns
	 * false.
	 */
	private class ConfigIniToPropertyFileMigrator extends AbstractProfileMigrator {
		private File sourceFileDirectory;
		private File destinationFileDirectory;
		private String sourceFileName;
		private String propertyToMigrate;
		private String migratedPropertyName;
		private Pattern configurationPropertiesFilePattern;
		private String configurationPropertiesFile;
		private String errorMessage;

		public ConfigIniToPropertyFileMigrator(File sourceFileDirectory, File destinationFileDirectory,
				String sourceFileName, String propertyToMigrate, String migratedPropertyName,
				Pattern configurationPropertiesFilePattern, String configurationPropertiesFile) {
			this.sourceFileDirectory = sourceFileDirectory;
			this.destinationFileDirectory = destinationFileDirectory;
			this.sourceFileName = sourceFileName;
			this.propertyToMigrate = propertyToMigrate;
			this.migratedPropertyName = migratedPropertyName;
			this.configurationPropertiesFilePattern = configurationPropertiesFilePattern;
			this.configurationPropertiesFile = configurationPropertiesFile;
		}

		/**
		 * Gets the property to migrate from the config.ini to the destination
		 * property file.
		 * @return true if the migration succeeded or nothing had to be migrated, false on error
		 */
		public boolean migrateSinglePropetyFromCongigIniToPropertyFile() {
			// Returns true in three cases: the source value is "-1", the source value is absent or
			// equal to the destination value, or the rewritten file was written. The original
			// destination file is deleted only after its replacement was written.
			LogUtil.debug(String.format("ENTER: migrateSinglePropetyFromCongigIniToPropertyFile()")); //$NON-NLS-1$
			File configIniFile = new File(this.sourceFileDirectory, this.sourceFileName);
			LogUtil.debug(String.format("config.ini file %s ", configIniFile.getAbsolutePath())); //$NON-NLS-1$
			String portValue = null;
			Properties configIniProperties = new Properties();
			// Read the value for the given property and store it in the
			// portValue variable
			try (InputStream configIniStream = new FileInputStream(configIniFile)) {
				configIniProperties.load(configIniStream);
				portValue = configIniProperties.getProperty(this.propertyToMigrate);
				LogUtil.debug(String.format("Extracted port value %s", portValue)); //$NON-NLS-1$
				// Exact string match only. This returns before the destination is even looked up,
				// so a missing destination file is not an error in this case.
				if (portValue != null && portValue.equals("-1")) { //$NON-NLS-1$
					// Port value -1: warn and leave the destination file untouched
					LogUtil.warning("OGIMIGW0027", configIniFile); //$NON-NLS-1$

					return true;
				}

			} catch (FileNotFoundException fne) {
				LogUtil.debug(String.format("Caught FileNotFound exception for file %1s with reason: %2s ", //$NON-NLS-1$
						configIniFile.getAbsolutePath(), fne.getMessage()));
				this.errorMessage = Messages.getString("OGIMIGE0002"); //$NON-NLS-1$
				LogUtil.error(this.errorMessage, configIniFile);
				return false;
			} catch (IOException ioe) {
				LogUtil.debug(String.format("Caught IOException exception for file %1s with reason: %2s ", //$NON-NLS-1$
						configIniFile.getAbsolutePath(), ioe.getMessage()));
				this.errorMessage = Messages.getString("OGIMIGE0006"); //$NON-NLS-1$
				LogUtil.error(this.errorMessage, configIniFile);
				return false;
			}

			// Destination file management
			// Get destination file
			File destinationFile = findDestinationFile();
			if (destinationFile != null && destinationFile.exists()) {
				// If it exists, make a backup
				LogUtil.info("Backing up destination file."); //$NON-NLS-1$
				// Backup the destination file
				boolean destinationFileForDeletion = false;
				try {
					// The backup is taken before the destination is read, so it exists even when
					// the value turns out equal and nothing is written. A backup failure ends the
					// method with false.
					backupFile(destinationFile);
				} catch (IOException e1) {
					LogUtil.warning("OGIMIGE0004", destinationFile + " " + e1.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
					return false;

				} catch (MigrationException me) {
					LogUtil.debug(String.format("Caught MigrationException for file %1s with reason: %2s ", //$NON-NLS-1$
							destinationFile.getAbsolutePath(), me.getMessage()));
					LogUtil.error("OGIMIGE0083", destinationFile); //$NON-NLS-1$
					return false;
				}
				// Create a new installation file, with portValue content
				try (InputStream destinationPropertiesStream = new FileInputStream(destinationFile)) {
					// Load old properties
					Properties destinationProperties = new Properties();
					destinationProperties.load(destinationPropertiesStream);
					String destinationPort = destinationProperties.getProperty(this.migratedPropertyName);
					// If the migrated property has the same value, we do
					// nothing
					if (portValue == null || portValue.equals(destinationPort)) {
						LogUtil.info("Property " + this.migratedPropertyName //$NON-NLS-1$
								+ " has the same value as " + this.propertyToMigrate //$NON-NLS-1$
								+ " which is " + portValue //$NON-NLS-1$
								+ " so we did not migrate anything."); //$NON-NLS-1$
					} else {
						// set new value as the property original value
						// we changed
						destinationProperties.setProperty(this.migratedPropertyName, portValue);
						// The port inside the file name is changed as well, and every occurrence
						// is replaced. For example, with ports 9999 to 8075, each "9999" in the
						// name becomes "8075".
						String migratedDestinationFileName = destinationPort == null ? destinationFile.getName()
								: destinationFile.getName().replace(destinationPort, portValue);
						// Store properties in a new file
						File resultFile = new File(
								destinationFile.getParent() + Constants.FILE_SEPARATOR + migratedDestinationFileName);
						LogUtil.info("We have different port, so we create a new file at the desired installation: " //$NON-NLS-1$
								+ resultFile.getAbsolutePath());
						// The flag is set before writing, but the deletion below is reached only
						// if no exception leaves this block. A failed write therefore keeps the
						// original file. A file named by its alias keeps its name: it is rewritten, not deleted.
						destinationFileForDeletion = !migratedDestinationFileName.equals(destinationFile.getName());
						try (OutputStream resultPropertiesStream = new FileOutputStream(resultFile)) {
							LogUtil.info("Changing value of property " + this.migratedPropertyName //$NON-NLS-1$
									+ " from " + destinationPort + " to " + portValue); //$NON-NLS-1$ //$NON-NLS-2$
							// Add comment with port change
							destinationProperties.store(resultPropertiesStream,
									"Property " + this.migratedPropertyName //$NON-NLS-1$
											+ " with value " + destinationPort //$NON-NLS-1$
											+ " changed to " + portValue); //$NON-NLS-1$

						}
					}

				} catch (FileNotFoundException fne) {
					LogUtil.debug(String.format("Caught FileNotFound exception for file %1s with reason: %2s ", //$NON-NLS-1$
							destinationFile.getAbsolutePath(), fne.getMessage()));
					this.errorMessage = Messages.getString("OGIMIGE0007"); //$NON-NLS-1$
					LogUtil.error(this.errorMessage, destinationFile);
					return false;
				} catch (IOException ioe) {
					LogUtil.debug(String.format("Caught IOException exception for file %1s with reason: %2s ", //$NON-NLS-1$
							destinationFile.getAbsolutePath(), ioe.getMessage()));
					this.errorMessage = Messages.getString("OGIMIGE0018") + ioe.getMessage(); //$NON-NLS-1$
					LogUtil.warning(this.errorMessage);
					return false;
				}
				// Runs after both streams have been closed by try-with-resources. A failed delete
				// is only a warning and the method still returns true, leaving the old and new
				// files side by side.
				if (destinationFileForDeletion) {
					try {
						Files.delete(destinationFile.toPath());
					} catch (IOException e) {
						LogUtil.warning("OGIMIGW0005", destinationFile); //$NON-NLS-1$
					}
				}
			} else {
				// Destination file not found
				this.errorMessage = Messages.getString("OGIMIGE0003"); //$NON-NLS-1$
				LogUtil.error(this.errorMessage,
						this.destinationFileDirectory + this.configurationPropertiesFilePattern.toString());
				return false;
			}
			LogUtil.debug(String.format("EXIT: from migrateSinglePropetyFromCongigIniToPropertyFile()")); //$NON-NLS-1$
			return true;
		}

		/**
		 * Finds the destination properties file, either by pattern or by the given file name.
		 * @return the destinationFile or null if an error occured.
		 */
		private File findDestinationFile() {
			// The search runs in destinationFileDirectory and exactly one match is required: none
			// or several matches return null with errorMessage set. list() returning null counts
			// as zero matches. The fixed file name is used only when no pattern is given.
			LogUtil.debug(String.format("ENTER: findDestinationFile()")); //$NON-NLS-1$
			File destinationFile;
			String[] foundDestinationFile = null;
			if (this.configurationPropertiesFilePattern != null) {
				// Search the destination directory for files matching the pattern
				LogUtil.debug(
						String.format("Looking for files with pattern %1s in directory %2s.", //$NON-NLS-1$
								this.configurationPropertiesFilePattern.toString(),
								this.sourceFileDirectory.getAbsolutePath()));
				foundDestinationFile = destinationFileDirectory
						.list(new ConfigurationFileMatcher(this.configurationPropertiesFilePattern));

				int foundDestinationFileLenght = foundDestinationFile != null ? foundDestinationFile.length : 0;
				LogUtil.debug("Found files count: " + foundDestinationFileLenght); //$NON-NLS-1$
				LogUtil.debug(
						String.format(" with pattern %1s in directory %2s.", //$NON-NLS-1$
								this.configurationPropertiesFilePattern.toString(),
								this.sourceFileDirectory.getAbsolutePath()));

				// only 1 file should be present. If not, error is reported.
				if (foundDestinationFileLenght == 0) {
					this.errorMessage = Messages.getString("OGIMIGE0003"); //$NON-NLS-1$
					LogUtil.error(this.errorMessage, this.configurationPropertiesFilePattern.toString());
					return null;
				} else if (foundDestinationFileLenght > 1) {
					LogUtil.info("Destination files found with pattern " + this.configurationPropertiesFilePattern); //$NON-NLS-1$
					for (int destinationFileCounter = 0; destinationFileCounter < foundDestinationFileLenght; destinationFileCounter++) {
						LogUtil.info(foundDestinationFile[destinationFileCounter]);
					}
					this.errorMessage = Messages.getString("OGIMIGE0010"); //$NON-NLS-1$
					LogUtil.error(this.errorMessage, foundDestinationFileLenght, this.destinationFileDirectory);
					return null;
				}
			}
			// When a pattern is given, this array is non-null here only after exactly one match,
			// so index 0 is that match.
			if (foundDestinationFile != null) {
				// If all is ok, use the file. 
				destinationFile = new File(this.destinationFileDirectory, foundDestinationFile[0]);
			} else {
				// Use a file with a given name
				// Error if missing
				if (this.configurationPropertiesFile == null) {
					this.errorMessage = Messages.getString("OGIMIGE0003"); //$NON-NLS-1$
					LogUtil.error(this.errorMessage, this.configurationPropertiesFilePattern.toString());
					return null;
				} else {
					// Existence is not checked here; the caller checks it.
					destinationFile = new File(this.destinationFileDirectory, this.configurationPropertiesFile);
				}
			}
			LogUtil.debug(String.format("EXIT: findDestinationFile()")); //$NON-NLS-1$

			return destinationFile;
		}

		public String getErrorMessage() {
			return this.errorMessage;
		}

		/* (non-Javadoc)
		 * @see com.zallador.platform.migration.migrators.AbstractProfileMigrator#getMigratorId()
		 */
		@Override
		protected String getMigratorId() {
			return "Config ini to properties file migrator"; //$NON-NLS-1$
		}

		/* (non-Javadoc)
		 * @see com.zallador.platform.migration.migrators.AbstractProfileMigrator#getFailureReasonMessage()
		 */
		@Override
		public String getFailureReasonMessage() {
			// Errors are read through getErrorMessage instead, so this always returns null.
			return null;
		}

		/* (non-Javadoc)
		 * @see com.zallador.platform.migration.migrators.AbstractProfileMigrator#migrateProfile(com.wm.data.IData, java.io.File, java.io.File)
		 */
		@Override
		protected boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) {
			return false;
		}

	}

@Override
public boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) {
LogUtil.debug(String.format("ENTER: migrateProfile()")); //$NON-NLS-1$
// File(parent, child) resolves "/configuration" under the profile directory, not at the file
// system root.
File configIniDirectoryPath = new File(srcProfileDir, "/configuration"); //$NON-NLS-1$
File jmxDestinationDirectoryPath = new File(destProfileDir,
		"/configuration/com.zallador.platform.config.propsloader/"); //$NON-NLS-1$
ConfigIniToPropertyFileMigrator configIniToPropertyFileMigrator = new ConfigIniToPropertyFileMigrator(
		configIniDirectoryPath, jmxDestinationDirectoryPath,
		"config.ini", "com.zallador.platform.startup.jmx.rmi.agent.port", //$NON-NLS-1$ //$NON-NLS-2$
		"port", //$NON-NLS-1$
		Constants.JMX_PATTERN,
		null);
boolean propertyFileMigrationResult = configIniToPropertyFileMigrator
		.migrateSinglePropetyFromCongigIniToPropertyFile();
LogUtil.debug(String.format("Got result from migration %b", //$NON-NLS-1$
		propertyFileMigrationResult));

// Copied even on success, when it is null.
this.failureReasonMessage = configIniToPropertyFileMigrator
		.getErrorMessage();
LogUtil.debug(String.format("Got failure reason message %s", //$NON-NLS-1$
		this.failureReasonMessage));

LogUtil.debug(String.format("Set migratedFilesMap to the one returned by configIniToPropertyFileMigrator")); //$NON-NLS-1$
// The helper did the file work, so its migrated-files map is what this migrator reports.
this.setMigratedFilesMap(configIniToPropertyFileMigrator
		.getMigratedFilesMap());

LogUtil.debug(String.format("EXIT: migrateProfile()")); //$NON-NLS-1$
return propertyFileMigrationResult;
}
}
