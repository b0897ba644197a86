// Stand-in for com.zallador.install.osgi.instance.registry.IProductInstance of the installer's tooling.
package com.zallador.install.osgi.instance.registry;

/**
 * An instance of an installed product.
 */
public interface IProductInstance {

    String getInstanceName();
}
