/*
 * Checks that deleting a configuration instance removes its properties file even when the folder
 * path has a space in it. The instance is built from the file's URL, in which toUri
 * percent-encodes the space, so deletion has to map that URL back to the real file.
 */
package com.zallador.platform.management.osgi.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A configuration file is deleted wherever its profile lies. */
class OSGiConfigurationUtilTest {

    @TempDir
    Path dir;

    @Test
    void deletesAConfigurationInAProfilePathWithASpace() throws Exception {
        Path file = Files.createDirectories(dir.resolve("my profile")).resolve("com.zallador.jdbc.pid-p1.properties");
        Files.writeString(file, "alias=p1\n");
        // Only the file name and the URL locate the file; the ids and the label are fixed strings.
        ConfigurationInstance instance = ConfigurationFactory.createConfigurationInstance("COMMON-PORTS-p1", "OSGI-SPM",
                "COMMON-JDBC", "JDBC p1", file.getFileName().toString(), file.toUri().toURL());

        // DELETED is returned, and the file is also gone from disk.
        assertEquals(ConfigurationStatus.DELETED, OSGiConfigurationUtil.deleteConfiguration(instance));
        assertFalse(Files.exists(file));
    }
}
