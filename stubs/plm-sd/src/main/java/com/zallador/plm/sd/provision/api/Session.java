package com.zallador.plm.sd.provision.api;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.metadata.Version;

import com.zallador.plm.sd.internal.Installation;
import com.zallador.plm.sd.repository.ProductRepository;
import com.zallador.plm.sd.repository.ProductRepositoryDescriptor;
import com.zallador.plm.sd.repository.RepositoryException;
import com.zallador.plm.sd.repository.manager.ProductRepositoryManagementService;
import com.zallador.plm.sd.repository.units.Product;
import com.zallador.plm.sd.repository.units.ProductLP;

/**
 * Stand-in for com.zallador.plm.sd.provision.api.Session: the products installed into the installation
 * (local) and those of the session's repositories (remote); selecting remote products (with the ones
 * they need) and applying the session installs them, writing their metadata into the installation.
 */
public class Session {

    protected final List<ProductRepository> sources = new ArrayList<>();
    protected final Installation installation = Installation.current();
    /** the products selected or unselected in this session, by name */
    protected final Map<String, ProductSelection> selection = new LinkedHashMap<>();
    private final Runnable installationChanged;

    protected Session(Runnable installationChanged) {
        this.installationChanged = installationChanged;
    }

    /** Adds the repository (folder or zip image) at location. */
    public void addSource(URI location) throws RepositoryException {
        sources.add(new ProductRepositoryManagementService()
                .loadRepository(new ProductRepositoryDescriptor(location.toString(), location, null, null, false), null));
    }

    public ProductSelection findLocalProduct(String group, String name) {
        return installation.getProducts().stream().filter(p -> p.getProductName().equals(name)).findFirst()
                .map(p -> new ProductSelection(p, true, true)).orElse(null);
    }

    /** The products of that name (and version, unless null) of the repositories, latest first. */
    public List<ProductSelection> findRemoteProduct(String group, String name, String version) throws RepositoryException {
        return remote().stream().filter(p -> p.getProductName().equals(name))
                .filter(p -> version == null || p.getProductVersion().equals(version)).sorted(latestFirst())
                .map(this::selection).collect(Collectors.toList());
    }

    /** The latest version of each product of the repositories. */
    public Collection<ProductSelection> findLatestRemoteProducts() throws RepositoryException {
        Map<String, Product> latest = new LinkedHashMap<>();
        remote().stream().filter(p -> !p.isLanguagePack()).sorted(latestFirst()).forEach(p -> latest.putIfAbsent(p.getProductName(), p));
        return latest.values().stream().map(this::selection).collect(Collectors.toList());
    }

    public Collection<ProductLPSelection> findRemoteLanguagePacks(Product parent) throws RepositoryException {
        return remote().stream().filter(p -> p instanceof ProductLP)
                .filter(p -> parent.getProductName().equals(((ProductLP) p).getParentProductName()))
                .map(p -> new ProductLPSelection((ProductLP) p, isInstalled(p), isInstalled(p))).collect(Collectors.toList());
    }

    public Collection<ProductSelection> listLocalProducts() throws RepositoryException {
        return installation.getProducts().stream().map(p -> new ProductSelection(p, true, true)).collect(Collectors.toList());
    }

    public Collection<ProductSelection> listRemoteProducts() throws RepositoryException {
        return remote().stream().map(this::selection).collect(Collectors.toList());
    }

    public Map<String, ProductSelection> listSelection() throws RepositoryException {
        return selection;
    }

    /**
     * Selects products for installing. With autoselect, the products they need that are not installed
     * are selected too and are the status's dependencies; a needed product found nowhere gives an
     * error status with MISSING_DEPENDENCY.
     */
    public ProvisioningStatus selectProducts(Collection<ProductSelection> products, boolean autoselect) throws RepositoryException {
        List<Product> chosen = new ArrayList<>();
        for (ProductSelection p : products) {
            p.setSelected(true);
            selection.put(p.getProduct().getProductName(), p);
            chosen.add(p.getProduct());
        }
        List<ProductSelection> dependencies = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        List<Product> todo = new ArrayList<>(chosen);
        while (!todo.isEmpty()) {
            for (String name : todo.remove(0).getRequiredProductNames()) {
                if (selection.containsKey(name) && selection.get(name).isSelected() || isInstalled(name) || missing.contains(name)) {
                    continue;
                }
                List<ProductSelection> found = findRemoteProduct(null, name, null);
                if (found.isEmpty()) {
                    missing.add(name);
                    continue;
                }
                ProductSelection dep = found.get(0);
                dependencies.add(dep);
                if (autoselect) {
                    dep.setSelected(true);
                    selection.put(name, dep);
                }
                todo.add(dep.getProduct());
            }
        }
        if (!missing.isEmpty()) {
            return new ProvisioningStatus(IStatus.ERROR, ProvisioningStatus.MISSING_DEPENDENCY,
                    "Products needed but found in no repository: " + String.join(", ", missing), dependencies);
        }
        if (!autoselect && !dependencies.isEmpty()) {
            return new ProvisioningStatus(IStatus.ERROR, ProvisioningStatus.MISSING_DEPENDENCY,
                    "Products needed but not selected: " + dependencies.stream().map(d -> d.getProduct().getProductName())
                            .collect(Collectors.joining(", ")), dependencies);
        }
        return ProvisioningStatus.ok(dependencies);
    }

    public ProvisioningStatus selectLanguagePacks(Set<ProductSelection> packs, boolean autoselect) throws RepositoryException {
        return selectProducts(packs, autoselect);
    }

    /** Installs the selected products that are not installed and uninstalls the unselected installed ones. */
    public ProvisioningStatus applyOperations(IProgressMonitor monitor) throws ProvisionException, RepositoryException {
        List<ProductSelection> todo = new ArrayList<>(selection.values());
        if (monitor != null) {
            monitor.beginTask("Applying the session", todo.size());
        }
        for (ProductSelection p : todo) {
            try {
                if (p.isSelected() && !isInstalled(p.getProduct())) {
                    installation.install(p.getProduct());
                } else if (!p.isSelected() && p.isLocal()) {
                    installation.uninstall(p.getProduct().getProductName());
                }
            } catch (IOException e) {
                throw new RepositoryException("Cannot install " + p.getProduct() + ": " + e.getMessage(), e);
            }
            if (monitor != null) {
                monitor.worked(1);
            }
        }
        installationChanged.run();
        if (monitor != null) {
            monitor.done();
        }
        return ProvisioningStatus.ok(null);
    }

    private List<Product> remote() {
        List<Product> all = new ArrayList<>();
        sources.forEach(r -> all.addAll(r.getAllUnits()));
        return all;
    }

    private ProductSelection selection(Product p) {
        ProductSelection selected = selection.get(p.getProductName());
        if (selected != null && selected.getProduct().equals(p)) {
            return selected;
        }
        return p instanceof ProductLP ? new ProductLPSelection((ProductLP) p, false, false) : new ProductSelection(p, false, false);
    }

    private boolean isInstalled(String name) {
        return installation.getProducts().stream().anyMatch(i -> i.getProductName().equals(name));
    }

    private boolean isInstalled(Product p) {
        return installation.getProducts().stream().anyMatch(i -> i.equals(p));
    }

    private static Comparator<Product> latestFirst() {
        return Comparator.comparing((Product p) -> version(p.getProductVersion())).reversed();
    }

    private static Version version(String v) {
        try {
            return Version.create(v);
        } catch (IllegalArgumentException e) {
            return Version.emptyVersion;
        }
    }
}
