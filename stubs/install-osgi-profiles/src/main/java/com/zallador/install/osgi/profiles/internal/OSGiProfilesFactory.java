// Stand-in for the installer's OSGi profile tooling: the profiles of the installation's folder.
package com.zallador.install.osgi.profiles.internal;

import com.zallador.install.osgi.instance.registry.IProductInstance;
import com.zallador.install.osgi.profiles.IOSGiProfilesFactory;
import com.zallador.install.osgi.profiles.IOSGiUtils;
import com.zallador.install.tools.ToolException;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.osgi.service.component.annotations.Component;

/**
 * The instances of a product are the folders of the installation's profiles folder
 * (com.zallador.install.root/profiles) named after it, PRODUCT or PRODUCT_SUFFIX; every profile is
 * an instance of the OSGi platform product OSGI. An instance is named as its folder.
 */
@Component(service = IOSGiProfilesFactory.class)
public class OSGiProfilesFactory implements IOSGiProfilesFactory, IOSGiUtils {

    static final String INSTALL_ROOT = "com.zallador.install.root";

    /** The OSGi platform product, which each profile runs. */
    static final String OSGI_PRODUCT = "OSGI";

    private final Path profiles = Paths.get(System.getProperty(INSTALL_ROOT, "."), "profiles");

    @Override
    public IOSGiUtils getOSGiUtils() {
        return this;
    }

    @Override
    public Collection<IProductInstance> getProductInstances(String productId) throws ToolException {
        List<IProductInstance> instances = new ArrayList<>();
        if (!Files.isDirectory(profiles)) {
            return instances;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(profiles, Files::isDirectory)) {
            for (Path profile : stream) {
                String name = profile.getFileName().toString();
                if (OSGI_PRODUCT.equals(productId) || name.equals(productId) || name.startsWith(productId + "_")) {
                    instances.add(() -> name);
                }
            }
        } catch (IOException e) {
            throw new ToolException("Cannot read the profiles folder " + profiles, e);
        }
        return instances;
    }
}
