/*
 * Runs the product migrations described by the template's MIGRATION items through the
 * administration service, and blocks until each resulting job finishes. execute groups the items
 * by product id and walks the products in sorted id order. Within a product, items without an
 * instance run before instance items. For each item, executeMigration builds an argument map from
 * args.properties, makes relative srcFile and srcDir paths absolute against the template
 * directory, and adds a matching migrate settings file if one exists. It then passes the map
 * through DecryptionTools using the template's shared secret and invokes the migrate operation. An
 * AdministrationNotFound failure for one item becomes a warning, while other failures propagate
 * out of execute.
 */
package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.administration.MigrationAdministrationTools;
import com.zallador.platform.management.common.administration.AdministrationService;
import com.zallador.platform.management.common.exceptions.AdministrationNotFound;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.WrongSharedSecretException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.dto.SimpleJob;
import com.zallador.platform.management.common.template.TemplateInfoModel;
import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.template.common.Migrate;
import com.zallador.platform.management.template.impl.commands.store.JaxbTemplateCommand;
import com.zallador.platform.management.util.CryptoException;
import com.zallador.platform.management.util.DecryptionTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;

public class MigrateCommand extends JaxbTemplateCommand {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(MigrateCommand.class);

    /**
     * These are keys of the argument map. srcVersion, destVersion, srcDir and srcFile come from
     * args.properties, while instanceName and importFile are added by executeMigration.
     */
    private static final String DEST_VERSION = "destVersion";

    private static final String SRC_VERSION = "srcVersion";

    private static final String SRC_DIR = "srcDir";

    private static final String SRC_FILE = "srcFile";

    private static final String INSTANCE_NAME = "instanceName";

    private static final String IMPORT_FILE = "importFile";

    private static final String ARGS_PROPERTIES = "args.properties";

    /**
     * For example, srcVersion 1.0 and destVersion 2.0 give migrate_1.0-2.0_sbs.dat. A version that
     * cannot be found is formatted as the text null.
     */
    private static final String SETTINGS_DAT_FORMAT = "migrate_%s-%s_sbs.dat";

    private static final String MIGRATE = "migrate";

    private static final String NAMESPACE = "migration";

    private final AdministrationService administrationService;

    private final JobManagerExService jobManagerService;

    public MigrateCommand(AdministrationService administrationService,  JobManagerExService jobManager) throws JAXBException {
        super(Migrate.class);
        this.administrationService = administrationService;
        this.jobManagerService = jobManager;
    }

    /**
     * Orders items that have no instance ahead of items that have one. Two items with instances
     * compare as 0, and List.sort is stable, so instance items keep their collection order.
     */
    private static final Comparator<? super Migrate> COMPARATOR = (x, y) -> {

        if (x.getInstance() == null) {
            return -1;
        }

        if (y.getInstance() == null) {
            return 1;
        }

        return 0;
    };

    @Override
    public void execute(TemplateCommandContext commandContext) throws IOException, PlatformManagerException {
        TemplateInfoModel template = commandContext.getTemplate();
        TemplateItemModel<Migrate> migrateItems = template.getModel(Types.MIGRATION);
        Collection<Migrate> items = migrateItems.getItems();
        // A null or empty collection ends the command with an info log only, so no warning is
        // added.
        if (items == null || items.isEmpty()) {
            logger.info("No Migrations to be processed found.");
            return;
        }

        logger.info("Processing {} Migrations...", items.size());

        // Every item needs a non-null product id, because Collectors.groupingBy rejects a null key
        // with NullPointerException.
        Map<String, List<Migrate>> groupByProductId = items.stream().collect(Collectors.groupingBy(Migrate::getProductId));
        List<String> productIds = new ArrayList<>(groupByProductId.keySet());
        Collections.sort(productIds); // Always execute in same order

        for (String productId : productIds) {
            List<Migrate> migrateThis = groupByProductId.get(productId);
            migrateThis.sort(COMPARATOR); // Process global settings first
            for (Migrate migrate : migrateThis) {
                try {
                    executeMigration(migrate, commandContext);
                } catch (AdministrationNotFound e) { // NOSONAR
                    addWarning(getExceptionLogMessage(String.format("Cannot Migrate %s.", migrate), e));
                }
            }
        }
    }

