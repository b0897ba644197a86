/*
 * Copies the source installation's users.txt over the destination's after backing up the
 * destination copy. migrateInternal runs migrateCommonConfConfiguration, which checks that both
 * files exist and reads the destination file's version through CommonConfMigrationUtil. It
 * overwrites only when that version is non-empty and judged compatible. Each outcome returns a
 * boolean and may record a reason in failureReasonMessage, which getFailureReasonMessage hands
 * back.
 */
package com.zallador.platform.migration.osgi.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.migrators.AbstractMigrator;
import com.zallador.platform.migration.osgi.util.CommonConfMigrationUtil;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Migrator migrates the common configuration (users.txt) for the platform.
 */

public class CommonConfConfigurationMigrator822 extends AbstractMigrator {

    public static final String MIGRATOR_ID = "Common Conf Configuration for Platform Migrator";

    /**
     * Filled in by the steps below when a file is missing, when a backup fails with IOException or
     * when the copy fails; the other outcomes leave it unchanged.
     */
    public String failureReasonMessage;

    @Override
	public boolean migrateInternal(IData inputData) throws Exception {
        return migrateCommonConfConfiguration();
    }

    @Override
    public String getFailureReasonMessage() {
        return failureReasonMessage;
    }

    private boolean migrateCommonConfConfiguration() {
        File userRepositorySrcFile = new File(getInstallationData().getSrcDir(), Constants.COMMON_CONF_CONFIGURATION_PATH + File.separator + "users.txt");
        // Stop here, as there is no source user repository to migrate
        if (!userRepositorySrcFile.exists()) {
            LogUtil.error("OGIMIGE0058", new Object[]{userRepositorySrcFile}); //$NON-NLS-1$
            failureReasonMessage = "Source user repository file does not exist."; //$NON-NLS-1$
            // Returns true, so a missing source counts as success with nothing copied, while the
            // reason is still recorded.
            return true;
        }
        File userRepositoryDestFile = new File(getInstallationData().getDestDir(), Constants.COMMON_CONF_CONFIGURATION_PATH + File.separator + "users.txt");
        // We must ensure that the destination users.txt file exists
        if (!userRepositoryDestFile.exists()) {
            LogUtil.error("OGIMIGE0059", new Object[]{userRepositoryDestFile}); //$NON-NLS-1$
            failureReasonMessage = "Destination user repository file does not exist."; //$NON-NLS-1$
            return false;
        }
        // Version read from the destination file; a null, empty or incompatible value sends
        // control to the else branch, which returns false with nothing backed up or copied and no
        // reason recorded.
        String userRepositoryDestVersion = CommonConfMigrationUtil.getUsersTxtVersion(userRepositoryDestFile.getAbsolutePath());
        // Backup and override the destination configuration only if its version is compatible
        if (userRepositoryDestVersion != null && !"".equals(userRepositoryDestVersion) && CommonConfMigrationUtil.isVersionCompatible(userRepositoryDestVersion)) {
            LogUtil.info("OGIMIGI0063"); //$NON-NLS-1$
            try {
                // The backup comes before the copy so the destination users.txt is preserved
                // before being overwritten; if the backup fails, the copy is never attempted.
                backupFile(userRepositoryDestFile);
            } catch (IOException e1) {
                LogUtil.error("OGIMIGE0004", new Object[]{userRepositoryDestFile}); //$NON-NLS-1$
                failureReasonMessage = "Error during backup of destination user repository. Proceeding is not safe."; //$NON-NLS-1$
                return false;
            } catch (MigrationException me) {
            	LogUtil.error("OGIMIGE0083", new Object[]{userRepositoryDestFile}); //$NON-NLS-1$
            	return false;
            }
            LogUtil.info("OGIMIGI0064"); //$NON-NLS-1$
            try {
                // FileUtils.copyFile replaces the existing destination content with the source
                // content.
                FileUtils.copyFile(userRepositorySrcFile, userRepositoryDestFile);
            } catch (IOException e) {
                LogUtil.error("OGIMIGE0060", new Object[]{userRepositorySrcFile}); //$NON-NLS-1$
                failureReasonMessage = "Source user repository file could not be copied to destination."; //$NON-NLS-1$
                return false;
            }
        } else {
        	return false;
        }
        return true;
    }

    @Override
    protected String getMigratorId() {
        return MIGRATOR_ID;
    }

}
