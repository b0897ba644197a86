/*
 * Tests that DefaultInstanceManagement runs the configured script with the create.command
 * template. Placeholders are filled from the given properties and the product code, and each
 * template word stays one argument even when its value contains a space. The script writes its
 * arguments one per line to args.txt.
 */
package com.zallador.platform.management.instance.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.management.inventory.spi.ProductEx;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

class DefaultInstanceManagementTest {

    @Test
    @DisabledOnOs(OS.WINDOWS)
    void createRunsTheProductsScriptWithOneArgumentPerValue(@TempDir Path root) throws Exception {
        Path script = Files.createDirectories(root.resolve("bin")).resolve("instance.sh");
        // printf '%s\n' writes each argument on its own line. The relative path makes args.txt
        // land in the script's working directory, which the final assertion expects to be bin.
        Files.writeString(script, "#!/bin/sh\nprintf '%s\\n' \"$@\" > args.txt\n");
        script.toFile().setExecutable(true);
        System.setProperty("com.zallador.install.root", root.toString());

        DefaultInstanceManagement management = new DefaultInstanceManagement();
        // The script is given without .sh, and the run finding bin/instance.sh relies on that.
        management.activate(Map.of("script", "bin/instance", "create.command", "create -name ${instance.name} -product ${product.code}"));
        ProductEx product = (ProductEx) Proxy.newProxyInstance(ProductEx.class.getClassLoader(), new Class<?>[] { ProductEx.class },
                (p, m, a) -> m.getName().equals("getCode") ? "IS" : null);
        Properties properties = new Properties();
        // The space keeps the name as one argument only if the template is split before
        // substitution.
        properties.setProperty("instance.name", "my inst");

        // createInstance returns a callable, and calling it here runs the script in the test
        // thread.
        InstanceManagementOperationResult result = management.createInstance(product, properties).call();

        assertEquals("my inst", result.getInstanceName());
        assertEquals(List.of("create", "-name", "my inst", "-product", "IS"), Files.readAllLines(root.resolve("bin/args.txt")));
    }
}
