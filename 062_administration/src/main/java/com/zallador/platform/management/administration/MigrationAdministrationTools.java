/*
 * Works out which default import settings file a migration script should use, based on the
 * script's arguments. getDefaultImportFile takes the source version from the srcVersion argument
 * first, then from SPM.prop inside the srcFile archive, then from SPM.prop under the srcDir
 * installation, and stops at the first non-null result. Both file lookups end in one properties
 * parser, which reads the product value and turns it into a version through shared helpers. That
 * version names a file beside the script. The string NONE is returned when no version is found or
 * that file is absent.
 */
package com.zallador.platform.management.administration;

import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.VersionTools;
import com.zallador.plm.sd.common.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;

public final class MigrationAdministrationTools {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(MigrationAdministrationTools.class);

    /**
     * Returned by getDefaultImportFile in place of a path, never null, when no import file can be
     * used.
     */
    public static final String NONE = "NONE";

    // Keys of the migration script arguments
    private static final String SRC_VERSION = "srcVersion";

    private static final String SRC_FILE = "srcFile";

    private static final String SRC_DIR = "srcDir";


    private static final String DIR_NAME_INSTALL = "install";

    private static final String DIR_NAME_PRODUCTS = "products";

    private static final String SPM_PROP_FILE_NAME = "SPM.prop";

    /**
     * Resolves to install/products/SPM.prop with forward slashes, which is how zip entry names are
     * stored. It must equal the entry name exactly, so an archive that nests this path under
     * another top-level folder is not matched.
     */
    private static final String SRC_FILE_SPM_PROP_PATH = String.format("%s/%s/%s", DIR_NAME_INSTALL, DIR_NAME_PRODUCTS, SPM_PROP_FILE_NAME);

    private static final String PROP_FILE_PRODUCT_KEY = "product";

    private MigrationAdministrationTools() {
        // no instances
    }

    public static String getDefaultImportFile(File script, Map<String, String> arguments) throws IOException {
        String srcVersionRaw = arguments.get(SRC_VERSION);
        if (srcVersionRaw == null) {
            srcVersionRaw = getSrcVersionFromArchive(arguments);
        }
        if (srcVersionRaw == null) {
            srcVersionRaw = getSrcVersionFromSourceDir(arguments);
        }

        if (srcVersionRaw != null) {
            // Dots are stripped from the version, so version 2.4.1 gives migrate241sbs.dat.
            String srcVersion = String.format("migrate%ssbs.dat", srcVersionRaw.replaceAll("\\.", ""));
            // The file sits in the script's own directory, and normalize drops . and .. segments.
            // If the script has no parent, the name is taken relative to the working directory.
            File defaultImportFile = new File(script.getParent(), srcVersion).toPath().normalize().toFile();
            String absolutePath = defaultImportFile.getAbsolutePath();
            logger.info("Resolved default import settings file {} for version {}", absolutePath, srcVersionRaw);

            if (defaultImportFile.exists()) {
                logger.info("Default import settings file {} found.", absolutePath);
                return absolutePath;
            } else {
                logger.info("Default import settings file {} does not exist. Fall back to \"NONE\".", absolutePath);
            }
        }

        // Reached both when no version was found and when the resolved file is missing.
        return NONE;
    }

    public static String getSrcVersionFromArchive(Map<String, String> arguments) throws IOException {
        String srcFile = arguments.get(SRC_FILE);
        if (srcFile == null) {
            return null;
        }

        // If srcFile cannot be opened as a zip, an IOException is thrown and getDefaultImportFile
        // passes it on. The archive stays open until the properties are parsed, because the entry
        // stream is read inside this block.
        try (ZipFile zipFile = new ZipFile(srcFile)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (SRC_FILE_SPM_PROP_PATH.equals(entry.getName())) {
                    logger.info("Found {} in source archive. Extracting source SPM version...", SRC_FILE_SPM_PROP_PATH);
                    return getVersionFromSpmProp(zipFile, entry);
                }
            }
            logger.info("Cannot extract source version from source archive because {} is not present in the archive.", SRC_FILE_SPM_PROP_PATH);
            return null; // not found
        }
    }

    public static String getSrcVersionFromSourceDir(Map<String, String> arguments) throws IOException {
        String srcDir = arguments.get(SRC_DIR);
        if (srcDir == null) {
            return null;
        }

        // Same relative path as the archive lookup, joined onto srcDir with the platform
        // separator.
        File propFile = Paths.get(srcDir, DIR_NAME_INSTALL, DIR_NAME_PRODUCTS, SPM_PROP_FILE_NAME).toFile();
        if (!propFile.exists()) {
            logger.info("Cannot extract source version from source installation directory because {} is not present.", propFile.getCanonicalPath());
            return null;
        }

        return getVersionFromSpmProp(propFile);
    }

    private static String getVersionFromSpmProp(File propFile) throws IOException {
        try (InputStream is = new FileInputStream(propFile)) {
            return getVersionFromSpmProp(is);
        }
    }

    private static String getVersionFromSpmProp(ZipFile zipFile, ZipEntry entry) throws IOException {
        try (InputStream is = zipFile.getInputStream(entry)) {
            return getVersionFromSpmProp(is);
        }
    }

    private static String getVersionFromSpmProp(InputStream is) throws IOException {
        Properties props = new Properties();
        // Properties.load reads the stream as ISO-8859-1, and the caller's try-with-resources
        // closes it afterwards.
        props.load(is);
        String extractedCannonicalId = props.getProperty(PROP_FILE_PRODUCT_KEY);
        // A file without a product key yields null, so getDefaultImportFile moves on to the next
        // source.
        if (extractedCannonicalId == null) {
            return null;
        }

        String build = StringUtils.getGroup(extractedCannonicalId, 3);
        Optional<String> versionFromBuildOptional = StringUtils.getVersionFromBuild(build, true);
        // An empty Optional from the build helper also yields null rather than an exception.
        if (versionFromBuildOptional.isPresent()) {
            return VersionTools.transformVersion(versionFromBuildOptional.get(), 3);
        } else {
            return null;
        }
    }
}
