// Stand-in for com.wm.distman.install.InstallerAccessIntrospection of the installer: access to the
// installer metadata of one installation directory.
package com.wm.distman.install;

import java.io.File;

public class InstallerAccessIntrospection {

    private final File installDir;

    public InstallerAccessIntrospection(File installDir) {
        this.installDir = installDir;
    }

    public String getInstallDir() {
        return installDir.getPath();
    }

    public InstallerProductProps getInstallerProductProps() {
        return new InstallerProductProps(installDir);
    }

    /** The metadata here is plain text: level 0. */
    public int getEncryptionLevel() {
        return 0;
    }
}
