/*
 * Exposes a database configurator script as an OSGi `Administration` service. Each operation
 * copies the caller's arguments and renames every known template key to the script's short option
 * name. It then adds the action and passes everything to `fireUpSerialJob`, together with a log
 * map chosen by correlation id. `create`, `recreate`, `drop` and `migrate` return the started job
 * as a `SimpleJob`. The listing and catalog calls instead block on `waitForResult` and return the
 * script output, which `structuredCatalog` parses from JSON. The correlation id is read from the
 * SLF4J `MDC` of the calling thread.
 */
package com.zallador.platform.management.dbc.administration.impl;

import com.zallador.platform.management.administration.spi.Administration;
import com.zallador.platform.management.administration.spi.BaseAdministrationScriptExecutor;
import com.zallador.platform.management.common.JobDataMappings;
import com.zallador.platform.management.common.dbc.dto.DbcCatalog;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.dto.SimpleJob;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Modified;
import org.slf4j.Logger;
import org.slf4j.MDC;

@Component(name = "com.zallador.platform.management.administration.spi.Administration.SPM.database",
    service = Administration.class, configurationPolicy = ConfigurationPolicy.OPTIONAL,
    property = { "productId=SPM", "namespace=database", "script=common/db/bin/dbConfigurator" })
public class DBConfiguratorAdministration extends BaseAdministrationScriptExecutor implements Administration {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(DBConfiguratorAdministration.class);
    // Progress name given to every job started by this class.
    private final static String DB_CONFIGURATION_PROGRESS_NAME = "DBConfigurator";

    // Added as `version` only when defaults are requested, that is for `create`, `recreate`,
    // `drop` and `migrate`.
    private static final String DEFAULT_VERSION = "LATEST";

    // Resolves to `"LOG_ACCESS/OSGI-SPM-ENGINE/%s"`, where the trailing `%s` is still a
    // placeholder for the log alias.
    private static final String DCC_LOG = String.format("%s/%s/%s", "LOG_ACCESS",
            "OSGI-SPM-ENGINE", "%s");
    public static final String DCC_LOG_ALIAS_TEMPLATE = "dcc%s.log";
    // Becomes `"dcc-%s.log"`, while the default log is `"dcc.log"`, so correlation id `abc` yields
    // `"dcc-abc.log"`.
    private static final String DCC_CORRELATION_LOG_ALIAS_TEMPLATE = String.format(DCC_LOG_ALIAS_TEMPLATE, "-%s");
    private static final String DCC_DEFAULT_LOG = String.format(DCC_LOG_ALIAS_TEMPLATE, "");

