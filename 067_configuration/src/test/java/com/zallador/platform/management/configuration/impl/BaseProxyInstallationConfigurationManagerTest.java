/*
 * Checks that the installation configuration manager turns each installation file in its
 * configuration folder into a configuration instance. The product and runtime component are
 * dynamic proxies that answer only the calls the test provides: the product's suite install
 * directory is the temp folder, and the component's id is OSGI-SPM. Every other call returns null.
 * The file sits straight in the temp folder and the configuration path is ".", so the manager is
 * expected to resolve the folder against the install directory.
 */
package com.zallador.platform.management.configuration.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.configuration.spi.CommonProxyInstallationConfigurationManager;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BaseProxyInstallationConfigurationManagerTest {

    @TempDir
    Path dir;

    /** Each installation file in the configuration folder gives one instance, named after the installation. */
    @Test
    void listsAnInstanceForEachInstallationFile() throws Exception {
        // The file name comes from FILE_NAME_FORMAT with main, and its installationName property
        // has the same value.
        Files.writeString(dir.resolve(String.format(BaseProxyInstallationConfigurationManager.FILE_NAME_FORMAT, "main")),
                "installationName=main\n");
        // Any unanswered method on these proxies returns null, so a call to a method with a
        // primitive return type would throw NullPointerException.
        ProductEx product = (ProductEx) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ProductEx.class },
                (p, m, a) -> "getSuiteInstallDirectory".equals(m.getName()) ? dir.toFile() : null);
        RuntimeComponentEx rc = (RuntimeComponentEx) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RuntimeComponentEx.class },
                (p, m, a) -> "getProduct".equals(m.getName()) ? product : "getId".equals(m.getName()) ? "OSGI-SPM" : null);
        BaseProxyInstallationConfigurationManager manager = new CommonProxyInstallationConfigurationManager();
        manager.activate(Map.of("configuration", "."));

        List<ConfigurationInstance> instances = manager.getCustomConfigurationInstances(rc);

        assertEquals(1, instances.size());
        // The instance id is the configuration type id, then a dash, then the installation name.
        assertEquals(manager.getConfigurationType().getId() + "-main", instances.get(0).getId());
    }
}
