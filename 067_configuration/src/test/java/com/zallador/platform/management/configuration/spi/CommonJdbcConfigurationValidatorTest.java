/*
 * Checks that CommonJdbcConfigurationValidator refuses a new JDBC configuration with a primary
 * pool when a stored configuration of the same component already has one. The configuration
 * service is a proxy that lists two stored COMMON-JDBC instances and answers loadConfiguration
 * from a map, so the validator can reach stored settings only through getConfigurationInstances
 * and loadConfiguration. Helper methods build Derby pools and settings with one pool each.
 */
package com.zallador.platform.management.configuration.spi;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.DatabaseServer;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.DatabaseServerType;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.JDBCSettings;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.Pool;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CommonJdbcConfigurationValidatorTest {

    /** The primary pool of an earlier stored configuration still counts when the last one has none. */
    @Test
    void aSecondPrimaryPoolIsRefusedWhateverStoredConfigurationHoldsTheFirst() {
        // Settings are keyed by instance id: a holds primary pool a, and b holds non-primary pool
        // b.
        Map<String, JDBCSettings> stored = Map.of("COMMON-JDBC-a", settings(pool("a", true)), "COMMON-JDBC-b", settings(pool("b", false)));
        List<ConfigurationInstance> instances = List.of(instance("COMMON-JDBC-a"), instance("COMMON-JDBC-b"));
        ConfigurationService service = (ConfigurationService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ConfigurationService.class },
                (p, m, a) -> "getConfigurationInstances".equals(m.getName()) ? instances
                        : "loadConfiguration".equals(m.getName()) ? stored.get(a[1]) : null);
        RuntimeComponent rc = (RuntimeComponent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RuntimeComponent.class }, (p, m, a) -> "getId".equals(m.getName()) ? "OSGI-SPM" : null);
        // Only the configuration service is injected before validating.
        CommonJdbcConfigurationValidator validator = new CommonJdbcConfigurationValidator();
        validator.setConfigurationService(service);

        // New settings with primary pool c would make a second primary next to stored pool a, so
        // validateNewConfiguration is expected to throw ConfigurationValidationException. Its
        // middle argument is null.
        JDBCSettings newSettings = settings(pool("c", true));

        assertThrows(ConfigurationValidationException.class, () -> validator.validateNewConfiguration(rc, null, newSettings));
    }

    private static ConfigurationInstance instance(String id) {
        // A stub instance that answers only its id and the type id COMMON-JDBC.
        return (ConfigurationInstance) Proxy.newProxyInstance(CommonJdbcConfigurationValidatorTest.class.getClassLoader(),
                new Class<?>[] { ConfigurationInstance.class },
                (p, m, a) -> "getId".equals(m.getName()) ? id : "getConfigurationTypeId".equals(m.getName()) ? "COMMON-JDBC" : null);
    }

    /**
     * Each pool gets a Derby server whose URL is jdbc:derby: plus the alias, so pools differ only
     * in alias and primary flag.
     */
    private static Pool pool(String alias, boolean primary) {
        DatabaseServer server = new DatabaseServer();
        server.setType(DatabaseServerType.DERBY);
        server.setURL("jdbc:derby:" + alias);
        Pool pool = new Pool();
        pool.setAlias(alias);
        pool.setPrimary(primary);
        pool.setDatabaseServer(server);
        return pool;
    }

    /**
     * Adds the pool to the list that getPool returns on fresh settings.
     */
    private static JDBCSettings settings(Pool pool) {
        JDBCSettings settings = new JDBCSettings();
        settings.getPool().add(pool);
        return settings;
    }
}