    // Template key to script option name. Keys not listed here make the mapping throw.
    // `fromversion` and `srcVersion` both map to `fv`, so if both are given one value overwrites
    // the other, in `HashMap` iteration order. Dash-prefixed keys and `script` keep their own
    // names.
    private static Map<String,String> templateToScriptArguments = Collections.unmodifiableMap(Stream.of(
        new AbstractMap.SimpleEntry<>("db.type", "d"),
        new AbstractMap.SimpleEntry<>("product", "pr"),
        new AbstractMap.SimpleEntry<>("version", "v"),
        new AbstractMap.SimpleEntry<>("db.url", "l"),
        new AbstractMap.SimpleEntry<>("db.username", "u"),
        new AbstractMap.SimpleEntry<>("db.password", "p"),
        new AbstractMap.SimpleEntry<>("db.name", "n"),
        new AbstractMap.SimpleEntry<>("db.admin.username", "au"),
        new AbstractMap.SimpleEntry<>("db.admin.password", "ap"),
        new AbstractMap.SimpleEntry<>("db.tablespace.dir", "t"),
        new AbstractMap.SimpleEntry<>("db.tablespace.data", "tsdata"),
        new AbstractMap.SimpleEntry<>("db.tablespace.index", "tsindex"),
        new AbstractMap.SimpleEntry<>("db.tablespace.blob", "tsblob"),
        new AbstractMap.SimpleEntry<>("fromversion", "fv"),
        new AbstractMap.SimpleEntry<>("srcVersion", "fv"),
        new AbstractMap.SimpleEntry<>("component", "c"),
        new AbstractMap.SimpleEntry<>("catalog", "r"),
        new AbstractMap.SimpleEntry<>("-correlationid", "-correlationid"),
        new AbstractMap.SimpleEntry<>("-format", "-format"),
        new AbstractMap.SimpleEntry<>("-strict", "-strict"),
        new AbstractMap.SimpleEntry<>("script", "script")
    ).collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue)));

    @Override
    public SimpleJob create(ProductEx product, Map<String, String> arguments) throws PlatformManagerException {
        // Defaults are included, so a missing `version` becomes `LATEST` before it is renamed to
        // `v`.
        Map<String, String> copyArguments = copyArguments(arguments,true);
        mapSpecificDBConfigArguments(copyArguments, "create", false);
        return SimpleJob.create(fireUpSerialJob(copyArguments, DB_CONFIGURATION_PROGRESS_NAME, createLogDataMap()));
    }

    @Override
    public SimpleJob recreate(ProductEx product, Map<String, String> arguments) throws PlatformManagerException {
        Map<String, String> copyArguments = copyArguments(arguments,true);
        mapSpecificDBConfigArguments(copyArguments, "recreate", false);
        return SimpleJob.create(fireUpSerialJob(copyArguments, DB_CONFIGURATION_PROGRESS_NAME, createLogDataMap()));
    }

    @Override
    public SimpleJob drop(ProductEx product, Map<String, String> arguments) throws PlatformManagerException {
        Map<String, String> copyArguments = copyArguments(arguments,true);
        // Adds `-strict` with a null value; the mapping keeps it under the same name.
        copyArguments.put("-strict", null);
        mapSpecificDBConfigArguments(copyArguments, "drop", false);
        return SimpleJob.create(fireUpSerialJob(copyArguments, DB_CONFIGURATION_PROGRESS_NAME, createLogDataMap()));
    }

    @Override
    public SimpleJob migrate(ProductEx product, Map<String, String> arguments) throws PlatformManagerException {
        Map<String, String> copyArguments = copyArguments(arguments,true);
        mapSpecificDBConfigArguments(copyArguments, "migrate", false);
        return SimpleJob.create(fireUpSerialJob(copyArguments, DB_CONFIGURATION_PROGRESS_NAME, createLogDataMap()));
    }

    @Override
    public String actions(ProductEx product, Map<String, String> arguments) throws PlatformManagerException {
        // No defaults here. The list flag makes the action an option of its own, `pa` with an
        // empty value, rather than `a=pa`.
        Map<String, String> copyArguments = copyArguments(arguments,false);
        mapSpecificDBConfigArguments(copyArguments, "pa", true);
        return fireUpSerialJob(copyArguments, DB_CONFIGURATION_PROGRESS_NAME, createLogDataMap()).waitForResult();
    }

    @Override
    public String dbtypes(ProductEx product, Map<String, String> arguments) throws PlatformManagerException {
        Map<String, String> copyArguments = copyArguments(arguments,false);
        mapSpecificDBConfigArguments(copyArguments, "pd", true);
        return fireUpSerialJob(copyArguments, DB_CONFIGURATION_PROGRESS_NAME, createLogDataMap()).waitForResult();
    }

    @Override
    public String products(ProductEx product, Map<String, String> arguments) throws PlatformManagerException {
        Map<String, String> copyArguments = copyArguments(arguments,false);
        mapSpecificDBConfigArguments(copyArguments, "pp", true);
        return fireUpSerialJob(copyArguments, DB_CONFIGURATION_PROGRESS_NAME, createLogDataMap()).waitForResult();
    }

    @Override
    public String components(ProductEx product, Map<String, String> arguments) throws PlatformManagerException {
        Map<String, String> copyArguments = copyArguments(arguments,false);
        mapSpecificDBConfigArguments(copyArguments, "pc", true);
        return fireUpSerialJob(copyArguments, DB_CONFIGURATION_PROGRESS_NAME, createLogDataMap()).waitForResult();
    }

    @Override
    public String catalog(ProductEx product, Map<String, String> arguments) throws PlatformManagerException {
        // Same script call as `structuredCatalog`, but it asks for plain text output.
        return executeCatalog(arguments, "text");
    }

    @Override
    public DbcCatalog structuredCatalog(ProductEx product, Map<String, String> arguments) throws PlatformManagerException, IOException {
        logger.debug("Requesting structured catalog data from {} product", product.getId());
        // Requests JSON so the parser can find the `databaseName` and `installed` entries. When
        // they are absent it returns an empty `DbcCatalog`.
        String dbcCatalogOutput = executeCatalog(arguments, "json");

        DbConfiguratorCatalogParser parser = new DbConfiguratorCatalogParser();
        return parser.parse(dbcCatalogOutput);
    }


    private String executeCatalog(Map<String, String> arguments, String format) throws PlatformManagerException {
        Map<String, String> copyArguments = copyArguments(arguments,false);
        // Set before mapping; `-format` is in the table, so it survives under the same name.
        copyArguments.put("-format", format);
        mapSpecificDBConfigArguments(copyArguments, "catalog", false);
        return fireUpSerialJob(copyArguments, DB_CONFIGURATION_PROGRESS_NAME, createLogDataMap()).waitForResult();
    }

    // Rewrites `arguments` in place. An unknown key throws `SPMDBCE0000` with that key, and
    // because removals happen only after the loop, the map is then left unchanged. Non-list
    // actions become `a=<action>`, for example `a=create`. List actions become a bare option, for
    // example `pd` with an empty value.
    private void mapSpecificDBConfigArguments(Map<String, String> arguments, String action, boolean isList) throws PlatformManagerException {
        List<Object> forRemoval = new ArrayList<Object>();
        HashMap<String, String> newArguments = new HashMap<>();

        for(Map.Entry<String, String> entry: arguments.entrySet()) {
            String key = entry.getKey();
            if(templateToScriptArguments.containsKey(key)) {
                String newKey = templateToScriptArguments.get(key);
                forRemoval.add(key);
                newArguments.put(newKey, entry.getValue());
            } else {
                throw new PlatformManagerException("SPMDBCE0000", new String[]{key}, this);
            }
        }

        // Keys are removed after the loop, because removing them while iterating `entrySet` would
        // throw `ConcurrentModificationException`.
        for(Object removeKey: forRemoval) {
            arguments.remove(removeKey);
        }

        // Must follow the removals: self-mapped keys such as `-format` are removed and then put
        // back here, and the reverse order would lose them.
        arguments.putAll(newArguments);
        if(!isList) {
            arguments.put("a", action);
        } else {
            arguments.put(action, "");
        }

        // A caller-supplied `-correlationid` wins. Otherwise the `MDC` value is used, and if that
        // is also null no option is added.
        if (arguments.get("-correlationid") == null) {
            String correlationId = getCorrelationId();
            if (correlationId != null) {
                arguments.put("-correlationid", correlationId);
            }
        }
    }

    private void addDefaults(Map<String, String> arguments) {
        // `computeIfAbsent` also replaces a key that is present with a null value.
        arguments.computeIfAbsent("version", key -> DEFAULT_VERSION);
    }

    @Override
    @Activate
    public void activate(final ComponentContext cc, final Map<String, String> properties) {
        // Activation just applies the properties. An `IOException` disables this component by its
        // declared name, so the service is withdrawn rather than failing later.
        try {
            modified(properties);
        } catch (IOException ex) {
            logger.debug("component disable, possibly dbConfiguration script was not present");
            cc.disableComponent("com.zallador.platform.management.administration.spi.Administration.SPM.database");
        }
    }

    @Override
    @Modified
    public void modified(final Map<String, String> properties) throws IOException {
        configure(properties);
    }

    private Map<String, String> copyArguments(Map<String, String> arguments, boolean includeDefaults){
        // Copies into a new map so that the mapping, which removes and renames keys, never changes
        // the caller's map.
        Map<String, String> copyArguments = new HashMap<>();
        copyArguments.putAll(arguments);
        if(includeDefaults) {
            addDefaults(copyArguments);
        }
        return copyArguments;
    }

    // Maps the job's log path to the correlation-id keyword pattern, and points `defaultJobLog` at
    // that same path.
    private static Map<String, String> createLogDataMap() {
        Map<String, String> logDataMap = new HashMap<>();
        String debugLogAccessEntry = getDCCdebugLogAccessEntry();
        logDataMap.put(debugLogAccessEntry, JobDataMappings.getKeywordCorrelationIdPattern());
        logDataMap.put("defaultJobLog", debugLogAccessEntry);
        return logDataMap;
    }

    private static String getDCCdebugLogAccessEntry() {
        String correlationId = getCorrelationId();
        // With correlation id `abc` the path is `"LOG_ACCESS/OSGI-SPM-ENGINE/dcc-abc.log"`; with
        // none it is `".../dcc.log"`.
        String dccDebugLogAlias = Optional.ofNullable(correlationId).map(corrId -> String.format(DCC_CORRELATION_LOG_ALIAS_TEMPLATE, corrId)).orElse(DCC_DEFAULT_LOG);
        return String.format(DCC_LOG, dccDebugLogAlias);
    }

    private static String getCorrelationId() {
        // The `MDC` is per thread, so this only sees an id set on the calling thread.
        return MDC.get("X-PlatformManagement-CorrelationId");
    }

}
