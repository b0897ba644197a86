package com.zallador.plm.sd.provision.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;

import com.zallador.plm.sd.repository.ProductRepository;
import com.zallador.plm.sd.repository.units.Product;

/** Stand-in for com.zallador.plm.sd.provision.api.ProvisioningSession: a session that also uninstalls. */
public class ProvisioningSession extends Session {

    public ProvisioningSession() {
        this(() -> { });
    }

    /** A session that runs installationChanged after it changed the installation. */
    public ProvisioningSession(Runnable installationChanged) {
        super(installationChanged);
    }

    public void addSource(ProductRepository repository) {
        sources.add(repository);
    }

    /**
     * Marks installed products for removal. The status depends on the other installed products that
     * need one of them (DEPENDENT_PRODUCTS), which are not removed.
     */
    public ProvisioningStatus unselectProducts(Collection<ProductSelection> products) {
        Set<String> removed = products.stream().filter(p -> p != null).map(p -> p.getProduct().getProductName())
                .collect(Collectors.toSet());
        List<ProductSelection> dependents = new ArrayList<>();
        for (Product installed : installation.getProducts()) {
            if (!removed.contains(installed.getProductName())
                    && installed.getRequiredProductNames().stream().anyMatch(removed::contains)) {
                dependents.add(new ProductSelection(installed, true, true));
            }
        }
        for (ProductSelection p : products) {
            if (p != null) {
                p.setSelected(false);
                selection.put(p.getProduct().getProductName(), p);
            }
        }
        if (!dependents.isEmpty()) {
            return new ProvisioningStatus(IStatus.ERROR, ProvisioningStatus.DEPENDENT_PRODUCTS, "Installed products need them: "
                    + dependents.stream().map(d -> d.getProduct().getProductName()).collect(Collectors.joining(", ")), dependents);
        }
        return ProvisioningStatus.ok(null);
    }
}
