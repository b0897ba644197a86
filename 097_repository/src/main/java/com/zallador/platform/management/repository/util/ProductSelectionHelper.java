/*
 * Removes from one product selection list every entry whose product name and version both equal
 * those of an entry in a second list, using plain string equality.
 */
package com.zallador.platform.management.repository.util;

import com.zallador.plm.sd.provision.api.ProductSelection;

import java.util.Iterator;
import java.util.List;

public final class ProductSelectionHelper {

    private ProductSelectionHelper() {
    }

    /**
     * Edits prods in place through its iterator, so that list must support removal; prodsCurrent
     * is only read.
     */
    public static void removeSelectedProducts(List<ProductSelection> prodsCurrent, List<ProductSelection> prods) {
        Iterator<ProductSelection> iter = prods.iterator();
        while (iter.hasNext()) {
            ProductSelection prod = iter.next();
            String name = prod.getProduct().getProductName();
            String version = prod.getProduct().getProductVersion();
            if (skip(prodsCurrent, name, version)) {
                iter.remove();
            }
        }
    }

    /**
     * True when some entry has both the same name and the same version. Names or versions that
     * differ only in case do not match.
     */
    public static boolean skip(List<ProductSelection> prods, String name, String version) {
        for (ProductSelection prod : prods) {
            String name1 = prod.getProduct().getProductName();
            String version1 = prod.getProduct().getProductVersion();
            if (name.equals(name1) && version.equals(version1)) {
                return true;
            }
        }
        return false;
    }
}
