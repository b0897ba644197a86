/*
 * Manages the JDBC pool configurations of an OSGi runtime component: it lists them, reads them
 * into JDBCSettings objects, writes Pool objects back, and creates and deletes them. It is
 * registered as a Declarative Services component that provides ConfigurationManager, and the
 * component properties limit it to OSGI-* runtime components and the COMMON-JDBC configuration
 * type. Loading maps a .properties file through getJDBCSettings, and updating maps a Pool back
 * through updateConfigurationProperties before writing. The load, update and delete methods first
 * check that the instance belongs to the JDBC pid and return null if it does not. The class holds
 * no instance state, only static key constants and a logger.
 */
package com.zallador.platform.management.osgi.configuration.jdbc;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.DatabaseServer;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.DatabaseServerType;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.Driver;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.JDBCSettings;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.Pool;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.configuration.OSGiConfigurationUtil;
import com.zallador.platform.management.osgi.configuration.builder.ConfigurationInstanceBuilder;
import com.zallador.platform.management.osgi.configuration.builder.ConfigurationInstanceBuilderFactory;
import com.zallador.platform.management.util.ConfigurationPropertiesTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;

/**
 * Creates a custom configuration manager to edit the
 * ConfigurationType<i>JDBCSettingsType</i> which write into the file system
 * file types: .properties
 *
 */
@Component(service = ConfigurationManager.class, property = { "runtimeComponentId=OSGI-*", "configurationTypeId=COMMON-JDBC", "category=PROCESS" })
public class JDBCPoolSettingsConfigurationManager implements ConfigurationManager
{
    // Suffix for the file names built from the pid and pool alias in createConfiguration and
    // updateConfiguration.
    private static final String PROPERTIES_SUFFIX = ".properties"; //$NON-NLS-1$
    private static Logger logger = LoggerFactory.getSlf4jLogger(JDBCPoolSettingsConfigurationManager.class);

    // there is only one configuration type with pid = <code>JDBC_CONFIGURATION_PID</code>
    private static final String JDBC_CONFIGURATION_PID = "com.zallador.jdbc.pid"; //$NON-NLS-1$

    /**
     * logging messages
     */
    private static final String FAILED_CONFIGURATION_INSTANCE_CREATION_MESAGE_ID = "[SPMOGIE0094]"; //$NON-NLS-1$

    // preconfigured properties
    private static final String POOL_ALIAS = "pool.alias";
    private static final String POOL_DESCRIPTION = "pool.description";
    private static final String POOL_NAME = "pool.name";
    private static final String POOL_PRIMARY = "pool.primary";
    private static final String POOL_CACHE = "pool.cacheStatements";
    private static final String POOL_MAX_STATEMENTS = "pool.maxStatementsInCache";
    private static final String POOL_MIN_SIZE = "pool.minSize";
    private static final String POOL_RAMP_DELAY = "pool.rampUpDelay";
    private static final String POOL_RETRIES = "pool.retries";
    private static final String POOL_RETRIES_BACKOFF = "pool.retriesBackoff";
    private static final String DB_TYPE = "dbServer.type";
    private static final String DB_SID = "dbServer.sid";
    private static final String DB_DATABASE = "dbServer.database";
    private static final String DB_HOST = "dbServer.host";
    private static final String DB_PORT = "dbServer.port";
    private static final String DRIVER_ALIAS = "driver.alias";

    // standard Properties but with renames attributes in this collections
    private static final String POOL_ENABLED = "enabled";
    // These keys have no pool., dbServer. or driver. prefix, so the same file holds flat names
    // such as url and username next to the prefixed ones.
    private static final String DRIVER_CLASS = "driverClassName";
    private static final String DB_USER = "username";
    private static final String DB_PASS = "password";
    private static final String DB_URL = "url";
    private static final String POOL_INIT_SIZE = "initialSize";
    private static final String POOL_MAX_SIZE = "maxActive";
    private static final String POOL_MAX_IDLE = "maxIdle";

    public ConfigurationType getConfigurationType ()
    {
        // use the static createCommonJDBC method of ConfigurationTypesFactory to get an JDBCSettingsType object
        return ConfigurationTypesFactory.createCommonJDBC();
    }

