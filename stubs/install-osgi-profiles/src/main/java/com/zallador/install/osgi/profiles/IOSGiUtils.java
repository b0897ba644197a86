// Stand-in for com.zallador.install.osgi.profiles.IOSGiUtils of the installer's tooling.
package com.zallador.install.osgi.profiles;

import com.zallador.install.osgi.instance.registry.IProductInstance;
import com.zallador.install.tools.ToolException;

import java.util.Collection;

/**
 * Reads the OSGi profiles of an installation.
 */
public interface IOSGiUtils {

    Collection<IProductInstance> getProductInstances(String productId) throws ToolException;
}
