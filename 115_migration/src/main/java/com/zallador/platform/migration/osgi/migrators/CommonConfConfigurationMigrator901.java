/*
 * Copies users.txt, groups.txt and roles.txt from the source installation's common configuration
 * directory to the destination's, backing up the three destination files first. migrateInternal
 * runs migrateCommonConfConfiguration in three phases: existence checks on all six files, a
 * version gate on the destination users.txt, then backups and copies in the order users, groups,
 * roles. It returns true on completion or when the source users.txt is absent. Failures return
 * false and usually store a reason in the inherited failureReasonMessage.
 */
package com.zallador.platform.migration.osgi.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.Messages;
import com.zallador.platform.migration.migrators.AbstractMigrator;
import com.zallador.platform.migration.osgi.util.CommonConfMigrationUtil;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Migrator migrates the common configuration (users.txt, groups.txt, roles.txt) for the platform.
 */

public class CommonConfConfigurationMigrator901 extends AbstractMigrator {

    /**
     * Same identifier string as CommonConfConfigurationMigrator822 in this package; getMigratorId
     * returns it.
     */
    public static final String MIGRATOR_ID = "Common Conf Configuration for Platform Migrator";

    @Override
    protected boolean migrateInternal(IData installationData) throws Exception {
        // installationData is not read here; the paths come from getInstallationData() instead.
        return migrateCommonConfConfiguration();
    }

