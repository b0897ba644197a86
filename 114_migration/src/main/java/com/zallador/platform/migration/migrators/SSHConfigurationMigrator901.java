/*
 * Migrates a profile's SSH daemon configuration from the source installation to the destination.
 * migrateProfile first hands the property files that match the SSH pattern in the propsloader
 * configuration directory to a PropertyFileMigrator. It then renames the destination's plain pid
 * file to its "-default" name. Last, migrateSSHKey rewrites the commented key file entries in the
 * first matching pid file. The returned result comes only from the property file migration, while
 * the rename and the key rewrite only log and set failureReasonMessage.
 */
package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.Messages;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;

public class SSHConfigurationMigrator901 extends AbstractSSHConfigurationMigrator
{

	@Override
	public boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) throws MigrationException
	{
		String sourceInstallDir = getInstallationData().getSrcDir();
		String destinationInstallDir = getInstallationData().getDestDir();
		String sourceVersion = getInstallationData().getSrcVersion();

		File sshConfigurationSourceDirectoryPath = new File(srcProfileDir, "/configuration/com.zallador.platform.config.propsloader/");
		File sshConfigurationDestinationDirectoryPath = new File(destProfileDir, "/configuration/com.zallador.platform.config.propsloader/");

		migratedFilesMap = new HashMap<>();

		PropertyFileMigrator propertyMigrator = new PropertyFileMigrator(sourceInstallDir, destinationInstallDir, sshConfigurationSourceDirectoryPath, sshConfigurationDestinationDirectoryPath, Constants.SSH_PATTERN, sourceVersion, this);
		boolean propertyFileMigrationResult = propertyMigrator.migratePropertiesFile();
		// The property migrator's message is copied here, and migrateSSHKey may overwrite it later
		// when it replaces a file.
		failureReasonMessage = propertyMigrator.getErrorMessage();
		// rename com.zallador.sshd.pid.properties to com.zallador.sshd.pid-default.properties
		File sshConfDestOldDefault = new File(sshConfigurationDestinationDirectoryPath, "com.zallador.sshd.pid.properties");
		// This runs after property migration, so the file it renames is the one just written. A
		// failed rename is not logged and leaves the old name in place.
		if (sshConfDestOldDefault.exists())
		{
			File sshConfDestNewDefault = new File(sshConfigurationDestinationDirectoryPath, "com.zallador.sshd.pid-default.properties");
			boolean renamedSshConf = sshConfDestOldDefault.renameTo(sshConfDestNewDefault);
			if (renamedSshConf)
			{
				LogUtil.info("Renamed " + sshConfDestOldDefault + " to " + sshConfDestNewDefault);
			}
		}
		// replace old sshd.key locations with the osgi.configuration.area path
		migrateSSHKey(sshConfigurationDestinationDirectoryPath, "com\\.zallador\\.sshd\\.pid.*?\\.properties");
		return propertyFileMigrationResult;
	}

	/**
	 * Rewrites the commented keyFile entry of the first SSH properties file matching the given name pattern.
	 */
	private void migrateSSHKey(File sshDir, final String sshFilename)
	{
		// String.matches needs the whole file name to match the regex. listFiles returns null for
		// a missing directory, which leads to the debug branch at the end.
		File[] myFiles = sshDir.listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File directory, String fileName)
			{
				return fileName.matches(sshFilename);
			}
		});

		if (myFiles != null && myFiles.length > 0)
		{
			// Only the first match is rewritten, and listFiles gives no ordering guarantee, so
			// with several matches the chosen file is not fixed.
			File sshFileIn = myFiles[0];
			String filename = sshFileIn.getPath();
			File sshFileOut = new File(filename + ".tmp");

			try (BufferedReader buffReader = new BufferedReader(new InputStreamReader(new FileInputStream(sshFileIn), "UTF-8"));
					BufferedWriter buffWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(sshFileOut), "UTF-8")))
			{
				String line;
				while ((line = buffReader.readLine()) != null)
				{
					// Both older key locations become the osgi.configuration.area path. The
					// leading # is kept, so the entry stays commented out, and \: is the
					// properties escape for the colon. All other lines are copied unchanged, but
					// newLine writes the platform line separator.
					if (line.startsWith("#keyFile=../configuration/sshd.key") || line.startsWith("#keyFile=@config.dir/sshd.key"))
					{
						LogUtil.debug("SSH replace in:" + filename + " line:" + line + " with:" + "#keyFile=@path\\:osgi.configuration.area/sshd.key");
						line = "#keyFile=@path\\:osgi.configuration.area/sshd.key";
					}

					buffWriter.write(line);
					buffWriter.newLine();
				}
			}
			catch (IOException e)
			{
				LogUtil.error("OGIMIGE0036", sshFileIn.getPath() + " " + e.getMessage());
				// On a read or write error the partial temp file is removed, so the swap below is
				// skipped and the original stays.
				sshFileOut.delete();
			}

			// The original is replaced only when the temp file holds data. It is deleted first
			// because renameTo may fail while the target exists.
			if (sshFileOut.exists() && sshFileOut.length() > 0)
			{
				if (sshFileIn.delete())
				{
					if (sshFileOut.renameTo(sshFileIn))
					{
						failureReasonMessage = Messages.getString("OGIMIGI0039");
						LogUtil.info(failureReasonMessage, sshFileIn.getPath());
					}
					else
					{
						failureReasonMessage = Messages.getString("OGIMIGE0036");
						LogUtil.error(failureReasonMessage, sshFileIn.getPath());
					}
				}
				else
				{
					// If the original cannot be deleted, it stays unchanged and the temp file
					// remains beside it.
					failureReasonMessage = Messages.getString("OGIMIGW0005");
					LogUtil.error(failureReasonMessage, sshFileIn.getPath());

				}
			}
		}
		else
		{
			LogUtil.debug("No SSH prop files found, but expected in dir:" + sshDir.getPath());
		}

	}
}
