/*
 * Reports one engine runtime component for an installation proxy product to the platform
 * inventory. Before doing so, it creates the propsloader configuration folder under that product's
 * profile. Subclasses supply only the display name, and the rest of the inventory behaviour is
 * inherited from DefaultComponentInventory.
 */
package com.zallador.platform.management.installation.proxy.inventory.spi;

import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.inventory.spi.DefaultComponentInventory;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractInstallationProxyInventoryManagerImpl extends DefaultComponentInventory {
    private static final String PROFILES_DIR = "profiles";
    private static final String CONFIGURATION_DIR = "configuration";
    private static final String PROPSLOADER_DIR = "com.zallador.platform.config.propsloader";

    /**
     * Subclass hook whose value becomes the prefix of the component's display name, followed by "
     * Installation Proxy".
     */
    protected abstract String getProductDisplayName();

    /**
     * Builds a new one-element list on each call, so callers may modify the returned collection
     * freely.
     */
    public Collection<RuntimeComponentEx> getRuntimeComponents(ProductEx product) {
        // Make sure the profile's propsloader configuration directory exists.
        File suiteInstallDir = product.getSuiteInstallDirectory();
        // Resulting path is <suite install dir>/profiles/<product
        // id>/configuration/com.zallador.platform.config.propsloader; mkdirs also creates any
        // missing parents.
        File profileDir = new File(suiteInstallDir, PROFILES_DIR);
        // The product id is used directly as a folder name under profiles.
        File productProfileDir = new File(profileDir, product.getId());
        File configurationDir = new File(productProfileDir, CONFIGURATION_DIR);
        File propsLoaderDir = new File(configurationDir, PROPSLOADER_DIR);
        propsLoaderDir.mkdirs();

        Collection<RuntimeComponentEx> runtimeComponents = new ArrayList<RuntimeComponentEx>();
        // The component id is the product id plus "-ENGINE", so product "abc" gives "abc-ENGINE".
        // The product profile folder and its configuration folder computed above are passed in,
        // and the propsloader folder itself is not.
        runtimeComponents.add(RuntimeComponentFactory.createInstance(product, product.getId() + "-ENGINE", getProductDisplayName()
            + " Installation Proxy", Category.ENGINE, "OSGI-SPM", null, productProfileDir, configurationDir));
        return runtimeComponents;
    }

}
