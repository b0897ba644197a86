/*
 * Reads the JMX RMI agent port from the source profile's config.ini and writes it as the "port"
 * property of the one matching propsloader properties file in the destination profile.
 * migrateProfile builds an inner helper with both directories and the key names, runs it, then
 * copies the helper's error message and migrated-files map onto this migrator. The helper loads
 * config.ini, finds the single destination file matching the pattern, and backs it up. It then
 * writes the updated properties to a file whose name has the old port replaced by the new one, and
 * deletes the original when that name differs.
 */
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
 * Migrates the JMX RMI port from config.ini to the platform's propsloader properties file.
 *
 */
public class JMXConfigurationMigratorCommon extends AbstractProfileMigrator {

	public static final String MIGRATOR_ID = "JMX Configuration for Platform Migrator";
	/**
	 * Holds the helper's error message from the latest migrateProfile call and is what
	 * getFailureReasonMessage returns. It is null after a success, and also after failures the
	 * helper only logs, such as a failed backup.
	 */
	public String failureReasonMessage;

	@Override
	protected String getMigratorId() {
		return MIGRATOR_ID;
	}

	/**
	 * Migrates RMI port from config.ini file and sets the port in com.zallador.platform.config.propsloader_* properties file,
	 * specific for jmx services.
	 * @param migrationData
	 * @param srcProfileDir
	 * @param destProfileDir
	 * @return true if property is migrated successfully, else false
	 */
	@Override
	public boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) {

		LogUtil.debug(String.format("ENTER: migrateProfile()"));

		// File(parent, child) joins these slash-led child paths under the profile directories
		// instead of treating them as absolute paths.
		File configIniDirectoryPath = new File(srcProfileDir, "/configuration");
		File jmxDestinationDirectoryPath = new File(destProfileDir, "/configuration/com.zallador.platform.config.propsloader/");
		// Passing null as the fixed file name means the destination can only be found through
		// Constants.JMX_PATTERN; no match, or more than one, fails the migration.
		ConfigIniToPropertyFileMigrator configIniToPropertyFileMigrator = new ConfigIniToPropertyFileMigrator
						(configIniDirectoryPath, jmxDestinationDirectoryPath,
						"config.ini", "com.zallador.platform.startup.jmx.rmi.agent.port", "port", Constants.JMX_PATTERN, null);

		boolean propertyFileMigrationResult = configIniToPropertyFileMigrator.migrateSinglePropetyFromCongigIniToPropertyFile();

		LogUtil.debug(String.format("Got result from migration %b", propertyFileMigrationResult));

		failureReasonMessage = configIniToPropertyFileMigrator.getErrorMessage();
		LogUtil.debug(String.format("Got failure reason message %s", failureReasonMessage));

			LogUtil.debug(String.format("Set migratedFilesMap to the one returned by configIniToPropertyFileMigrator"));
			// The helper keeps its own migrated-files map as a separate AbstractProfileMigrator,
			// so that map is set on this migrator before returning.
			setMigratedFilesMap(configIniToPropertyFileMigrator.getMigratedFilesMap());
			LogUtil.debug(String.format("EXIT: migrateProfile()"));
			return propertyFileMigrationResult;

	}

	@Override
	public String getFailureReasonMessage() {
		return failureReasonMessage;
	}

	/**
	 * Extends AbstractProfileMigrator so it can call the inherited backupFile and hold a
	 * migrated-files map. Its overrides of the abstract methods return fixed values, and the outer
	 * class drives it through migrateSinglePropetyFromCongigIniToPropertyFile instead.
	 */
	private class ConfigIniToPropertyFileMigrator extends AbstractProfileMigrator {

		private File sourceFileDirectory;
		private File destinationFileDirectory;
		private String sourceFileName;
		private String propertyToMigrate;
		private String migratedPropertyName;
		/**
		 * When non-null, this pattern is tried first and must match exactly one file name in the
		 * destination directory. configurationPropertiesFile is the fallback, used only when the
		 * pattern is null.
		 */
		private Pattern configurationPropertiesFilePattern;
		private String configurationPropertiesFile;
		private String errorMessage;

		public ConfigIniToPropertyFileMigrator(File sourceFileDirectory, File destinationFileDirectory, String sourceFileName,
													String propertyToMigrate, String migratedPropertyName,
													Pattern configurationPropertiesFilePattern, String configurationPropertiesFile){

			this.sourceFileDirectory=sourceFileDirectory;
			this.destinationFileDirectory=destinationFileDirectory;
			this.sourceFileName=sourceFileName;
			this.propertyToMigrate=propertyToMigrate;
			this.migratedPropertyName=migratedPropertyName;
			this.configurationPropertiesFilePattern=configurationPropertiesFilePattern;
			this.configurationPropertiesFile=configurationPropertiesFile;
		}

		/**
		 * Steps run in a fixed order: read the source port, locate the destination file, back it
		 * up, write the changed copy, delete the old file. A failure in any of the first four
		 * returns false at once, so no later step runs.
		 */
		public boolean migrateSinglePropetyFromCongigIniToPropertyFile() {

			LogUtil.debug(String.format("ENTER: migrateSinglePropetyFromCongigIniToPropertyFile()"));

			File configIniFile = new File(sourceFileDirectory, sourceFileName);

			LogUtil.debug(String.format("config.ini file %s " , configIniFile.getAbsolutePath()));

			String portValue = null;
			Properties configIniProperties = new Properties();
			try (InputStream configIniStream = new FileInputStream(configIniFile)) {
				configIniProperties.load(configIniStream);
				// Find source jmxrmi port number
				portValue = configIniProperties.getProperty(propertyToMigrate);

				LogUtil.debug(String.format("Extracted port value %s", portValue));

				// A value of exactly "-1" logs a warning and counts as success with no backup and
				// no write. A missing key (null) is not caught here; it goes on through lookup and
				// backup, then changes nothing.
				if (portValue != null && portValue.equals("-1")) {
					LogUtil.warning("OGIMIGW0027", configIniFile);
					return (true);
				}
			} catch (FileNotFoundException fne) {

				LogUtil.debug(String.format("Caught FileNotFound exception for file %1s with reason: %2s " ,configIniFile.getAbsolutePath() , fne.getMessage()));
				errorMessage = Messages.getString("OGIMIGE0002");
				LogUtil.error(errorMessage, configIniFile);
				return (false);
			} catch (IOException ioe) {

				LogUtil.debug(String.format("Caught IOException exception for file %1s with reason: %2s " ,configIniFile.getAbsolutePath() , ioe.getMessage()));
				errorMessage = Messages.getString("OGIMIGE0006");
				LogUtil.error(errorMessage, configIniFile);
				return (false);
			}

			// Find destination jmx rmi port properties file
			File destinationFile = findDestinationFile();

			// exists() matters for the fixed-name fallback, where findDestinationFile builds the
			// File without checking that it is there.
			if (destinationFile == null || !destinationFile.exists()) {
				errorMessage = Messages.getString("OGIMIGE0003");
				LogUtil.error(errorMessage, destinationFileDirectory
						+ configurationPropertiesFilePattern.toString());
				return (false);
			}

			// Back-up the properties file
			LogUtil.info("Backing up destination file.");
			try {
				// The backup runs before any write, so a failed backup ends the run with the
				// destination untouched.
				backupFile(destinationFile);
			} catch (IOException bkue) {
				// This branch and the MigrationException one below only log, so errorMessage stays
				// null and the outer failure message is null as well.
				LogUtil.warning("OGIMIGE0004", destinationFile + " " + bkue.getMessage());
				return (false);
			} catch (MigrationException me) {
				LogUtil.debug(String.format("Caught MigrationException for file %1s with reason: %2s " ,destinationFile.getAbsolutePath() , me.getMessage()));
				LogUtil.error("OGIMIGE0083", destinationFile);
				return (false);
			}

			// Migrate the destination property
			String migratedDestinationFileName;
			boolean isDestinationFileGoingToDelete = false;
			try (InputStream destinationPropertiesStream = new FileInputStream(destinationFile)) {
				Properties destinationProperties = new Properties();
				destinationProperties.load(destinationPropertiesStream);
				String destinationPort = destinationProperties.getProperty(this.migratedPropertyName);
				// Writes only when config.ini gave a port that differs from the destination's
				// current one. Equal values, or no source port, leave the file and its name as
				// they are.
				if (portValue != null && !portValue.equals(destinationPort)) {
					destinationProperties.setProperty(this.migratedPropertyName, portValue);
					// Example: a destination named x_9999.properties holding port 9999, with
					// source port 8075, gives x_8075.properties. String.replace changes every
					// occurrence of the old port text in the name. With no old port the name is
					// kept, so the original is overwritten in place.
					migratedDestinationFileName = (destinationPort != null)
							? destinationFile.getName().replace(destinationPort, portValue)
							: destinationFile.getName();
					File resultFile = new File(destinationFile.getParent() + Constants.FILE_SEPARATOR + migratedDestinationFileName);
					LogUtil.info("We have different port, so we create a new file at the desired installation: " + resultFile.getAbsolutePath());
					try (OutputStream resultPropertiesStream = new FileOutputStream(resultFile)) {
						LogUtil.info("Changing value of property " + this.migratedPropertyName + " from " + destinationPort
								+ " to " + portValue);
						// Properties.store writes every loaded property, not just the changed one,
						// after the comment line and a date line.
						destinationProperties
								.store(resultPropertiesStream,
										"Property " + this.migratedPropertyName + " with value " + destinationPort + " changed to " + portValue);
						// This is set only after store completes, so a failed write never deletes
						// the original. A file named by its alias keeps its name: it is rewritten, not deleted.
						isDestinationFileGoingToDelete = !resultFile.equals(destinationFile);
					}
				} else {
					LogUtil.info("Property " + this.migratedPropertyName + " has the same value as " + this.propertyToMigrate
							+ " which is " + portValue + " so we did not migrate anything.");
				}
			} catch (FileNotFoundException fne) {
				LogUtil.debug(String.format("Caught FileNotFound exception for file %1s with reason: %2s " ,destinationFile.getAbsolutePath() , fne.getMessage()));
				errorMessage = Messages.getString("OGIMIGE0007");
				LogUtil.error(errorMessage, destinationFile);
				return (false);
			} catch (IOException ioe) {
				LogUtil.debug(String.format("Caught IOException exception for file %1s with reason: %2s " ,destinationFile.getAbsolutePath() , ioe.getMessage()));
				errorMessage = Messages.getString("OGIMIGE0018") + ioe.getMessage();
				LogUtil.warning(errorMessage);
				return (false);
			}

			// Deletion waits until the destination input stream has been closed at the end of the
			// try block above.
			if (isDestinationFileGoingToDelete) {
				try {
					Files.delete(destinationFile.toPath());
				} catch (IOException ioe) {
					// A failed delete only warns, and the method still returns true, leaving both
					// the old and the new file in the directory.
					LogUtil.warning("OGIMIGW0005", destinationFile);
				}
			}
			LogUtil.debug(String.format("EXIT: from migrateSinglePropetyFromCongigIniToPropertyFile()"));
			return (true);
		}

		/**
		 * Finds and return the destination file.
		 *
		 * @return the destination file, or null if none or more than one was found
		 */
		private File findDestinationFile() {
			LogUtil.debug(String.format("ENTER: findDestinationFile()"));
			String[] foundDestinationFile = null;
			// Search using the pattern first.
			if (configurationPropertiesFilePattern != null) {

				LogUtil.debug(String.format("Looking for files with pattern %1s in directory %2s." ,configurationPropertiesFilePattern.toString() , sourceFileDirectory.getAbsolutePath()));
				// File.list returns null when the directory is missing or cannot be read, and that
				// is counted as zero matches below.
				foundDestinationFile = destinationFileDirectory
						.list(new ConfigurationFileMatcher(configurationPropertiesFilePattern));
				int foundDestinationFileLenght = (foundDestinationFile != null) ? foundDestinationFile.length : 0;
				LogUtil.debug("Found files count: " + foundDestinationFileLenght);

				LogUtil.debug(String.format(" with pattern %1s in directory %2s." , configurationPropertiesFilePattern.toString() , sourceFileDirectory.getAbsolutePath()));

				if (foundDestinationFileLenght == 0) {

					errorMessage = Messages.getString("OGIMIGE0003");
					LogUtil.error(errorMessage, configurationPropertiesFilePattern.toString());
					return (null);
				}else if (foundDestinationFileLenght > 1) {
					LogUtil.info("Destination files found with pattern " + configurationPropertiesFilePattern);
					for (int destinationFileCounter = 0; destinationFileCounter < foundDestinationFileLenght; destinationFileCounter++) {
						LogUtil.info(foundDestinationFile[destinationFileCounter]);
					}
					errorMessage = Messages.getString("OGIMIGE0010");
					LogUtil.error(errorMessage, foundDestinationFileLenght, destinationFileDirectory);
					return (null);
				}
			}
			File destinationFile = null;
			if (foundDestinationFile != null) {
				destinationFile = new File(destinationFileDirectory, foundDestinationFile[0]);
			} else {
				// The fixed name is not checked for existence here; the caller's exists() test
				// covers it.
				if (this.configurationPropertiesFile != null) {
					destinationFile = new File(destinationFileDirectory, this.configurationPropertiesFile);
				} else {
					errorMessage = Messages.getString("OGIMIGE0003");
					LogUtil.error(errorMessage, configurationPropertiesFilePattern.toString());
					return (null);
				}
			}

			LogUtil.debug(String.format("EXIT: findDestinationFile()"));
			return (destinationFile);
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		@Override
		protected String getMigratorId() {
			return "Config ini to properties file migrator";
		}

		@Override
		public String getFailureReasonMessage() {
			return null;
		}

		@Override
		protected boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) {
			return false;
		}
	}
}
