// Stand-in for com.wm.app.b2b.server.migrate.DefaultMigratorAppDataProvider of the migration tool: the
// description of a migrated application (its migrators list, versions and messages), which the tool
// creates by class name and gives the source and destination installations.
package com.wm.app.b2b.server.migrate;

import java.io.File;
import java.io.InputStream;

public class DefaultMigratorAppDataProvider {

    private String srcDir;
    private String destDir;

    public String getSrcDir() {
        return srcDir;
    }

    public void setSrcDir(String srcDir) {
        this.srcDir = srcDir;
    }

    public String getDestDir() {
        return destDir;
    }

    public void setDestDir(String destDir) {
        this.destDir = destDir;
    }

    public String getAppName() {
        return getClass().getSimpleName();
    }

    public String getAppDisplayName() {
        return getAppName();
    }

    /** The migrators list; none by default. */
    public InputStream getMigratorsConfig() throws MigrationException {
        return null;
    }

    public String getVersion(String dir) {
        return null;
    }

    public String getDestVersion() {
        return destDir == null ? null : getVersion(destDir);
    }

    public boolean isValidProductSrcDir(String path) {
        return new File(path).isDirectory();
    }

    public boolean isOverInstall() {
        return false;
    }

    public String getResourceBundleName() {
        return null;
    }
}
