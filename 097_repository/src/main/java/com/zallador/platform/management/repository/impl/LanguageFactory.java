/*
 * Builds Language objects from language packs, naming each locale in US English and marking it
 * INSTALLED when an installed product's id equals the pack's product name.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.InventoryService;
import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.repository.Language;
import com.zallador.platform.management.common.repository.LanguageSate;
import com.zallador.plm.sd.repository.units.ProductLP;

import java.util.Collection;
import java.util.Locale;

import org.apache.commons.lang.LocaleUtils;

/**
 * Factory class which creates Language instances.
 *
 */
public class LanguageFactory
{

    private InventoryService inventoryService;

    public LanguageFactory(final InventoryService inventoryService)
    {
        this.inventoryService = inventoryService;
    }

    /**
     * Create Language instance from ProductLP
     *
     * @param productLp Language Pack
     * @return Language instance
     * @throws PlatformManagerException
     */
    public Language create(final ProductLP productLp) throws PlatformManagerException
    {
        String localeId = productLp.getLocaleID();
        // LocaleUtils parses ids such as "fr_FR" into a Locale, shown as "French (France)"; a
        // malformed id makes it throw IllegalArgumentException.
        String displayName = LocaleUtils.toLocale(localeId).getDisplayName(Locale.US);
        Collection<Product> installedProducts = inventoryService.getInstalledProducts();
        // The match is exact and case-sensitive, and the first hit returns, so duplicates in the
        // inventory change nothing.
        for(Product installedProduct : installedProducts)
        {
            if(installedProduct.getId().equals(productLp.getProductName()))
            {
                return new Language(localeId, displayName, LanguageSate.INSTALLED);
            }
        }
        return new Language(localeId, displayName, LanguageSate.NOT_INSTALLED);
    }
}