    private void executeMigration(Migrate migrate, TemplateCommandContext commandContext) throws PlatformManagerException, IOException {
        String productId = migrate.getProductId();
        String instance = migrate.getInstance();

        // The expected layout is <metadataDir>/<productId>/, with an optional <instance>/
        // subdirectory, holding args.properties and the .dat settings file.
        File migrateRootDir = commandContext.getTemplate().getModel(Types.MIGRATION).getMetadataDir();

        File productDir = new File(migrateRootDir, productId);

        File migrateSettings = null;
        Properties migrateArgumentsProperties = new Properties();
        Map<String, String> args = new HashMap<>();
        if (instance != null) {
            logger.info("Processing Migration of Product {} instance {}.", productId, instance);
            File instanceDir = new File(productDir, instance);
            // An instance directory without its own args.properties uses the product's file. Only
            // one of the two files is loaded, so their entries are never merged.
            if (!new File(instanceDir, ARGS_PROPERTIES).exists()) {
                loadMigrateArguments(productDir, migrateArgumentsProperties, logger);
            } else {
                loadMigrateArguments(instanceDir, migrateArgumentsProperties, logger);
            }

            processPathProperties(migrateArgumentsProperties, commandContext);
            // The settings file is looked up in the instance directory first, then in the product
            // directory. If neither exists, migrateSettings keeps the product-directory path,
            // which is then only logged below.
            migrateSettings = getMigrateSettings(instanceDir, migrateArgumentsProperties);
            if (!migrateSettings.exists()) {
                migrateSettings = getMigrateSettings(productDir, migrateArgumentsProperties);
            }
            args.put(MigrateCommand.INSTANCE_NAME, instance);
        } else {
            loadMigrateArguments(productDir, migrateArgumentsProperties,logger);
            processPathProperties(migrateArgumentsProperties, commandContext);
            migrateSettings = getMigrateSettings(productDir, migrateArgumentsProperties);
            logger.info("Processing Migration of Product {}.", productId);
        }

        String canonicalPath = migrateSettings.getCanonicalPath();
        if (migrateSettings.exists()) {
            logger.info("Using Migrate Settings file {}", (canonicalPath));
            args.put(MigrateCommand.IMPORT_FILE, canonicalPath);
        } else {
            logger.info("Migrate Settings not available {}", (canonicalPath));
        }

        // Paths already made absolute by the earlier call come back unchanged, because
        // convertRelativeToAbsoluteProperty returns absolute paths as given.
        processPathProperties(migrateArgumentsProperties, commandContext);

        // The properties are copied last, so a key in args.properties such as importFile or
        // instanceName replaces the value put into args above.
        migrateArgumentsProperties.stringPropertyNames().stream().forEach(key -> {
            args.put(key, migrateArgumentsProperties.getProperty(key));
        });

        // Full values are logged only at trace level, and otherwise only the keys. Both logs run
        // before decryption.
        if (logger.isTraceEnabled()) {
            logger.trace("Invoke migrate with arguments {}", args);
        } else {
            logger.info("Invoke migrate with arguments keys {}", args.keySet());
        }

        // Decryption happens after the argument log, so only the map passed to invoke carries the
        // decrypted values.
        Map<String, String> decryptedArgs = decryptPasswords(commandContext, args);
        // The cast assumes invoke returns a SimpleJob for the migrate operation. Its id is used to
        // fetch the live job from the job manager.
        SimpleJob jobDto = (SimpleJob) administrationService.invoke(productId, MigrateCommand.NAMESPACE, MigrateCommand.MIGRATE, decryptedArgs);
        Job<?> job = jobManagerService.getJob(jobDto.getId());
        // Waiting here makes migrations run strictly one after another, in the order that execute
        // chose.
        job.waitForResult();

        logJobStatus(job);

    }

