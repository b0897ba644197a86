package com.zallador.plm.sd.provision.api;

import com.zallador.plm.sd.repository.units.ProductLP;

/** Stand-in for com.zallador.plm.sd.provision.api.ProductLPSelection: a language pack of a session. */
public class ProductLPSelection extends ProductSelection {

    public ProductLPSelection(ProductLP pack, boolean local, boolean selected) {
        super(pack, local, selected);
    }

    public ProductLP getProductLP() {
        return (ProductLP) getProduct();
    }
}
