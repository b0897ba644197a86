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

/**
 * Stand-in for the installer's product metadata reader com.wm.distman.install.InstallerProductProps.
 * Each file install/products/NAME.prop under the installation root describes one installed product:
 * "product" is its canonical id (family/release/PRODUCTCODE_VERSION/group/id), and its properties are
 * "CANONICALID/props/NAME" (displayName, displayNameFull, displayGroup, displayGroupFull, productCode,
 * flags, installTime in ms, installDir, osgiProfileNames, ...).
 */
public class InstallerProductProps {

    private static final Pattern VERSION = Pattern.compile("^(?:[^/]*/){2}[^/_]*_(\\d+(?:\\.\\d+)*)(?:/|$)");

    private final File productsDir;
    /** canonical id of each product, with its file's properties and the file */
    private final Map<String, Properties> products = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    public InstallerProductProps(File installDir) {
        this.productsDir = new File(new File(installDir, "install"), "products");
        reload();
    }

    /** Reads install/products/*.prop again. */
    public synchronized void reload() {
        products.clear();
        files.clear();
        File[] props = productsDir.listFiles((dir, name) -> name.endsWith(".prop"));
        if (props == null) {
            return;
        }
        Arrays.sort(props);
        for (File f : props) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                continue;
            }
            String id = p.getProperty("product");
            if (id != null && !id.trim().isEmpty()) {
                products.put(id.trim(), p);
                files.put(id.trim(), f);
            }
        }
    }

    /** The canonical ids of the installed products, as install/products/*.prop lists them now. */
    public synchronized String[] getLocalProducts() {
        reload();
        return products.keySet().toArray(new String[0]);
    }

    /** The canonical ids of the installed products, for the platform manager. */
    public String[] getLocalProductsForSPM() {
        return getLocalProducts();
    }

    /** The property CANONICALID/props/NAME of the product, or null. */
    public synchronized String getProp(String canonicalId, String name) {
        Properties p = products.get(canonicalId);
        return p == null ? null : p.getProperty(canonicalId + "/props/" + name);
    }

    /**
     * The segments from..to (0-based, inclusive) of a canonical id joined by "/", or null when it
     * has fewer segments.
     */
    public String subPath(String canonicalId, int from, int to) {
        String[] segments = canonicalId.split("/");
        if (from < 0 || to >= segments.length || from > to) {
            return null;
        }
        return String.join("/", Arrays.copyOfRange(segments, from, to + 1));
    }

    public String getProductDisplayNameUS(String canonicalId) {
        return getProp(canonicalId, "displayName");
    }

    public String getProductDisplayNameFull(String canonicalId) {
        String full = getProp(canonicalId, "displayNameFull");
        return full != null ? full : getProductDisplayNameUS(canonicalId);
    }

    public String getProductDisplayGroupUS(String canonicalId) {
        return getProp(canonicalId, "displayGroup");
    }

    public String getProductDisplayGroupFull(String canonicalId) {
        String full = getProp(canonicalId, "displayGroupFull");
        return full != null ? full : getProductDisplayGroupUS(canonicalId);
    }

    public String getSAGProductCode(String canonicalId) {
        return getProp(canonicalId, "productCode");
    }

    public String getProductFlags(String canonicalId) {
        return getProp(canonicalId, "flags");
    }

    /** The install time in ms: the property installTime, else the time the product's file was written. */
    public synchronized long getProductInstallTime(String canonicalId) {
        String time = getProp(canonicalId, "installTime");
        if (time != null) {
            return Long.parseLong(time.trim());
        }
        File f = files.get(canonicalId);
        return f == null ? 0L : f.lastModified();
    }

    /** The node name of a product: the last segment of its canonical id. */
    public String getNodeName(String canonicalId) {
        return canonicalId.substring(canonicalId.lastIndexOf('/') + 1);
    }

    /** The version in the canonical id (the numbers after the '_' of the third segment), null when it names none. */
    public String productVersionString(String canonicalId, int encryptionLevel) {
        Matcher matcher = VERSION.matcher(canonicalId);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Installer components of a product: the metadata here lists none. */
    public String[] getChildren(String canonicalId) {
        return new String[0];
    }
}
