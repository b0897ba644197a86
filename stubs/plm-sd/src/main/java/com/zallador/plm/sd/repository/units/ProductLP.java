package com.zallador.plm.sd.repository.units;

import java.util.Properties;

/**
 * Stand-in for com.zallador.plm.sd.repository.units.ProductLP: a language pack of install.prop
 * (ID.parent, the product it translates, and ID.locale).
 */
public class ProductLP extends Product {

    public ProductLP(String name, Properties p, String release) {
        super(name, p, release);
    }

    @Override
    public boolean isLanguagePack() {
        return true;
    }

    public String getLocaleID() {
        return props.getProperty("locale");
    }

    /** The name of the product this pack belongs to. */
    public String getParentProductName() {
        return props.getProperty("parent");
    }

    public String getParentProductCanonicalID() {
        return props.getProperty("parent");
    }
}
