/*
 * Checks that loading a trust store configuration and saving it back, as applying a snapshot does,
 * keeps the same file and its stored password. The loaded model gives the password as an empty
 * string. Saving that model with only a changed description must not overwrite the stored secret,
 * and must not write the store under another file name.
 */
package com.zallador.platform.management.osgi.configuration.keystoretruststore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.configuration.common.types.keystore.KeystoreTruststoreSettings;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.util.ConfigurationPropertiesTools;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A trust store's configuration read and written back (as a snapshot applies it) keeps its file and password. */
class TruststoreSettingsConfigurationManagerTest {

    @TempDir
    Path propsloader;

    @Test
    void loadedThenUpdatedKeepsFileNameAndPassword() throws Exception {
        Path file = propsloader.resolve("com.zallador.security.trust.store.configuration.pid-ts1.properties");
        Files.writeString(file, "alias=ts1\nurl=/tmp/ts1.jks\ntype=JKS\npassword=secret\n");
        ConfigurationInstance instance = ConfigurationFactory.createConfigurationInstance("COMMON-PORTS-ts1", "OSGI-SPM",
                "COMMON-TRUSTSTORES", "TRUSTSTORE ts1", file.getFileName().toString(), file.toUri().toURL());
        TruststoreSettingsConfigurationManager manager = new TruststoreSettingsConfigurationManager();

        KeystoreTruststoreSettings settings = (KeystoreTruststoreSettings) manager.loadConfiguration(null, instance, null);
        // The stored password is not handed out on load: it reads back empty.
        assertEquals("", settings.getTruststore().get(0).getPassword());
        settings.getTruststore().get(0).setDescription("changed");
        // The same instance used for loading also directs the save.
        manager.updateConfiguration(null, instance, settings);

        try (var files = Files.list(propsloader)) {
            // The folder holds only the original file, so the update wrote in place rather than
            // adding a file.
            assertEquals(List.of(file), files.collect(Collectors.toList()));
        }
        Properties stored = ConfigurationPropertiesTools.readConfiguration(file.toUri().toURL());
        // The empty password in the model did not replace the stored one, while the description
        // change was written.
        assertEquals("secret", stored.getProperty("password"));
        assertEquals("changed", stored.getProperty("description"));
    }
}
