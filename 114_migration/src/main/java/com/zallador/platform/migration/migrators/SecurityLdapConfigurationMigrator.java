/*
 * Migrates the security LDAP property files of a profile's propsloader configuration directory
 * through an UnrestrictedPropertyFileMigrator. A failed migration removes the files that the
 * migrator itself copied into a previously empty destination, and any IOException from that
 * cleanup is just logged. The migrator's error message is kept as the failure reason, and its
 * boolean result is returned as is.
 */
package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class SecurityLdapConfigurationMigrator extends AbstractProfileMigrator
{

	private static final String MIGRATOR_ID = "Security LDAP Configuration Platform Migrator";

	@Override
	protected boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) throws MigrationException
	{
		String sourceInstallDir = getInstallationData().getSrcDir();
		String destinationInstallDir = getInstallationData().getDestDir();
		String sourceVersion = getInstallationData().getSrcVersion();

		File securityConfigurationSourceDir = new File(srcProfileDir, "/configuration/com.zallador.platform.config.propsloader/");
		File securityConfigurationDestinationDir = new File(destProfileDir, "/configuration/com.zallador.platform.config.propsloader/");
		// Each run starts from an empty map instead of one left by an earlier profile.
		migratedFilesMap = new HashMap<>();

		UnrestrictedPropertyFileMigrator propertyMigrator = new UnrestrictedPropertyFileMigrator(sourceInstallDir, destinationInstallDir, securityConfigurationSourceDir, securityConfigurationDestinationDir, Constants.SECURITY_LDAP_PATTERN, sourceVersion, this);
		boolean propertyFileMigrationResult = propertyMigrator.migratePropertiesFile();

		// Cleanup is skipped when the destination already held matching files, because then
		// nothing was copied.
		if (!propertyFileMigrationResult && propertyMigrator.getDeleteDestinationFilesOnFail())
		{
			try
			{
				LogUtil.info("Error found. Starting rollback.");
				propertyMigrator.cleanDestinationDirectory();
			}
			catch (IOException e)
			{
				LogUtil.error(e, "OGIMIGE0153");
			}
		}
		failureReasonMessage = propertyMigrator.getErrorMessage();
		return propertyFileMigrationResult;

	}

	@Override
	protected String getMigratorId()
	{
		return MIGRATOR_ID;
	}

}
