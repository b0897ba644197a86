/*
 * Supplies the migration framework with this product's fixed name, the bundled migrator
 * configuration, version lookups and directory checks. Source and destination directories come
 * from the inherited getSrcDir and getDestDir. Versions are read from an installation directory
 * through CommonMigrationUtil using the OSGI product property, and a source directory counts as
 * valid only when it contains the common configuration directory.
 */
package com.zallador.platform.migration.dataprovider;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.osgi.migrators.Constants;
import com.zallador.platform.migration.util.CommonMigrationUtil;
import com.wm.app.b2b.server.migrate.DefaultMigratorAppDataProvider;
import com.wm.app.b2b.server.migrate.MigrationException;

import java.io.File;
import java.io.InputStream;

public class PlatformMigratorAppDataProviderImpl extends DefaultMigratorAppDataProvider {

    private static final String OSGI_PRODUCT_PROP_NAME = "OSGI";

    private static final String DEFAULT_PRODUCT_NAME = "Common Platform";

    @Override
    public String getAppDisplayName() {
        return DEFAULT_PRODUCT_NAME;
    }

    @Override
    public String getAppName() {
        return DEFAULT_PRODUCT_NAME;
    }

	@Override
	public InputStream getMigratorsConfig() throws MigrationException {
        // Absolute classpath resource bundled with this module; Class.getResourceAsStream returns
        // null rather than throwing when the resource is missing.
        return PlatformMigratorAppDataProviderImpl.class.getResourceAsStream("/com/zallador/platform/migration/configuration/migrators.cnf");
	}

    @Override
    public String getVersion(String srcDir) {
        return CommonMigrationUtil.getProductVersion(new File(srcDir), OSGI_PRODUCT_PROP_NAME);
    }

    @Override
    public String getDestVersion() {
        // Used as the destination version only while no destination directory is set; otherwise
        // the version is read from that directory through getVersion.
        String destVersion = "10.7.0";
        String destDir = getDestDir();
        if(destDir != null) {
            destVersion = getVersion(destDir);
        }
        return destVersion;
    }

    @Override
    public boolean isValidProductSrcDir(String path) {
        File srcDir = new File(path);
        File commonConfDir = new File(srcDir, Constants.COMMON_CONF_CONFIGURATION_PATH);
        if (!commonConfDir.exists()) {
            LogUtil.error("OGIMIGE0073", new Object[]{srcDir.getAbsolutePath(), Constants.COMMON_CONF_CONFIGURATION_PATH, DEFAULT_PRODUCT_NAME});
            return false;
        }
        return true;
    }

    @Override
    public boolean isOverInstall() {
        String destDir = getDestDir();
        String srcDir = getSrcDir();
        // Plain string comparison: an over-install is reported only when a source directory is set
        // and its text equals the destination exactly, so "/opt/p" and "/opt/p/" count as
        // different.
        if (srcDir == null || !srcDir.equals(destDir)) {
            return false;
        }
        return true;
    }

    @Override
    public String getResourceBundleName() {
        return "com.zallador.platform.migration.l10n.messages";
    }
}
