package com.zallador.plm.sd.repository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.MetadataFactory.InstallableUnitDescription;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.query.CollectionResult;
import org.eclipse.equinox.p2.query.IQueryResult;

import com.zallador.plm.sd.internal.RepositoryContent;
import com.zallador.plm.sd.repository.units.Product;
import com.zallador.plm.sd.repository.units.ProductLP;

/**
 * Stand-in for the installer's com.zallador.plm.sd.repository.ProductRepository: the products of a
 * repository as its install.prop describes them (see RepositoryContent), for the descriptor's platform.
 * Each product is also a unit "ID.prop.iu". A folder repository can take products of another one
 * (mirror), which rewrites its install.prop.
 */
public class ProductRepository {

    private static final String PLUGIN = "com.zallador.plm.sd";
    private static final String IU_SUFFIX = ".prop.iu";

    private final ProductRepositoryDescriptor descriptor;
    /** the folder of a repository that can be written, else null */
    private final File folder;
    private Properties content;

    public ProductRepository(ProductRepositoryDescriptor descriptor, Properties content, File folder) {
        this.descriptor = descriptor;
        this.content = content;
        this.folder = folder;
    }

    public ProductRepositoryDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return descriptor.getName();
    }

    public String getRelease() {
        return content.getProperty("release");
    }

    public Properties getContent() {
        return content;
    }

    public Set<Product> getProducts() {
        return RepositoryContent.products(content).stream().filter(p -> p.supports(descriptor.getPlatform()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public Set<ProductLP> getLanguagePacks() {
        return RepositoryContent.languagePacks(content).stream().filter(p -> p.supports(descriptor.getPlatform()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public Set<Product> getAlwaysSelectedProducts() {
        return getProducts().stream().filter(Product::isAlwaysSelected).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** Every unit of this repository. */
    public List<Product> getAllUnits() {
        List<Product> all = new ArrayList<>(getProducts());
        all.addAll(getLanguagePacks());
        return all;
    }

    public Product findProduct(String name) {
        return getAllUnits().stream().filter(p -> p.getProductName().equals(name)).findFirst().orElse(null);
    }

    /** The platform codes of the repository's products (and of install.prop's "platforms"). */
    public Set<String> getSupportedPlatforms() {
        Set<String> platforms = new LinkedHashSet<>(Product.split(content.getProperty("platforms")));
        RepositoryContent.products(content).forEach(p -> platforms.addAll(p.supportedOSPlatforms()));
        return platforms;
    }

    /** The products of this repository that the given ones need, directly or not, beside the given ones. */
    public Set<Product> collectRequiredProducts(Set<Product> products, IProgressMonitor monitor) {
        return requiredProducts(products, this::findProduct);
    }

    /** The products reached from the given ones through "requires", found by lookup; unknown names are left out. */
    public static Set<Product> requiredProducts(Collection<? extends Product> products,
            java.util.function.Function<String, Product> lookup) {
        Set<Product> required = new LinkedHashSet<>();
        List<Product> todo = new ArrayList<>(products);
        while (!todo.isEmpty()) {
            Product p = todo.remove(0);
            for (String name : p.getRequiredProductNames()) {
                Product dep = lookup.apply(name);
                if (dep != null && !products.contains(dep) && required.add(dep)) {
                    todo.add(dep);
                }
            }
        }
        return required;
    }

    public IQueryResult<IInstallableUnit> listUnits() {
        return new CollectionResult<>(getAllUnits().stream().map(ProductRepository::toUnit).collect(Collectors.toList()));
    }

    public Product getProductFromIU(IInstallableUnit iu) {
        String id = iu.getId();
        return findProduct(id.endsWith(IU_SUFFIX) ? id.substring(0, id.length() - IU_SUFFIX.length()) : id);
    }

    /** Takes the given units (null: every unit) of source into this folder repository. */
    public IStatus mirror(ProductRepository source, Collection<IInstallableUnit> ius, IProgressMonitor monitor) {
        List<Product> units = new ArrayList<>();
        if (ius == null) {
            units.addAll(source.getAllUnits());
        } else {
            for (IInstallableUnit iu : ius) {
                Product p = source.getProductFromIU(iu);
                if (p == null) {
                    return new Status(IStatus.ERROR, PLUGIN, "No unit " + iu.getId() + " in " + source.getName());
                }
                units.add(p);
            }
        }
        return add(units, source.getRelease());
    }

    /** Adds units to this folder repository and writes its install.prop. */
    public IStatus add(Collection<? extends Product> units, String release) {
        if (folder == null) {
            return new Status(IStatus.ERROR, PLUGIN, "The repository " + getName() + " cannot be written");
        }
        List<Product> all = new ArrayList<>(getAllUnits());
        for (Product u : units) {
            all.removeIf(p -> p.getProductName().equals(u.getProductName()));
            all.add(u);
        }
        String rel = getRelease() != null ? getRelease() : release;
        Properties p = RepositoryContent.describe(rel, content.getProperty("platforms"), all);
        try {
            RepositoryContent.store(folder, p);
        } catch (IOException e) {
            return new Status(IStatus.ERROR, PLUGIN, "Cannot write " + folder, e);
        }
        content = p;
        return Status.OK_STATUS;
    }

    public File getFolder() {
        return folder;
    }

    static IInstallableUnit toUnit(Product p) {
        InstallableUnitDescription d = new InstallableUnitDescription();
        d.setId(p.getProductName() + IU_SUFFIX);
        Version v;
        try {
            v = Version.create(p.getProductVersion());
        } catch (IllegalArgumentException e) {
            v = Version.emptyVersion;
        }
        d.setVersion(v);
        return MetadataFactory.createInstallableUnit(d);
    }
}