    // Builders come from the shared builder factory and are scoped to the JDBC pid, so only JDBC
    // configuration files of this runtime component become instances.
    @Override
    public Collection<ConfigurationInstance> getConfigurationInstances (final RuntimeComponentEx runtimeComponent)
    {
        // configurationInstances are only generating from JDBC configurations
        ConfigurationInstanceBuilderFactory builderFactory = ConfigurationInstanceBuilderFactory.getInstance();
        // Each builder stands for one candidate configuration of the component; an empty
        // collection just yields an empty result.
        Collection<ConfigurationInstanceBuilder> builders = builderFactory.createJdbcBuilders(runtimeComponent,
                JDBC_CONFIGURATION_PID);
        Collection<ConfigurationInstance> configurationInstances = new ArrayList<ConfigurationInstance>();

        // A builder that fails is logged and skipped, so one broken configuration does not stop
        // the others from being listed.
        for (ConfigurationInstanceBuilder builder : builders)
        {
            try
            {
                ConfigurationInstance configurationInstance = builder.constructConfigurationInstance();
                configurationInstances.add(configurationInstance);
            }
            catch (PlatformManagerException e)
            {
                // let this be logged as a warning
                logger.warn(FAILED_CONFIGURATION_INSTANCE_CREATION_MESAGE_ID, e);
            }
        }
        // The list may be shorter than the builder collection when some constructions failed, and
        // it is empty, never null, when none succeed.
        return configurationInstances;
    }
    
    // Reads the instance's properties file and turns it into a JDBCSettings that holds a single
    // Pool.
    @Override
    public Object loadConfiguration (final RuntimeComponentEx runtimeComponent,
                                     final ConfigurationInstance configurationInstance,
                                     final ConfigurationStatus status) throws IOException, PlatformManagerException
    {
        // only JDBC configurations are loaded, returned as JDBCSettings
        // if the configurationInstance has another type, return null
        if (!OSGiConfigurationUtil.isConfigInstanceOfType(JDBC_CONFIGURATION_PID, configurationInstance))
        {
            // A null result here means the instance belongs to some other pid, not that loading
            // failed.
            return null;
        }

        // The file is read before the id check, so an unreadable URL surfaces as IOException even
        // when the id is missing.
        Properties configInstanceProps = ConfigurationPropertiesTools.readConfiguration(configurationInstance.getURL());

        // The id must be non-null and at least one character long; an empty id is rejected the
        // same way as a missing one.
        if (configurationInstance.getId() != null && configurationInstance.getId().length() >= 1)
        {
            return getJDBCSettings(configInstanceProps);
        }
        else
        {
            logger.error("Missing required configuration: configurationInstance.id");
            // This is an unchecked exception, so callers that handle only IOException and
            // PlatformManagerException will not catch it.
            throw new IllegalArgumentException("Missing required configuration: configurationInstance.id");
        }
    }

    // Merges a Pool into the existing properties file and writes it back, returning
    // PENDING_SCHEDULED_RELOAD on success.
    @Override
    public ConfigurationStatus updateConfiguration (final RuntimeComponentEx runtimeComponent,
                                                    final ConfigurationInstance configurationInstance,
                                                    final Object configurationObject) throws IOException,
            PlatformManagerException
    {
        if (!OSGiConfigurationUtil.isConfigInstanceOfType(JDBC_CONFIGURATION_PID, configurationInstance))
        {
            return null;
        }

        // The configuration object must be a Pool, otherwise the cast throws ClassCastException.
        Pool pool = (Pool) configurationObject;
        Properties configInstanceProps = ConfigurationPropertiesTools.readConfiguration(configurationInstance.getURL());

        // set new values from the Pool and write into the file
        updateConfigurationProperties(pool, configInstanceProps);

        // get the new file name
        String newFileName = JDBC_CONFIGURATION_PID + pool.getAlias() + PROPERTIES_SUFFIX;

        // The existing properties are read first so that keys this class does not map survive the
        // rewrite. The target name follows the pool alias, so alias main gives
        // com.zallador.jdbc.pidmain.properties, and renaming the alias changes the file name.
        OSGiConfigurationUtil.writeConfiguration(configurationInstance, configInstanceProps, newFileName);

        // if everything is fine we return <code>ConfigurationStatus.PENDING_SCHEDULED_RELOAD</code>
        return ConfigurationStatus.PENDING_SCHEDULED_RELOAD;
    }

    // Only builds the file name from the alias and lets OSGiConfigurationUtil create the
    // configuration. No pool values are written here; that happens through updateConfiguration.
    @Override
    public ConfigurationInstance createConfiguration (final RuntimeComponentEx runtimeComponent,
                                                      final Object configurationObject) throws IOException,
            PlatformManagerException
    {
        Pool pool = (Pool) configurationObject;
        // A configuration is created for any non-null alias, giving
        // com.zallador.jdbc.pid<alias>.properties. A null alias returns null
        // and nothing is created.
        if (pool.getAlias() != null)
        {
            // build the configuration file name and location
            String configurationFileName = new StringBuilder(JDBC_CONFIGURATION_PID).append(pool.getAlias())
                    .append(PROPERTIES_SUFFIX).toString();

            // The alias is appended as it is, so the caller controls which characters reach the
            // file name.
            return OSGiConfigurationUtil.createNewConfiguration(runtimeComponent, configurationFileName);
        }
        
        return null;
    }

