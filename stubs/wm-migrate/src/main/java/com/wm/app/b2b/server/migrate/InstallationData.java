// Stand-in for com.wm.app.b2b.server.migrate.InstallationData of the migration tool: the source and
// destination installations of one run.
package com.wm.app.b2b.server.migrate;

public class InstallationData {

    private final String srcDir;
    private final String destDir;
    private final String srcVersion;
    private final String destVersion;
    private final boolean overInstall;
    private final boolean srcFromArchive;

    public InstallationData(String srcDir, String destDir, String srcVersion, String destVersion, boolean overInstall,
            boolean srcFromArchive) {
        this.srcDir = srcDir;
        this.destDir = destDir;
        this.srcVersion = srcVersion;
        this.destVersion = destVersion;
        this.overInstall = overInstall;
        this.srcFromArchive = srcFromArchive;
    }

    public String getSrcDir() {
        return srcDir;
    }

    public String getDestDir() {
        return destDir;
    }

    public String getSrcVersion() {
        return srcVersion;
    }

    public String getDestVersion() {
        return destVersion;
    }

    public boolean isOverInstall() {
        return overInstall;
    }

    public boolean isSrcFromArchive() {
        return srcFromArchive;
    }
}
