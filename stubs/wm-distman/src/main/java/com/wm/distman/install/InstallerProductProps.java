// Stand-in for com.wm.distman.install.InstallerProductProps of the installer (the members the migrators
// call): the installed products of an installation, one file install/products/NAME.prop each, whose key
// "product" holds the product's canonical id family/release/PRODUCTCODE_VERSION/group/id, e.g.
// "platform/10.7/OSGI_10.7.0.0.12/Platform/OSGI": its node name is the last segment, its version the
// numbers after the '_' of the third.
package com.wm.distman.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstallerProductProps {

    private static final Pattern VERSION = Pattern.compile("^(?:[^/]*/){2}[^/_]*_(\\d+(?:\\.\\d+)*)(?:/|$)");

    /** canonical ids */
    private final Set<String> products = new LinkedHashSet<>();

    public InstallerProductProps(File installDir) {
        File[] files = new File(installDir, "install/products").listFiles((dir, name) -> name.endsWith(".prop"));
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                continue;
            }
            String product = props.getProperty("product");
            if (product != null && !product.trim().isEmpty()) {
                products.add(product.trim());
            }
        }
    }

    public String[] getLocalProducts() {
        return products.toArray(new String[0]);
    }

    public String getNodeName(String canonicalId) {
        return canonicalId.substring(canonicalId.lastIndexOf('/') + 1);
    }

    /** The version in the canonical id, null when it names none. */
    public String productVersionString(String canonicalId, int encryptionLevel) {
        Matcher matcher = VERSION.matcher(canonicalId);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Installer components of a product: the metadata here lists none. */
    public String[] getChildren(String canonicalId) {
        return new String[0];
    }
}
