package com.zallador.platform.migration.migrators;

import com.wm.data.IData;

import java.io.File;

/**
 * The JMX Configuration for Platform Migrator.<br>
 * <br>
 * This migrator will:
 * <ul>
 * <li>
 * migrate existing java management extensions (JMX) connection properties files from the source profile folder
 * configuration/com.zallador.platform.config.propsloader into the destination profile folder
 * configuration/com.zallador.platform.config.propsloader.
 * </ul>
 *
 */
public class JMXConfigurationMigrator951 extends AbstractProfileMigrator {


	/**
	 * Same text as JMXConfigurationMigrator822.MIGRATOR_ID, so both migrators report under one ID.
	 */
	public static final String MIGRATOR_ID = "JMX Configuration for Platform Migrator";

	public JMXConfigurationMigrator951() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.migration.migrators.AbstractProfileMigrator#migrateProfile(com.wm.data.IData, java.io.File, java.io.File)
	 */
	@Override
	public boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) {
		// Unlike JMXConfigurationMigrator822, config.ini is not read. The files matching
		// Constants.JMX_PATTERN are taken from the source propsloader folder as they are.
		String sourceVersion = this.getInstallationData().getSrcVersion();
		File jmxConfigurationSourceDirectoryPath = new File(srcProfileDir,
				"/configuration/com.zallador.platform.config.propsloader/"); //$NON-NLS-1$
		File jmxConfigurationDestinationDirectoryPath = new File(destProfileDir,
				"/configuration/com.zallador.platform.config.propsloader/"); //$NON-NLS-1$
		PropertyFileMigrator propertyMigrator = new PropertyFileMigrator(this.getInstallationData()
				.getSrcDir(), this.getInstallationData().getDestDir(),
				jmxConfigurationSourceDirectoryPath,
				jmxConfigurationDestinationDirectoryPath, Constants.JMX_PATTERN,
				sourceVersion, this);
		boolean propertyFileMigrationResult = propertyMigrator
				.migratePropertiesFile();
		// The error message and migrated-files map come from the helper so that callers see its
		// outcome.
		this.failureReasonMessage = propertyMigrator.getErrorMessage();
		this.setMigratedFilesMap(propertyMigrator.getMigratedFilesMap());
		return propertyFileMigrationResult;
	}

	@Override
	protected String getMigratorId() {
		return MIGRATOR_ID;
	}

}
