/*
 * Extends property file migration to destinations that hold no configuration yet.
 * migratePropertiesFile lists the files matching the pattern in both directories. With no source
 * files it succeeds without doing anything. With source files but none in the destination, it
 * copies each source file over, records it, and then runs the parent migration. Otherwise it runs
 * the parent migration directly. The recorded copies and the deleteDestinationFilesOnFail flag let
 * callers undo those copies through cleanDestinationDirectory after a failure.
 */
package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.Messages;
import com.zallador.platform.migration.util.ConfigurationFileMatcher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UnrestrictedPropertyFileMigrator extends PropertyFileMigrator
{

	private File sourceFileDirectory;

	private File destinationFileDirectory;

	private Pattern configurationPropertiesFilePattern;

	/**
	 * Starts with the parent's message at construction, and a failed copy replaces it.
	 */
	private String errorMessage = getErrorMessage();

	// destination configuration files copied to the target, used for the rollback
	private List<Path> copiedConfigurations = new ArrayList<>();

	/**
	 * Set only in the copy branch, so rollback never touches a destination that already held
	 * configuration.
	 */
	private boolean deleteDestinationFilesOnFail = false;

	public UnrestrictedPropertyFileMigrator(String sourceDirectory, String destinationDirectory, File sourceFileDirectory,
			File destinationFileDirectory, Pattern configurationPropertiesFilePattern, String sourceVersion, AbstractMigrator parentMigrator)
	{
		super(sourceDirectory, destinationDirectory, sourceFileDirectory, destinationFileDirectory,
				configurationPropertiesFilePattern, sourceVersion, parentMigrator);

		this.sourceFileDirectory = sourceFileDirectory;
		this.configurationPropertiesFilePattern = configurationPropertiesFilePattern;
		this.destinationFileDirectory = destinationFileDirectory;
	}

	@Override
	public boolean migratePropertiesFile()
	{
		String[] sourcePropertiesFiles = sourceFileDirectory.list(new ConfigurationFileMatcher(configurationPropertiesFilePattern));
		String[] destinationPropertiesFiles = destinationFileDirectory.list(new ConfigurationFileMatcher(configurationPropertiesFilePattern));

		// list returns null for a missing directory, and that case counts as success just like an
		// empty one.
		if (sourcePropertiesFiles == null || sourcePropertiesFiles.length == 0)
		{
			// If no files exists in source directory exit
			LogUtil.info(String.format("File: %s%s%s doesn't exist. Skipping the migration of this file.", sourceFileDirectory.getPath(),
					File.separator, configurationPropertiesFilePattern));
			return true;
		}
		else if (sourcePropertiesFiles.length != 0 && (destinationPropertiesFiles == null || destinationPropertiesFiles.length == 0))
		{
			// If files exists in source and does not exist in the destination, copy source files to the destination.
			deleteDestinationFilesOnFail = true;
			LogUtil.info("Configurations found in: " + sourceFileDirectory.getPath());
			LogUtil.info("Cannot find configurations in: " + destinationFileDirectory.getPath());
			// copy this files to the new destination
			for (String sourceFile : sourcePropertiesFiles)
			{
				Path sourcePath = sourceFileDirectory.toPath().resolve(sourceFile);
				Path destinationPath = destinationFileDirectory.toPath().resolve(sourcePath.getFileName());

				try
				{
					LogUtil.info(
							String.format("Starting copy operation for file: %s%s%s to %s%s%s",
									sourceFileDirectory.getPath(),
									File.separator,
									configurationPropertiesFilePattern,
									destinationFileDirectory.getPath(),
									File.separator,
									configurationPropertiesFilePattern));

					// Files.copy without options fails if the target exists. The first failure
					// returns false at once, and the earlier copies stay recorded for rollback.
					Files.copy(sourcePath, destinationPath);
					// entry for the rollback procedure
					copiedConfigurations.add(destinationPath);
				}
				catch (IOException e)
				{
					errorMessage = Messages.getMessage("OGIMIGE0158", sourceFile, destinationPath);
					e.printStackTrace();
					LogUtil.error(e, errorMessage);
					return false;
				}
			}

			// After copying, the parent migration finds matching files in both directories.
			return super.migratePropertiesFile();
		}

		return super.migratePropertiesFile();
	}

	public void cleanDestinationDirectory() throws IOException
	{
		// A copy is deleted only when its file name is a prefix of a currently matching
		// destination name. deleteIfExists makes repeated matches harmless.
		String[] destinationFiles = destinationFileDirectory.list(new ConfigurationFileMatcher(configurationPropertiesFilePattern));
		// only remove destination file if it was copied to the target before
		for (String destinationFile : destinationFiles)
		{
			for (Path copiedConfiguration : copiedConfigurations)
			{

				if (destinationFile.startsWith(copiedConfiguration.getFileName().toString()))
				{
					LogUtil.info("Deleting file: " + copiedConfiguration);
					Files.deleteIfExists(copiedConfiguration);
				}
			}
		}
	}

	public boolean getDeleteDestinationFilesOnFail()
	{
		return deleteDestinationFilesOnFail;
	}
}