    /**
     * Any CryptoException raised while decrypting the whole argument map is rethrown as
     * WrongSharedSecretException, which propagates out of executeMigration.
     */
    private Map<String, String> decryptPasswords(TemplateCommandContext commandContext, Map<String, String> args)
            throws WrongSharedSecretException {
        String sharedSecret = commandContext.getTemplateMetadata().getSharedSecret();
        try {
            return new DecryptionTools().decrypt(args, sharedSecret);
        } catch (CryptoException e) {
            throw new WrongSharedSecretException("SPMTEME0051", e, MigrateCommand.class);
        }
    }

    /**
     * srcVersion is taken from the properties when present, otherwise it is derived from the
     * archive or the source directory. destVersion is never derived and may be null.
     */
    private File getMigrateSettings(File migrateSettingsDir, Properties properties) throws IOException {
        String srcVersion = properties.getProperty(SRC_VERSION);
        if (srcVersion == null) {
            srcVersion = extractSrcVersion(properties);
        }
        String destVersion = properties.getProperty(DEST_VERSION);
        String migrateSettingsFileName = String.format(SETTINGS_DAT_FORMAT, srcVersion, destVersion);
        return new File(migrateSettingsDir, migrateSettingsFileName);
    }

    private String extractSrcVersion(Properties properties) throws IOException {
        String srcVersion = null;
        // The migration tools take a Map of Strings, so each key and value of the Properties is
        // converted with String.valueOf.
        Map<String, String> mapOfProperties = properties.entrySet().stream().collect(Collectors.toMap(e -> String.valueOf(e.getKey()), e -> String.valueOf(e.getValue())));
        srcVersion = MigrationAdministrationTools.getSrcVersionFromArchive(mapOfProperties);
        // The version from the archive wins, and the source directory is consulted only when the
        // archive yields null.
        if (srcVersion == null) {
            srcVersion = MigrationAdministrationTools.getSrcVersionFromSourceDir(mapOfProperties);           
        }
        
        return srcVersion;
    }

    /**
     * A missing or unreadable args.properties is only logged at debug level. The migration then
     * proceeds with whatever entries were loaded, possibly none.
     */
    private void loadMigrateArguments(File migrateSettingsDir, Properties loadProperties, Logger operationLogger) {

        File migrateArgs = new File(migrateSettingsDir, ARGS_PROPERTIES);
        try (InputStream is = new FileInputStream(migrateArgs)) {
            loadProperties.load(is);
        } catch (IOException e) { // NOSONAR
            operationLogger.debug("Cannot load properties.", e);
        }

    }


    private void processPathProperties(Properties properties, TemplateCommandContext commandContext) {

        String srcFileString = properties.getProperty(SRC_FILE);
        if (srcFileString != null) {
            properties.setProperty(SRC_FILE, convertRelativeToAbsoluteProperty(srcFileString, commandContext));
        }

        String srcDirString = properties.getProperty(SRC_DIR);
        if (srcDirString != null) {
            properties.setProperty(SRC_DIR, convertRelativeToAbsoluteProperty(srcDirString, commandContext));
        }
    }

    /**
     * A relative path is resolved against the template directory and made canonical. For example,
     * data/in.zip with template directory /t becomes /t/data/in.zip. If canonicalization fails,
     * the relative string is returned unchanged.
     */
    private String convertRelativeToAbsoluteProperty(String pathProperty, TemplateCommandContext commandContext) {
        File file = new File(pathProperty);
        if (!file.isAbsolute()) {
            try {
                String canonicalPath = new File(commandContext.getTemplate().getTemplateDir(), pathProperty).getCanonicalPath();
                logger.info("Converted srcFile to absolute path: {}", canonicalPath);
                return canonicalPath;
            } catch (IOException e) {
                logger.info("Error converting relative to absolute path.", e);
            }
        }
        return pathProperty;
    }
}
