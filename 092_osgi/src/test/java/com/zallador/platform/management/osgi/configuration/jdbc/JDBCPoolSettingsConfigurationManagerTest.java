/*
 * Checks a load, edit and save round trip for a JDBC pool properties file that has no description,
 * size or enabled keys. The file is written into a temporary propsloader folder, loaded as
 * settings, renamed and saved through updateConfiguration, then loaded again. The absent values
 * must come back as null.
 */
package com.zallador.platform.management.osgi.configuration.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.JDBCSettings;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.Pool;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A pool read from its file and saved back stays readable. */
class JDBCPoolSettingsConfigurationManagerTest {

    @TempDir
    Path propsloader;

    /**
     * A fresh instance is built for each call, always pointing at the same file URL, with fixed
     * ids and label.
     */
    private static ConfigurationInstance instance(Path file) throws Exception {
        return ConfigurationFactory.createConfigurationInstance("COMMON-PORTS-p1", "OSGI-SPM", "COMMON-JDBC", "JDBC p1",
                file.getFileName().toString(), file.toUri().toURL());
    }

    @Test
    void aPoolWithoutDescriptionOrSizesIsSavedAndReadBack() throws Exception {
        Path file = propsloader.resolve("com.zallador.jdbc.pidp1.properties");
        Files.writeString(file, "pool.alias=p1\npool.name=p1\ndbServer.type=POSTGRESQL\ndbServer.database=db\ndbServer.sid=db\n"
                + "dbServer.host=localhost\ndbServer.port=5432\nurl=jdbc:postgresql://localhost:5432/db\nusername=u\npassword=p\n"
                + "driverClassName=org.postgresql.Driver\ndriver.alias=pg\n");
        JDBCPoolSettingsConfigurationManager manager = new JDBCPoolSettingsConfigurationManager();

        // The realm and status are null. The first pool of the loaded settings is the one
        // described by the file.
        Pool pool = ((JDBCSettings) manager.loadConfiguration(null, instance(file), null)).getPool().get(0);
        pool.setName("p1 renamed");
        // Only the pool, not the whole settings object, is passed in for saving.
        manager.updateConfiguration(null, instance(file), pool);

        Pool saved = ((JDBCSettings) manager.loadConfiguration(null, instance(file), null)).getPool().get(0);
        assertEquals("p1 renamed", saved.getName());
        // The keys that were missing must still read as null after the save, not as defaults.
        assertNull(saved.getDescription());
        assertNull(saved.getInitialSize());
        assertNull(saved.isEnabled());
    }
}
