package com.zallador.plm.sd.provision.api;

import com.zallador.plm.sd.repository.units.Product;

/** Stand-in for com.zallador.plm.sd.provision.api.ProductSelection: a product of a session, installed (local) or not, selected or not. */
public class ProductSelection {

    private final Product product;
    private final boolean local;
    private boolean selected;

    public ProductSelection(Product product, boolean local, boolean selected) {
        this.product = product;
        this.local = local;
        this.selected = selected;
    }

    public Product getProduct() {
        return product;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return product + (local ? " (installed)" : "") + (selected ? " selected" : "");
    }
}
