package com.zallador.plm.sd.repository.units;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the installer's product unit com.zallador.plm.sd.repository.units.Product: one product
 * of a repository's install.prop (ID.version, ID.displayName, ID.displayGroup, ID.group, ID.size,
 * ID.platforms, ID.requires, ID.supported, ID.alwaysSelected, ID.platformManager) or of an
 * installation's product metadata.
 */
public class Product {

    protected final String name;
    protected final String version;
    protected final String release;
    protected final Properties props = new Properties();

    /** The product ID described by the properties ID.* of p, of the given release. */
    public Product(String name, Properties p, String release) {
        this.name = name;
        this.release = release == null ? "" : release;
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith(name + ".")) {
                props.setProperty(key.substring(name.length() + 1), p.getProperty(key));
            }
        }
        this.version = props.getProperty("version", "0.0.0.0");
    }

    /** Writes this product as ID.* into p. */
    public void store(Properties p) {
        for (String key : props.stringPropertyNames()) {
            p.setProperty(name + "." + key, props.getProperty(key));
        }
    }

    public String getProperty(String key) {
        return props.getProperty(key);
    }

    public String getProductName() {
        return name;
    }

    public String getProductVersion() {
        return version;
    }

    public String getRelease() {
        return release;
    }

    public String getDisplayName() {
        return props.getProperty("displayName", name);
    }

    public String getDisplayGroup() {
        return props.getProperty("displayGroup", "");
    }

    public String getProductGroup() {
        return props.getProperty("group", getDisplayGroup());
    }

    /** The installer's id: product/RELEASE/ID_VERSION/GROUP/ID, as the installation's metadata names it. */
    public String getProductCanonicalId() {
        String group = getProductGroup().isEmpty() ? "products" : getProductGroup();
        return "product/" + (release.isEmpty() ? "1.0" : release) + "/" + name + "_" + version + "/" + group + "/" + name;
    }

    public String getInternalId() {
        return getProductCanonicalId();
    }

    public long getProductSize() {
        return Long.parseLong(props.getProperty("size", "0").trim());
    }

    public boolean isLanguagePack() {
        return false;
    }

    public boolean isSupported() {
        return Boolean.parseBoolean(props.getProperty("supported", "true"));
    }

    public boolean isAlwaysSelected() {
        return Boolean.parseBoolean(props.getProperty("alwaysSelected", "false"));
    }

    public boolean isPlatformManagerComponent() {
        return Boolean.parseBoolean(props.getProperty("platformManager", "false"));
    }

    /** The platform codes the product is built for; empty means every platform. */
    public Set<String> supportedOSPlatforms() {
        return split(props.getProperty("platforms"));
    }

    /** The ids of the products this one needs. */
    public Set<String> getRequiredProductNames() {
        return split(props.getProperty("requires"));
    }

    public boolean supports(String platform) {
        return platform == null || supportedOSPlatforms().isEmpty() || supportedOSPlatforms().contains(platform);
    }

    public static Set<String> split(String list) {
        Set<String> result = new LinkedHashSet<>();
        if (list != null) {
            Arrays.stream(list.split(",")).map(String::trim).filter(s -> !s.isEmpty()).forEach(result::add);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Product && ((Product) o).name.equals(name) && ((Product) o).version.equals(version);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + version.hashCode();
    }

    @Override
    public String toString() {
        return name + "_" + version;
    }
}