    private boolean migrateCommonConfConfiguration() {
        // Paths are built as directory plus "common", File.separator, "conf" and the file name, so
        // on Unix the source file is srcDir/common/conf/users.txt.
        File userRepositorySrcFile = new File(getInstallationData().getSrcDir(),
                Constants.COMMON_CONF_CONFIGURATION_PATH + File.separator + "users.txt");
        // Stop here, as there is no source users.txt file to migrate
        if (!userRepositorySrcFile.exists()) {
            LogUtil.warning("OGIMIGW0108", new Object[]{userRepositorySrcFile}); //$NON-NLS-1$
            failureReasonMessage = "Source user repository file .../common/conf/users.txt does not exist."; //$NON-NLS-1$
            // A missing source users.txt is logged only as a warning and reported as success, and
            // in that case the groups and roles files are neither checked nor copied.
            return true;
        }
        File userRepositoryDestFile = new File(getInstallationData().getDestDir(),
                Constants.COMMON_CONF_CONFIGURATION_PATH + File.separator + "users.txt");
        // We must ensure that the destination users.txt file exists in destination installation
        if (!userRepositoryDestFile.exists()) {
            // The destination users.txt must already exist because the steps below read its
            // version and back it up.
            LogUtil.error("OGIMIGE0059", new Object[]{userRepositoryDestFile}); //$NON-NLS-1$
            failureReasonMessage = "Destination user repository file .../common/conf/users.txt does not exist."; //$NON-NLS-1$
            return false;
        }
        // We must ensure that the source groups.txt file exists
        File groupRepositorySrcFile = new File(getInstallationData().getSrcDir(),
                Constants.COMMON_CONF_CONFIGURATION_PATH + File.separator + "groups.txt");
        // Unlike users.txt, a missing source groups.txt or roles.txt fails the migration; the
        // reason text is the localized message for the same key that is logged.
        if (!groupRepositorySrcFile.exists()) {
            LogUtil.error("OGIMIGE0002", new Object[]{groupRepositorySrcFile}); //$NON-NLS-1$
            failureReasonMessage = Messages.getMessage("OGIMIGE0002", new Object[]{groupRepositorySrcFile.getPath()}); //$NON-NLS-1$
            return false;
        }
        File groupRepositoryDestFile = new File(getInstallationData().getDestDir(),
                Constants.COMMON_CONF_CONFIGURATION_PATH + File.separator + "groups.txt");
        // We must ensure that the destination groups.txt file exists in destination installation
        if (!groupRepositoryDestFile.exists()) {
            LogUtil.error("OGIMIGE0003", new Object[]{groupRepositoryDestFile}); //$NON-NLS-1$
            failureReasonMessage = Messages.getMessage("OGIMIGE0003", new Object[]{groupRepositoryDestFile.getPath()}); //$NON-NLS-1$
            return false;
        }
        // We must ensure that the source roles.txt file exists
        File rolesRepositorySrcFile = new File(getInstallationData().getSrcDir(),
                Constants.COMMON_CONF_CONFIGURATION_PATH + File.separator + "roles.txt");
        if (!rolesRepositorySrcFile.exists()) {
            LogUtil.error("OGIMIGE0002", new Object[]{rolesRepositorySrcFile}); //$NON-NLS-1$
            failureReasonMessage = Messages.getMessage("OGIMIGE0002", new Object[]{rolesRepositorySrcFile.getPath()}); //$NON-NLS-1$
            return false;
        }
        File rolesRepositoryDestFile = new File(getInstallationData().getDestDir(),
                Constants.COMMON_CONF_CONFIGURATION_PATH + File.separator + "roles.txt");
        // We must ensure that the destination roles.txt file exists in destination installation
        if (!rolesRepositoryDestFile.exists()) {
            LogUtil.error("OGIMIGE0003", new Object[]{rolesRepositoryDestFile}); //$NON-NLS-1$
            failureReasonMessage = Messages.getMessage("OGIMIGE0003", new Object[]{rolesRepositoryDestFile.getPath()}); //$NON-NLS-1$
            return false;
        }
        // Only the destination users.txt version decides whether all three files are migrated;
        // groups.txt and roles.txt are not version-checked. A null, empty or incompatible version
        // returns false from the else branch with no backups, no copies and no recorded reason.
        String userRepositoryDestVersion = CommonConfMigrationUtil
                .getUsersTxtVersion(userRepositoryDestFile.getAbsolutePath());
        // Backup and override the destination configuration only if its version is compatible
        if (userRepositoryDestVersion != null && !"".equals(userRepositoryDestVersion) //$NON-NLS-1$
                && CommonConfMigrationUtil.isVersionCompatible(userRepositoryDestVersion)) {
            LogUtil.info("OGIMIGI0063"); //$NON-NLS-1$
            // All three backups run inside one try, so a failure in any of them stops before any
            // copy. The IOException log entry always passes the users.txt path, and a
            // MigrationException returns false without setting a reason.
            try {
                LogUtil.info("OGIMIGI0109", new Object[]{userRepositoryDestFile.getPath()}); //$NON-NLS-1$
                backupFile(userRepositoryDestFile);
                LogUtil.info("OGIMIGI0109", new Object[]{groupRepositoryDestFile.getPath()}); //$NON-NLS-1$
                backupFile(groupRepositoryDestFile);
                LogUtil.info("OGIMIGI0109", new Object[]{rolesRepositoryDestFile.getPath()}); //$NON-NLS-1$
                backupFile(rolesRepositoryDestFile);
            } catch (IOException e1) {
                LogUtil.error("OGIMIGE0004", new Object[]{userRepositoryDestFile}); //$NON-NLS-1$
                failureReasonMessage = "Error during backup of destination user/group/role repository. Proceeding is not safe."; //$NON-NLS-1$
                return false;
            } catch (MigrationException me) {
                LogUtil.error("OGIMIGE0083", new Object[]{userRepositoryDestFile}); //$NON-NLS-1$
                return false;
            }
            LogUtil.info("OGIMIGI0064"); //$NON-NLS-1$
            // Each file is copied in its own try so the recorded reason names the file that
            // failed. Copies run users, groups, roles; a failure leaves the earlier copies in
            // place and skips the later ones.
            try {
                LogUtil.info("OGIMIGI0110", //$NON-NLS-1$
                        new Object[]{userRepositorySrcFile.getPath(), userRepositoryDestFile.getPath()});
                FileUtils.copyFile(userRepositorySrcFile, userRepositoryDestFile);
            } catch (IOException e) {
                LogUtil.error("OGIMIGE0060", new Object[]{userRepositorySrcFile.getPath()}); //$NON-NLS-1$
                failureReasonMessage = "Source user repository file could not be copied to destination."; //$NON-NLS-1$
                return false;
            }
            try {
                LogUtil.info("OGIMIGI0110", //$NON-NLS-1$
                        new Object[]{groupRepositorySrcFile.getPath(), groupRepositoryDestFile.getPath()});
                FileUtils.copyFile(groupRepositorySrcFile, groupRepositoryDestFile);
            } catch (IOException e) {
                failureReasonMessage = Messages.getMessage("OGIMIGE0111", new Object[]{groupRepositorySrcFile.getPath()}); //$NON-NLS-1$
                LogUtil.error("OGIMIGE0111", new Object[]{groupRepositorySrcFile.getPath()}); //$NON-NLS-1$
                return false;
            }
            try {
                LogUtil.info("OGIMIGI0110", //$NON-NLS-1$
                        new Object[]{rolesRepositorySrcFile.getPath(), rolesRepositoryDestFile.getPath()});
                FileUtils.copyFile(rolesRepositorySrcFile, rolesRepositoryDestFile);
            } catch (IOException e) {
                failureReasonMessage = Messages.getMessage("OGIMIGE0111", new Object[]{rolesRepositorySrcFile.getPath()}); //$NON-NLS-1$
                LogUtil.error("OGIMIGE0111", new Object[]{rolesRepositorySrcFile.getPath()}); //$NON-NLS-1$
                return false;
            }
        } else {
            return false;
        }
        // Reached only after all three backups and all three copies succeed.
        return true;
    }

    @Override
    protected String getMigratorId() {
        return MIGRATOR_ID;
    }

}
