/*
 * Checks that loading a proxy configuration, changing only its host and updating it keeps the
 * password stored in the file. The properties file sits in the temp folder that the product proxy
 * reports as install directory, and with configuration "." the manager reads it there. Afterwards
 * the file is read back with Properties to compare host and password.
 */
package com.zallador.platform.management.configuration.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonPlatformProxyConfigurationManagerTest {

    @TempDir
    Path dir;

    /** A proxy loaded and updated without a security context keeps its stored password. */
    @Test
    void updatingWithoutSecurityContextKeepsStoredPassword() throws Exception {
        // This is the only file in the folder, so it is expected to be the manager's single
        // instance.
        Path file = dir.resolve("com.zallador.proxy.http.pid.properties");
        // The password is stored under the key @secure.password, and that key must keep its value
        // after the update.
        Files.writeString(file, "type=http\nhost=proxy1\nport=8080\nuser=bob\n@secure.password=secret\n");
        ProductEx product = (ProductEx) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ProductEx.class },
                (p, m, a) -> "getSuiteInstallDirectory".equals(m.getName()) ? dir.toFile() : null);
        RuntimeComponentEx rc = (RuntimeComponentEx) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RuntimeComponentEx.class },
                (p, m, a) -> "getProduct".equals(m.getName()) ? product : "getId".equals(m.getName()) ? "OSGI-SPM" : null);
        CommonPlatformProxyConfigurationManager manager = new CommonPlatformProxyConfigurationManager();
        manager.activate(Map.of("configuration", "."));

        ConfigurationInstance instance = manager.getConfigurationInstances(rc).iterator().next();
        // The name is fully qualified because java.lang.reflect.Proxy is imported under the same
        // simple name.
        com.zallador.platform.management.configuration.common.types.proxyserversettings.Proxy proxy =
                (com.zallador.platform.management.configuration.common.types.proxyserversettings.Proxy) manager
                        .loadConfiguration(rc, instance, ConfigurationStatus.CURRENT);
        // Only the host changes, and the loaded password goes back untouched.
        proxy.setHost("proxy2");
        manager.updateConfiguration(rc, instance, proxy);

        Properties stored = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            stored.load(in);
        }
        assertEquals("proxy2", stored.getProperty("host"));
        // Host shows the new value and the password keeps the old one.
        assertEquals("secret", stored.getProperty("@secure.password"));
    }
}
