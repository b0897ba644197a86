/*
 * Creates and deletes a node id configuration for a component installed in a folder whose name
 * contains a space. The ProductEx proxy answers every method with that install folder. The
 * component proxy answers getProduct with the product and any other method with OSGI-SPM. The test
 * checks that deleteConfiguration reports DELETED and that the node id file under common/conf no
 * longer exists.
 */
package com.zallador.platform.management.spm.configuration.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The node id file of an installation. */
class NodeIdConfigurationManagerTest {

    @TempDir
    Path tempDir;

    @Test
    void nodeIdInAnInstallDirWithASpaceIsDeleted() throws Exception {
        File installDir = new File(tempDir.toFile(), "install dir");
        File confDir = new File(installDir, "common/conf");
        // The conf folder must exist before createConfiguration writes the node id file into it.
        confDir.mkdirs();
        ProductEx product = (ProductEx) Proxy.newProxyInstance(ProductEx.class.getClassLoader(), new Class<?>[] {ProductEx.class},
                (proxy, method, args) -> installDir);
        RuntimeComponentEx component = (RuntimeComponentEx) Proxy.newProxyInstance(RuntimeComponentEx.class.getClassLoader(),
                new Class<?>[] {RuntimeComponentEx.class},
                (proxy, method, args) -> "getProduct".equals(method.getName()) ? product : "OSGI-SPM");
        NodeIdConfigurationManager manager = new NodeIdConfigurationManager();

        ConfigurationInstance instance = manager.createConfiguration(component, "node-1");
        assertEquals(ConfigurationStatus.DELETED, manager.deleteConfiguration(component, instance));
        // The file is checked on disk, so the status alone is not enough for the test to pass.
        assertFalse(new File(confDir, NodeIdConfigurationManager.NODE_ID_FILE_NAME).exists());
    }
}
