package com.zallador.plm.sd.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import com.zallador.plm.sd.repository.units.Product;
import com.zallador.plm.sd.repository.units.ProductLP;

/**
 * Part of the stand-in for the installer's repository libraries: the content of a product repository,
 * its file install.prop, in a folder, a zip image or under an http(s) URL. install.prop holds
 * "release" (the release of its products), "platforms" (platform codes of an image), "products"
 * (comma-separated ids, each described by ID.version, ID.displayName, ... see Product) and
 * "languagepacks" (ids described by ID.parent, ID.locale, ID.version).
 */
public final class RepositoryContent {

    public static final String FILE = "install.prop";

    private RepositoryContent() {
    }

    /** The properties of install.prop at a location (folder, zip image or URL); empty when it has none. */
    public static Properties load(URI location) throws IOException {
        return load(location, null);
    }

    /** As load(location); a URL is read with the HTTP Authorization header authorization unless it is null. */
    public static Properties load(URI location, String authorization) throws IOException {
        Properties p = new Properties();
        if (location == null) {
            return p;
        }
        if (!"file".equals(location.getScheme())) {
            String base = location.toString();
            URLConnection c = URI.create(base.endsWith("/") ? base + FILE : base + "/" + FILE).toURL().openConnection();
            if (authorization != null) {
                c.setRequestProperty("Authorization", authorization);
            }
            try (InputStream in = c.getInputStream()) {
                p.load(in);
            }
            return p;
        }
        File f = new File(location);
        if (f.isDirectory()) {
            File prop = new File(f, FILE);
            if (prop.isFile()) {
                try (InputStream in = new FileInputStream(prop)) {
                    p.load(in);
                }
            }
        } else if (f.isFile()) {
            try (ZipFile zip = new ZipFile(f)) {
                ZipEntry e = zip.getEntry(FILE);
                if (e == null) {
                    throw new IOException("The image " + f + " holds no " + FILE);
                }
                try (InputStream in = zip.getInputStream(e)) {
                    p.load(in);
                }
            }
        }
        return p;
    }

    /** Writes install.prop into a folder. */
    public static void store(File folder, Properties p) throws IOException {
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, FILE))) {
            p.store(out, "product repository");
        }
    }

    /** Writes a zip image holding install.prop. */
    public static void storeImage(File image, Properties p) throws IOException {
        if (image.getParentFile() != null) {
            image.getParentFile().mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(image))) {
            out.putNextEntry(new ZipEntry(FILE));
            p.store(out, "product image");
            out.closeEntry();
        }
    }

    public static List<Product> products(Properties p) {
        List<Product> result = new ArrayList<>();
        for (String id : Product.split(p.getProperty("products"))) {
            result.add(new Product(id, p, p.getProperty("release")));
        }
        return result;
    }

    public static List<ProductLP> languagePacks(Properties p) {
        List<ProductLP> result = new ArrayList<>();
        for (String id : Product.split(p.getProperty("languagepacks"))) {
            result.add(new ProductLP(id, p, p.getProperty("release")));
        }
        return result;
    }

    /** install.prop describing the given products and packs, of the given release and platforms. */
    public static Properties describe(String release, String platforms, List<? extends Product> units) {
        Properties p = new Properties();
        if (release != null) {
            p.setProperty("release", release);
        }
        if (platforms != null) {
            p.setProperty("platforms", platforms);
        }
        Map<String, Product> products = new LinkedHashMap<>();
        Map<String, Product> packs = new LinkedHashMap<>();
        for (Product u : units) {
            (u.isLanguagePack() ? packs : products).put(u.getProductName(), u);
            u.store(p);
        }
        p.setProperty("products", String.join(",", products.keySet()));
        p.setProperty("languagepacks", String.join(",", packs.keySet()));
        return p;
    }
}
