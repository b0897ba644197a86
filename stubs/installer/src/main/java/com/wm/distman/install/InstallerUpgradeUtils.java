// Stand-in for com.wm.distman.install.InstallerUpgradeUtils of the installer: reads the platform an
// installation was installed for, key "platform" of its install/products/CustomInstall.prop.
package com.wm.distman.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class InstallerUpgradeUtils {

    private final File installDir;

    public InstallerUpgradeUtils(InstallerAccessIntrospection introspection, String installDir, String imageFile) {
        this.installDir = new File(installDir);
    }

    public String extractInstalledPlatform() throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(new File(installDir, "install/products/CustomInstall.prop"))) {
            props.load(in);
        }
        String platform = props.getProperty("platform");
        return platform == null || platform.trim().isEmpty() ? null : platform.trim();
    }
}
