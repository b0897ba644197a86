/*
 * Stores one properties file per product under root/install/products: install writes the canonical
 * id under "product" and each non-empty attribute as CANONICALID/props/NAME, getProducts reads the
 * .prop files back in name order and turns them into ID.NAME properties, adding ID.version and
 * ID.group from the id's third and fourth segments, and uninstall deletes the file.
 */
package com.zallador.plm.sd.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import com.zallador.plm.sd.repository.units.Product;

/**
 * Part of the stand-in for the installer's libraries: the products installed into an installation, one
 * file install/products/ID.prop each, as the installer writes them: "product" is the canonical id
 * (FAMILY/RELEASE/ID_VERSION/GROUP/ID), its properties CANONICALID/props/NAME (displayName,
 * displayGroup, productCode, requires, installTime, ...).
 */
public final class Installation {

    private final File productsDir;

    public Installation(File root) {
        this.productsDir = new File(new File(root, "install"), "products");
    }

    /** The installation whose root the system property com.zallador.install.root names. */
    public static Installation current() {
        return new Installation(new File(System.getProperty("com.zallador.install.root", ".")));
    }

    public static boolean isInstallation(File root) {
        return new File(new File(root, "install"), "products").isDirectory();
    }

    public List<Product> getProducts() {
        List<Product> result = new ArrayList<>();
        File[] files = productsDir.listFiles((d, n) -> n.endsWith(".prop"));
        if (files == null) {
            return result;
        }
        Arrays.sort(files);
        for (File f : files) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                continue;
            }
            String cid = p.getProperty("product");
            if (cid == null) {
                continue;
            }
            String[] seg = cid.trim().split("/");
            String id = seg[seg.length - 1];
            Properties unit = new Properties();
            String prefix = cid.trim() + "/props/";
            for (String key : p.stringPropertyNames()) {
                if (key.startsWith(prefix)) {
                    unit.setProperty(id + "." + key.substring(prefix.length()), p.getProperty(key));
                }
            }
            if (seg.length > 2 && seg[2].contains("_")) {
                unit.setProperty(id + ".version", seg[2].substring(seg[2].lastIndexOf('_') + 1));
            }
            if (seg.length > 3) {
                unit.setProperty(id + ".group", seg[3]);
            }
            result.add(new Product(id, unit, seg.length > 1 ? seg[1] : null));
        }
        return result;
    }

    /** Writes the product's metadata install/products/ID.prop. */
    public void install(Product product) throws IOException {
        productsDir.mkdirs();
        String cid = product.getProductCanonicalId();
        Properties p = new Properties();
        p.setProperty("product", cid);
        set(p, cid, "displayName", product.getDisplayName());
        set(p, cid, "displayGroup", product.getDisplayGroup());
        set(p, cid, "productCode", product.getProductName());
        set(p, cid, "requires", String.join(",", product.getRequiredProductNames()));
        set(p, cid, "platformManager", product.getProperty("platformManager"));
        set(p, cid, "installTime", String.valueOf(System.currentTimeMillis()));
        try (OutputStream out = new FileOutputStream(file(product.getProductName()))) {
            p.store(out, "installed from a product repository");
        }
    }

    /** Removes the product's metadata; false when it is not installed. */
    public boolean uninstall(String id) {
        return file(id).delete();
    }

    private File file(String id) {
        return new File(productsDir, id + ".prop");
    }

    private static void set(Properties p, String cid, String name, String value) {
        if (value != null && !value.isEmpty()) {
            p.setProperty(cid + "/props/" + name, value);
        }
    }
}
