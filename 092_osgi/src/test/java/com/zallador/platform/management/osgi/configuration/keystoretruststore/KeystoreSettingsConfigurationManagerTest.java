/*
 * Checks that a key store properties file holding a url loads as a store that is not HSM based.
 * The file is written into a temporary propsloader folder and read through a configuration
 * instance built on its file URL, with a null realm and status.
 */
package com.zallador.platform.management.osgi.configuration.keystoretruststore;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.configuration.common.types.keystore.KeystoreTruststoreSettings;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeystoreSettingsConfigurationManagerTest {

    @TempDir
    Path propsloader;

    /** A key store file names a store file by its url, so it loads as not HSM based. */
    @Test
    void storedKeystoreLoadsAsNotHsmBased() throws Exception {
        Path file = propsloader.resolve("com.zallador.security.key.store.configuration.pid-ks1.properties");
        // Only alias, url, type and password are set.
        Files.writeString(file, "alias=ks1\nurl=/tmp/ks1.jks\ntype=JKS\npassword=secret\n");
        ConfigurationInstance instance = ConfigurationFactory.createConfigurationInstance("COMMON-KEYSTORES-ks1", "OSGI-SPM",
                "COMMON-KEYSTORES", "KEYSTORE ks1", file.getFileName().toString(), file.toUri().toURL());

        KeystoreTruststoreSettings settings = (KeystoreTruststoreSettings) new KeystoreSettingsConfigurationManager()
                .loadConfiguration(null, instance, null);

        // The file describes one key store, so it is the first entry.
        assertFalse(settings.getKeystore().get(0).isHSMBased());
    }
}
