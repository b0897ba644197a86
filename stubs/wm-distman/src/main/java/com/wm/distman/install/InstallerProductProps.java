// Stand-in for com.wm.distman.install.InstallerProductProps of the installer (the members the migrators
// call): the installed products of an installation, one file install/products/NODE.prop each, whose key
// "product" holds the product's canonical id, e.g. "platform/OSGI_10.7.0.0.12"; the version is the
// numbers after the last '_' of the id.
package com.wm.distman.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstallerProductProps {

    private static final Pattern VERSION = Pattern.compile("_(\\d+(?:\\.\\d+)*)[^_]*$");

    /** canonical id -> node name */
    private final Map<String, String> products = new LinkedHashMap<>();

    public InstallerProductProps(File productsDir) {
        File[] files = productsDir.listFiles((dir, name) -> name.endsWith(".prop"));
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
                products.put(product.trim(), file.getName().substring(0, file.getName().length() - ".prop".length()));
            }
        }
    }

    public String[] getLocalProducts() {
        return products.keySet().toArray(new String[0]);
    }

    public String getNodeName(String canonicalId) {
        return products.get(canonicalId);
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