    // Deletion is delegated completely, and the status returned by the utility is passed on to the
    // caller.
    @Override
    public ConfigurationStatus deleteConfiguration (final RuntimeComponentEx runtimeComponent,
                                                    final ConfigurationInstance configurationInstance)
            throws PlatformManagerException
    {
        if (OSGiConfigurationUtil.isConfigInstanceOfType(JDBC_CONFIGURATION_PID, configurationInstance))
        {
            return OSGiConfigurationUtil.deleteConfiguration(configurationInstance);
        }
        // Null tells the caller the instance was not a JDBC configuration and nothing was deleted.
        return null;
    }

    // Converts flat properties into a JDBCSettings with exactly one Pool. Optional values are set
    // only when present and non-empty, so absent keys leave the Pool defaults untouched.
    protected JDBCSettings getJDBCSettings (Properties configProps)
    {
        JDBCSettings settings = new JDBCSettings();
        Pool pool = new Pool();

        // Alias and name are copied without checks and may be null when the keys are missing.
        pool.setAlias(configProps.getProperty(POOL_ALIAS));
        pool.setName(configProps.getProperty(POOL_NAME));

        String description = configProps.getProperty(POOL_DESCRIPTION);
        if (description != null && description.length() > 0)
            pool.setDescription(description);

        // Boolean.valueOf yields true only for "true" in any letter case; for example "yes"
        // becomes false.
        String value = configProps.getProperty(POOL_ENABLED);
        if (value != null && value.length() > 0)
            pool.setEnabled(Boolean.valueOf(value));

        value = configProps.getProperty(POOL_PRIMARY);
        if (value != null && value.length() > 0)
            pool.setPrimary(Boolean.valueOf(value));

        value = configProps.getProperty(POOL_CACHE);
        if (value != null && value.length() > 0)
            pool.setCacheStatements(Boolean.valueOf(value));

        value = configProps.getProperty(POOL_INIT_SIZE);
        // Numeric values must be plain decimal integers: "10" becomes 10, while "10 " or "ten"
        // throws NumberFormatException from the BigInteger constructor.
        if (value != null && value.length() > 0)
            pool.setInitialSize(new BigInteger(value));

        value = configProps.getProperty(POOL_MIN_SIZE);
        if (value != null && value.length() > 0)
            pool.setMinSize(new BigInteger(value));

        value = configProps.getProperty(POOL_MAX_SIZE);
        if (value != null && value.length() > 0)
            pool.setMaxSize(new BigInteger(value));

        value = configProps.getProperty(POOL_MAX_IDLE);
        if (value != null && value.length() > 0)
            pool.setMaxIdleTime(new BigInteger(value));

        value = configProps.getProperty(POOL_RAMP_DELAY);
        if (value != null && value.length() > 0)
            pool.setRampUpDelay(new BigInteger(value));

        value = configProps.getProperty(POOL_RETRIES);
        if (value != null && value.length() > 0)
            pool.setRetries(new BigInteger(value));

        value = configProps.getProperty(POOL_RETRIES_BACKOFF);
        if (value != null && value.length() > 0)
            pool.setRetriesBackoff(new BigInteger(value));

        value = configProps.getProperty(POOL_MAX_STATEMENTS);
        if (value != null && value.length() > 0)
            pool.setMaxStatementsInCache(new BigInteger(value));

        // databaseserver object
        String dbServerType = configProps.getProperty(DB_TYPE);
        // The database server is built only when dbServer.type is present. Its other fields are
        // then copied even if their keys are missing.
        if (dbServerType != null && dbServerType.length() > 0)
        {
            DatabaseServer ds = new DatabaseServer();
            ds.setDatabase(configProps.getProperty(DB_DATABASE));
            // The type string must match one of the DatabaseServerType values; it is the same
            // string that updateConfigurationProperties writes with value().
            ds.setType(DatabaseServerType.fromValue(dbServerType));

            ds.setURL(configProps.getProperty(DB_URL));
            ds.setSID(configProps.getProperty(DB_SID));
            ds.setHost(configProps.getProperty(DB_HOST));
            // Once a type is given, dbServer.port must hold an integer, because Integer.valueOf
            // throws NumberFormatException on a missing or non-numeric value.
            ds.setPortNumber(Integer.valueOf(configProps.getProperty(DB_PORT)));
            ds.setUser(configProps.getProperty(DB_USER));
            ds.setPassword(configProps.getProperty(DB_PASS));
            pool.setDatabaseServer(ds);
        }

        // database driver object
        String driverClass = configProps.getProperty(DRIVER_CLASS);
        // The driver is created only when driverClassName is non-empty; the driver alias may still
        // be null.
        if (driverClass != null && driverClass.length() > 0)
        {
            Driver driver = new Driver();
            driver.setAlias(configProps.getProperty(DRIVER_ALIAS));
            driver.setClazz(driverClass);
            pool.setDriver(driver);
        }

        // The Pool is added to the list that settings holds, which is the only way it is attached
        // to the result.
        settings.getPool().add(pool);
        return settings;
    }
    
