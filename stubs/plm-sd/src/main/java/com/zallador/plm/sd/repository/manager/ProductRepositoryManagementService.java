package com.zallador.plm.sd.repository.manager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.osgi.service.component.annotations.Component;

import com.zallador.plm.sd.internal.Installation;
import com.zallador.plm.sd.internal.RepositoryContent;
import com.zallador.plm.sd.repository.ProductRepository;
import com.zallador.plm.sd.repository.ProductRepositoryDescriptor;
import com.zallador.plm.sd.repository.ReleaseInfo;
import com.zallador.plm.sd.repository.RepositoryException;
import com.zallador.plm.sd.repository.units.Product;
import com.zallador.plm.sd.repository.units.ProductLP;
import com.zallador.plm.sd.security.SecurityToken;
import com.zallador.plm.status.IResultStatus;

/**
 * Stand-in for the installer's repository manager com.zallador.plm.sd.repository.manager.ProductRepositoryManagementService,
 * over repositories that are folders, zip images or http(s) locations holding install.prop (see
 * RepositoryContent); an installation's root read as a repository gives its installed products. A
 * repository server is discovered by reading http://HOST[:PORT]/updates/repositories.prop (NAME=RELEASE;
 * each repository at /updates/NAME); discover() asks the servers of the system property
 * com.zallador.plm.sd.servers (HOST[:PORT], comma-separated).
 */
@Component(service = ProductRepositoryManagementService.class)
public class ProductRepositoryManagementService {

    public ProductRepository create(ProductRepositoryDescriptor desc) throws RepositoryException {
        File folder = new File(desc.getLocation());
        try {
            RepositoryContent.store(folder, new Properties());
        } catch (IOException e) {
            throw new RepositoryException("Cannot create the repository " + folder, e);
        }
        return new ProductRepository(desc, new Properties(), folder);
    }

    public ProductRepository loadRepository(ProductRepositoryDescriptor desc) throws RepositoryException {
        return loadRepository(desc, null);
    }

    public ProductRepository loadRepository(ProductRepositoryDescriptor desc, SecurityToken token) throws RepositoryException {
        URI location = desc.getLocation();
        try {
            if ("file".equals(location.getScheme())) {
                File f = new File(location);
                if (!f.exists()) {
                    throw new RepositoryException("No repository at " + f);
                }
                if (f.isDirectory() && !new File(f, RepositoryContent.FILE).isFile() && Installation.isInstallation(f)) {
                    return new ProductRepository(desc,
                            RepositoryContent.describe(null, null, new Installation(f).getProducts()), null);
                }
                return new ProductRepository(desc, RepositoryContent.load(location), f.isDirectory() ? f : null);
            }
            return new ProductRepository(desc, RepositoryContent.load(location, token == null ? null : token.getAuthorization()), null);
        } catch (IOException e) {
            throw new RepositoryException("Cannot read the repository " + location + ": " + e.getMessage(), e);
        }
    }

    public void remove(ProductRepository repository) {
        remove(repository, false);
    }

    /** Forgets a repository; with delete, its folder goes too. */
    public void remove(ProductRepository repository, boolean delete) {
        if (delete && repository.getFolder() != null) {
            FileUtils.deleteQuietly(repository.getFolder());
        }
    }

    public IStatus mirrorFull(ProductRepository source, ProductRepository target, IProgressMonitor monitor) {
        return target.mirror(source, null, monitor);
    }

    /** Writes the given products of a repository as a zip image at location. */
    public void exportImage(ProductRepository repository, List<Product> products, String platform, String location)
            throws RepositoryException {
        try {
            RepositoryContent.storeImage(new File(location), RepositoryContent.describe(repository.getRelease(), platform, products));
        } catch (IOException e) {
            throw new RepositoryException("Cannot write the image " + location, e);
        }
    }

    /** Takes every product of a zip image into a folder repository. */
    public void importImage(ProductRepository target, String image) throws RepositoryException {
        IImageProductReader reader;
        try {
            reader = getImageReader(new File(image));
        } catch (IOException e) {
            throw new RepositoryException("Cannot read the image " + image + ": " + e.getMessage(), e);
        }
        List<Product> units = new ArrayList<>(reader.getAllProducts());
        units.addAll(reader.getLanguagePacks());
        IStatus status = target.add(units, reader.getImageVersion());
        if (!status.isOK()) {
            throw new RepositoryException(status.getMessage(), status.getException());
        }
    }

