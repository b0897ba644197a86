/*
 * Starts the first OSGi framework found by ServiceLoader in a temporary storage directory and
 * drives DataSourceRegistry through it. Two configurations, one plain and one marked xa, should
 * each be registered as a DataSource service on in-memory H2 databases. Deleting a configuration
 * should remove its service and close its pool, and closing the registry should leave no
 * DataSource service at all.
 */
package com.zallador.platform.jdbc.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

import javax.sql.DataSource;
import javax.sql.XADataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

class DataSourceRegistryTest {

    @Test
    void configurationsBecomePooledDataSourcesUntilDeleted(@TempDir Path storage) throws Exception {
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next()
                .newFramework(Map.of("org.osgi.framework.storage", storage.toString()));
        framework.start();
        try {
            BundleContext bc = framework.getBundleContext();
            DataSourceRegistry registry = new DataSourceRegistry(bc);
            // The password is given as a char array, here an empty one.
            Hashtable<String, Object> props = new Hashtable<>(Map.of("url", "jdbc:h2:mem:plain",
                    "driverClassName", "org.h2.Driver", "username", "sa", "password", "".toCharArray()));
            registry.updated("pool-1", props);
            // A copy keeps the dictionary given for pool-1 unchanged. The second pool gets the xa
            // flag and its own database name.
            props = new Hashtable<>(props);
            props.put("xa", "true");
            props.put("url", "jdbc:h2:mem:xa");
            registry.updated("pool-2", props);

            // The xa property is expected on the service registration, so this filter finds the
            // second pool. Its service must also implement XADataSource.
            ServiceReference<DataSource> ref = bc.getServiceReferences(DataSource.class, "(xa=*)").iterator().next();
            assertTrue(bc.getService(ref) instanceof XADataSource);
            DataSource plain = bc.getService(bc.getServiceReferences(DataSource.class, "(!(xa=*))").iterator().next());
            try (Connection con = plain.getConnection()) {
                con.createStatement().execute("CREATE TABLE T AS SELECT 42 AS N");
            }

            // closing the pool closes its connections, which ends the in-memory database
            registry.deleted("pool-1");
            assertEquals(1, bc.getServiceReferences(DataSource.class, null).size());
            // A fresh connection to the same URL is expected to open a new empty database, so
            // reading T fails.
            try (Connection con = new org.h2.Driver().connect("jdbc:h2:mem:plain", new Properties())) {
                assertThrows(SQLException.class, () -> con.createStatement().executeQuery("SELECT N FROM T"));
            }
            // Closing the registry is expected to unregister the remaining xa pool too.
            registry.close();
            assertNull(bc.getServiceReference(DataSource.class));
        } finally {
            framework.stop();
            framework.waitForStop(10000);
        }
    }
}