    /**
     * Update the <code>configInstanceProps</code> with properties from <code>pool</code>
     * 
     * @param configInstanceProps
     *            properties
     * @param pool
     *            a new <code>Pool</code> used to update the properties
     */
    protected void updateConfigurationProperties (final Pool pool, final Properties configInstanceProps)
    {
        // Properties does not accept null values, so alias, name and the server and driver fields
        // set directly below must all be non-null. Only the optional fields go through
        // setOrRemove.
        configInstanceProps.setProperty(POOL_ALIAS, pool.getAlias());
        // Description is optional, as in getJDBCSettings; when unset the key is removed,
        // because Properties cannot hold a null value.
        setOrRemove(configInstanceProps, POOL_DESCRIPTION, pool.getDescription());
        configInstanceProps.setProperty(POOL_NAME, pool.getName());

        // Enabled and cacheStatements are removed when unset, so a later load keeps the Pool
        // default instead of reading false.
        setOrRemove(configInstanceProps, POOL_ENABLED, pool.isEnabled());

        // Primary is always written through String.valueOf, so the key is present after every
        // update, unlike enabled.
        configInstanceProps.setProperty(POOL_PRIMARY, String.valueOf(pool.isPrimary()));

        setOrRemove(configInstanceProps, POOL_CACHE, pool.isCacheStatements());

        // The decimal form of the number is written, for example 5 becomes "5", which
        // getJDBCSettings parses back with new BigInteger; unset values remove the key.
        setOrRemove(configInstanceProps, POOL_INIT_SIZE, pool.getInitialSize());

        setOrRemove(configInstanceProps, POOL_MIN_SIZE, pool.getMinSize());

        setOrRemove(configInstanceProps, POOL_MAX_SIZE, pool.getMaxSize());

        setOrRemove(configInstanceProps, POOL_MAX_IDLE, pool.getMaxIdleTime());

        setOrRemove(configInstanceProps, POOL_RAMP_DELAY, pool.getRampUpDelay());

        setOrRemove(configInstanceProps, POOL_RETRIES, pool.getRetries());

        setOrRemove(configInstanceProps, POOL_RETRIES_BACKOFF, pool.getRetriesBackoff());

        setOrRemove(configInstanceProps, POOL_MAX_STATEMENTS, pool.getMaxStatementsInCache());

        // databaseserver object
        DatabaseServer ds = pool.getDatabaseServer();

        // Both the database server and the driver are dereferenced without a null check, so the
        // Pool passed in must carry both.
        configInstanceProps.setProperty(DB_TYPE, ds.getType().value());
        configInstanceProps.setProperty(DB_DATABASE, ds.getDatabase());
        configInstanceProps.setProperty(DB_SID, ds.getSID());
        configInstanceProps.setProperty(DB_URL, ds.getURL());
        configInstanceProps.setProperty(DB_HOST, ds.getHost());
        // The port is written in decimal so that Integer.valueOf in getJDBCSettings can read it
        // back; for example 5432 becomes "5432".
        configInstanceProps.setProperty(DB_PORT, String.valueOf(ds.getPortNumber()));
        configInstanceProps.setProperty(DB_USER, ds.getUser());
        configInstanceProps.setProperty(DB_PASS, ds.getPassword());

        // database driver object
        Driver driver = pool.getDriver();

        // The driver class goes under the flat driverClassName key, which getJDBCSettings uses to
        // decide whether a Driver exists at all.
        configInstanceProps.setProperty(DRIVER_CLASS, driver.getClazz());
        configInstanceProps.setProperty(DRIVER_ALIAS, driver.getAlias());
    }

    // Writes value.toString() under the key, or removes the key when the value is null, because
    // Properties cannot store null. Removing the key makes getJDBCSettings skip that field on the
    // next load.
    private static void setOrRemove (final Properties props, final String key, final Object value)
    {
        if (value != null)
            props.setProperty(key, value.toString());
        else
            props.remove(key);
    }
}