    public IImageProductReader getImageReader(File image) throws IOException {
        Properties p = RepositoryContent.load(image.toURI());
        return new IImageProductReader() {
            @Override
            public List<Product> getAllProducts() {
                return RepositoryContent.products(p);
            }

            @Override
            public Set<ProductLP> getLanguagePacks() {
                return new LinkedHashSet<>(RepositoryContent.languagePacks(p));
            }

            @Override
            public Set<Product> collectRequiredProducts(Set<Product> products) {
                return ProductRepository.requiredProducts(products,
                        name -> getAllProducts().stream().filter(x -> x.getProductName().equals(name)).findFirst().orElse(null));
            }

            @Override
            public String getImagePlatform() {
                return p.getProperty("platforms");
            }

            @Override
            public String getImageVersion() {
                return p.getProperty("release");
            }
        };
    }

    public List<Product> listImageProducts(File image) throws RepositoryException {
        try {
            return getImageReader(image).getAllProducts();
        } catch (IOException e) {
            throw new RepositoryException("Cannot read the image " + image + ": " + e.getMessage(), e);
        }
    }

    /** Checks that the image holds every product that the given ones need. */
    public IResultStatus validate(File image, Set<String> productIds) throws IOException {
        IImageProductReader reader = getImageReader(image);
        return missing(reader.getAllProducts(), productIds);
    }

    /** Checks that the repository holds every product that the given ones need. */
    public IResultStatus validate(ProductRepository repository, Set<String> productIds, IProgressMonitor monitor) {
        return missing(new ArrayList<>(repository.getProducts()), productIds);
    }

    /** Checks that the repository holds every product that its products need. */
    public IResultStatus validateRepositoryContent(ProductRepository repository, IProgressMonitor monitor) {
        return missing(repository.getAllUnits(), null);
    }

    public Map<ReleaseInfo, List<ProductRepositoryDescriptor>> discover() throws RepositoryException {
        Map<ReleaseInfo, List<ProductRepositoryDescriptor>> result = new LinkedHashMap<>();
        for (String server : Product.split(System.getProperty("com.zallador.plm.sd.servers"))) {
            String[] hp = server.split(":");
            discover(hp[0], hp.length > 1 ? Integer.parseInt(hp[1]) : -1)
                    .forEach((k, v) -> result.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
        }
        return result;
    }

    public Map<ReleaseInfo, List<ProductRepositoryDescriptor>> discover(String host) throws RepositoryException {
        return discover(host, -1);
    }

    public Map<ReleaseInfo, List<ProductRepositoryDescriptor>> discover(String host, int port) throws RepositoryException {
        String base = "http://" + host + (port > 0 ? ":" + port : "") + "/updates/";
        Properties p = new Properties();
        try (InputStream in = URI.create(base + "repositories.prop").toURL().openStream()) {
            p.load(in);
        } catch (IOException | IllegalArgumentException e) {
            throw new RepositoryException("Cannot discover the repositories of " + host + ": " + e.getMessage(), e);
        }
        Map<ReleaseInfo, List<ProductRepositoryDescriptor>> result = new LinkedHashMap<>();
        for (String name : new java.util.TreeSet<>(p.stringPropertyNames())) {
            result.computeIfAbsent(new ReleaseInfo(p.getProperty(name)), x -> new ArrayList<>())
                    .add(new ProductRepositoryDescriptor(name, URI.create(base + name), null, null, false));
        }
        return result;
    }

    private static IResultStatus missing(List<Product> units, Set<String> productIds) {
        Set<String> names = units.stream().map(Product::getProductName).collect(Collectors.toSet());
        Set<String> missing = new LinkedHashSet<>();
        Set<String> checked = productIds == null ? names : new HashSet<>(productIds);
        for (Product p : units) {
            if (checked.contains(p.getProductName())) {
                p.getRequiredProductNames().stream().filter(n -> !names.contains(n)).forEach(missing::add);
            }
        }
        productIds = productIds == null ? Set.of() : productIds;
        productIds.stream().filter(id -> !names.contains(id)).forEach(missing::add);
        return new IResultStatus() {
            @Override
            public boolean isOK() {
                return missing.isEmpty();
            }

            @Override
            public String getMessage() {
                return missing.isEmpty() ? "OK" : "Missing products: " + String.join(", ", missing);
            }

            @Override
            public Set<String> getMissingDependencies() {
                return missing;
            }
        };
    }

}
