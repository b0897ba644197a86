package com.wm.distman.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the installer's view of an installation, com.wm.distman.install.InstallerAccessIntrospection:
 * the installation root, its products (install/products/*.prop) and its settings
 * (install/config.properties: any KEY=value, and feature.NAME=true for an enabled feature).
 */
public class InstallerAccessIntrospection {

    private final File installDir;
    private final InstallerProductProps productProps;

    public InstallerAccessIntrospection(File installDir) {
        this.installDir = installDir;
        this.productProps = new InstallerProductProps(installDir);
    }

    public String getInstallDir() {
        return installDir.getPath();
    }

    public InstallerProductProps getInstallerProductProps() {
        return productProps;
    }

    /** Reads the product metadata again. */
    public void reloadProducts() throws IllegalAccessException {
        productProps.reload();
    }

    /** A setting of install/config.properties, or null. */
    public String getConfigurationProperty(String key) {
        Properties p = new Properties();
        File f = new File(new File(installDir, "install"), "config.properties");
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                return null;
            }
        }
        return p.getProperty(key);
    }

    public boolean isFeatureEnabled(String feature) {
        return Boolean.parseBoolean(getConfigurationProperty("feature." + feature));
    }

    /** The metadata here is plain text: level 0. */
    public int getEncryptionLevel() {
        return 0;
    }
}
