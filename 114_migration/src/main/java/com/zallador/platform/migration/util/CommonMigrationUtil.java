package com.zallador.platform.migration.util;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.Messages;
import com.zallador.platform.migration.jks.KeystoreMigrationResult;
import com.zallador.platform.migration.mapping.Mapping;
import com.zallador.platform.migration.migrators.AbstractMigrator;
import com.zallador.platform.migration.transform.PathTransformer;
import com.zallador.platform.migration.transform.TokenTransformer;
import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.passman.PasswordManager;
import com.webmethods.sc.security.passman.PasswordManagerFactory;
import com.wm.app.b2b.server.migrate.MigrationApp;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.InstallerAccessIntrospection;
import com.wm.distman.install.InstallerProductProps;
import com.wm.distman.install.InstallerUpgradeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Stateless static helpers for migration: product version and platform lookup, profile and
 * install-root paths, file backups, and copying certificates and keys between keystores and
 * truststores.
 */
public class CommonMigrationUtil {

    private static final String DISTMAN_DEFAULT_PRODUCT_VERSION_NO_BMS = "Version 0.0.0";

    /**
     * Relative to the installation directory, built with the platform's separator.
     */
    public static final String DISTMAN_CUSTOMINSTALL_PROP_FILE = "install" + File.separator + "products"
            + File.separator + "CustomInstall.prop";

    // installer product version with five numeric parts; the first three
    // parts are captured as <major>.<minor>.<micro>
    private static final String INSTALLER_VERSION_PATTERN = "(\\d+\\.\\d+\\.\\d+)\\.\\d+\\.\\d+";

    // Backup file name default suffix string
    public static final String BACKUP_FILE_DEFAULT_SUFFIX = "original";

    /**
     * Suffix that getProfileConfigurationDir looks for at the end of a path.
     */
    public final static String CONFIG = "configuration";

    /**
     * Keys read from the additional properties of JKSMigrationConfig when choosing a profile for
     * catalina-relative paths.
     */
    public static final String SRC_PROFILE_ROOT_KEY = "srcProfileRoot";
    public static final String TRGT_PROFILE_ROOT_KEY = "trgtProfileRoot";

    public static String getVersionFromProductProp(String directory, String productPropFileName)
            throws MigrationException {
        Properties prop = new Properties();
        InputStream input = null;
        String version = null;
        String srcDir = directory;
        String primaryProp = srcDir + "/install/products/" + productPropFileName + ".prop";
        try {
            // Reads <directory>/install/products/<name>.prop. A missing file raises
            // MigrationException instead of returning null.
            if (!(new File(primaryProp).isFile())) {
                throw new MigrationException(primaryProp + " file does not exist.");
            }
            input = new FileInputStream(primaryProp);
            // load a properties file
            prop.load(input);

            version = prop.getProperty("product");
            if (version == null) {
                throw new MigrationException(primaryProp + " file does not contain a product entry.");
            }
            // The dots are unescaped and each part is a single digit. For example "x_1.2.3" gives
            // "1.2.3" once the letter and underscore are dropped. find() takes the first match in
            // the value.
            Pattern pattern = Pattern.compile("([a-zA-Z]_[0-9].[0-9].[0-9])");
            Matcher matcher = pattern.matcher(version);
            // Without a match the raw "product" value is returned.
            if (matcher.find()) {
                version = matcher.group(0).substring(2);
            }
        } catch (IOException ex) {
            throw new MigrationException(ex);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return version;
    }

    /**
     * Gets the product version from the product property file.
     * 
     * @param installDir
     *            path of installation directory to use
     * @param productPropName
     *            the name of the <product>.prop file.
     * @return the identified product version. If this value cannot be
     *         identified for any reason, the method returns null.
     * @throws IllegalArgumentException
     *             if the provided installDir does not exist or is null
     */
    public static String getProductVersion(File installDir, String productPropName)
            throws IllegalArgumentException {
        if (installDir == null) {
            throw new IllegalArgumentException("Install dir must not be null");
        }
        if (!installDir.exists()) {
            throw new IllegalArgumentException(
                    String.format("Specified installation directory does not exist: %s", installDir.getAbsolutePath()));
        }
        if (productPropName == null || productPropName.trim().length() == 0) {
            throw new IllegalArgumentException("Product property file name must not be null or empty");
        }

        InstallerAccessIntrospection installerIntrospection = new InstallerAccessIntrospection(installDir);
        InstallerProductProps productProps = installerIntrospection.getInstallerProductProps();
        String productCanonicalId = null;
        String[] productIDs = productProps.getLocalProducts();
        if (productIDs == null || productIDs.length == 0) {
            LogUtil.warning("OGIMIGE0014", productPropName, installDir.getAbsolutePath());
            return null;
        }
        for (String productID : productIDs) {
            String node = productProps.getNodeName(productID);
            // The first product whose node name equals productPropName is used.
            if (productPropName.equals(node)) {
                productCanonicalId = productID;
                break;
            }
        }

        if (productCanonicalId == null) {
            LogUtil.warning("OGIMIGE0015", productPropName, installDir.getAbsolutePath());
            return null;
        }

        // see if we can directly determine the product version
        LogUtil.debug(String.format(
                "Product canonical id in %s.prop file is: %s (under installation directory: %s)",
                productPropName, productCanonicalId, installDir.getAbsolutePath()));
        String productVersion = productProps.productVersionString(productCanonicalId,
                installerIntrospection.getEncryptionLevel());
        // The DISTMAN_DEFAULT_PRODUCT_VERSION_NO_BMS value counts the same as no version at all.
        if (!DISTMAN_DEFAULT_PRODUCT_VERSION_NO_BMS.equals(productVersion) && productVersion != null) {
            // we have a version, but it may contain additional parts
            LogUtil.debug(String.format(
                    "Product with canonical id %s has version %s, parsing <major>.<minor>.<micro> components using pattern %s",
                    productCanonicalId, productVersion, INSTALLER_VERSION_PATTERN));
            Pattern pattern = Pattern.compile(INSTALLER_VERSION_PATTERN);
            Matcher matcher = pattern.matcher(productVersion);
            // matches() needs the whole string, so "10.5.0.0.123" gives "10.5.0" while a four-part
            // version gives null.
            if (matcher.matches()) {
                // return only first 3 version parts
                return matcher.group(1);
            } else {
                // if version is not an empty value and does not match the
                // expected pattern silently ignore it but report this event
                LogUtil.warning("OGIMIGI0049", productPropName, productVersion);
                return null;
            }
        }

        // we cannot determine the product version directly
        // report which of the declared installer components do not match the
        // current platform; the version is not deduced from the components
        String[] components = productProps.getChildren(productCanonicalId);
        // From here the method always ends with the warning and null; the components are only
        // logged.
        if (components != null && components.length > 0) {
            String currentPlatform = DistManUtils.pkgString();
            if (currentPlatform == null) {
                LogUtil.debug("Cannot identify current platform (OS).");
            } else {
                for (String component : components) {
                    String componentPlatform = DistManUtils.pkgOS(component);
                    if (!currentPlatform.equals(componentPlatform)) {
                        LogUtil.debug(String.format(
                                "Product component %s specifies platform %s but current platform is: %s. Cannot use this component for version identification.",
                                component, componentPlatform, currentPlatform));
                    } else {
                        // missing feature: unless we have some additional
                        // information we do not attempt to use the discovered
                        // components
                    }
                }
            }
        } else {
            LogUtil.debug(String.format(
                    "Product with canonical id %s does not specify any installer components.",
                    productCanonicalId));
        }

        LogUtil.warning("OGIMIGI0048", productPropName, installDir.getAbsolutePath(),
                DistManUtils.pkgString());
        return null;
    }

    /**
     * Gets the installer platform from the CustomInstall.prop file.
     * 
     * @param installDir The path of installation directory to use
     * @return the identified installer platform. If this value cannot be identified for any reason, then
     * MigrationException is thrown
     * @throws IllegalArgumentException if the provided installDir does not exist
     * @throws MigrationException if the installer platform cannot be identified for any reason
     */
    public static String getInstallerPlatform(File installDir) throws MigrationException {
        if (installDir == null) {
            throw new IllegalArgumentException("Install dir must not be null");
        }
        if (!installDir.exists()) {
            throw new IllegalArgumentException(
                    String.format("Specified installation directory does not exist: %s", installDir.getAbsolutePath()));
        }

        File customInstallPropFile = new File(installDir, DISTMAN_CUSTOMINSTALL_PROP_FILE);
        if (customInstallPropFile.exists() && customInstallPropFile.canRead()) {
            InstallerAccessIntrospection installerIntrospection = new InstallerAccessIntrospection(installDir);
            InstallerUpgradeUtils installUpgradeUtils = new InstallerUpgradeUtils(installerIntrospection,
                    installDir.getAbsolutePath(), null);
            // A read failure is only logged. It falls through to the same OGIMIGE0084 exception as
            // a missing file or an unknown platform.
            try {
                String platform = installUpgradeUtils.extractInstalledPlatform();
                if (platform == null) {
                    throw new MigrationException(Messages.getMessage("OGIMIGE0084", installDir.getAbsolutePath(),
                            customInstallPropFile.getAbsolutePath()));
                }
                return platform;
            } catch (IOException e) {
                LogUtil.debug(String.format("Failed to read installer prop file: %s. Reason: %s",
                        customInstallPropFile.getAbsolutePath(), e.getMessage()));
            }
        }
        throw new MigrationException(Messages.getMessage("OGIMIGE0084", installDir.getAbsolutePath(),
                customInstallPropFile.getAbsolutePath()));
    }

    public static String getProfileConfigurationDir(File sourceFile) {
        // Walks up from sourceFile until a directory whose full path text ends with CONFIG; the
        // test is a plain string suffix match.
        if (sourceFile.isDirectory() && sourceFile.toString().endsWith(CONFIG)) {
            return sourceFile.toString();
        }
        return getProfileConfigurationDir(sourceFile.getParentFile());
    }

    public static String normalizeInstallDir(String installDir) {
        // Cuts at the first "profiles" anywhere in the string and keeps the trailing separator,
        // e.g. "/opt/inst/profiles/Default" gives "/opt/inst/".
        if (installDir.contains("profiles")) {
            installDir = installDir.substring(0, installDir.indexOf("profiles"));
        }
        return installDir;
    }

    public static String getMappingFileName(AbstractMigrator migrator) {
        Mapping mapping = migrator.getClass().getAnnotation(Mapping.class);
        // The Mapping annotation's name overrides the simple class name. For example, FooMigrator
        // without the annotation and source version "9.12" gives
        // "mapping_9.12_FooMigrator.properties".
        String mappingName = null == mapping ? migrator.getClass().getSimpleName() : mapping.name();
        return "mapping_" + migrator.getInstallationData().getSrcVersion() + "_" + mappingName + ".properties";
    }

    /**
     * 
     * 
     * @param sourceFolder
     * @return the normalized File of the root folder of the original
     *         installation for which <code>sourceFolder</code> currently
     *         contains profile folders. The contents of <code>sourceFolder</code>
     *         will have to be copied/moved inside this folder in some later step
     *         of the migration process, together with any other
     *         <code>profileDir.getName()</code>/configuration/custom_wrapper.conf
     *         files.<br>
     *         Returns null if there is no way to find the matching original
     *         installation folder name and hence the <code>sourceFolder</code>
     *         contents cannot be copied/moved into it.
     */
    public static Path determineInstallationRootDirectory(File sourceFolder) {
        LogUtil.debug("OGIMIGI0074", sourceFolder.getPath());

        File profilesFolder = new File(sourceFolder, "profiles");
        if (!profilesFolder.isDirectory()) {
            LogUtil.warning("OGIMIGW0075");
            return null;
        }

        // The first profile with a readable config.ini naming an install root wins. listFiles has
        // no defined order, so with several profiles the choice is not fixed. A problem with one
        // profile only skips that profile.
        for (File profileDir : profilesFolder.listFiles()) {
            LogUtil.debug("OGIMIGI0076", profileDir);
            if (!profileDir.isDirectory()) {
                LogUtil.warning("OGIMIGW0077", profileDir.getPath());
                continue;
            }
            File configDir = new File(profileDir, "/configuration");
            if (!configDir.isDirectory()) {
                LogUtil.warning("OGIMIGW0077",profileDir.getPath());
                continue;
            }
            File configIni = new File(configDir, "config.ini");
            if (!configIni.isFile()) {
                LogUtil.warning("OGIMIGW0078",configIni.getPath());
                continue;
            }

            try (InputStream in = new FileInputStream(configIni)) {
                final Properties config = new Properties();
                config.load(in);
                final String installDir = config.getProperty("com.zallador.install.root");
                if (installDir == null) {
                    LogUtil.warning("OGIMIGW0079", "com.zallador.install.root", configIni.getPath());
                    continue;
                }
                File installDirFile = new File(installDir);
                if (installDirFile.exists() &&  !installDirFile.isAbsolute()) {
                    LogUtil.warning("OGIMIGW0080", installDirFile.getPath());
                    continue;
                }

                final Path originalInstallationPath = installDirFile.toPath();
                LogUtil.debug("OGIMIGI0085", installDirFile);

                try {
                    // normalize only removes "." and ".." segments; it neither makes the path
                    // absolute nor checks that it exists.
                    return originalInstallationPath.normalize();
                } catch (ArrayIndexOutOfBoundsException aob) {
                    /* a known bug when the specified existing path is a file and not directory */
                    return null;
                }
            } catch (IOException e) {
                LogUtil.error(e, "OGIMIGE0086", configIni.getPath());
                continue;
            }
        }

        return null;
    }

    public static File backupFile(File destinationFile, Map<File, String> migratedFilesMap)
            throws IOException, MigrationException {
        // Uses the default ".original" suffix.
        return backupFile(destinationFile.toPath(), null, migratedFilesMap).toFile();
    }

    /**
     * 
     * @param destinationPath
     * @param suffix The suffix of the backup file. If <code>null</code> the default
     * suffix {@link #BACKUP_FILE_DEFAULT_SUFFIX} is used
     * @param migratedFilesMap This parameter represents the map of the already
     *            migrated files, where key is the backup file and value is the
     *            original file name. The backup file will be added in this map.
     * @return
     * @throws IOException
     * @throws MigrationException
     */
    public static Path backupFile(Path destinationPath, String suffix, Map<File, String> migratedFilesMap)
            throws IOException, MigrationException {

        // A null suffix means ".original"; a given suffix gets a leading dot, e.g. "bak" becomes
        // ".bak".
        String theSuffix;
        if (null == suffix) {
            theSuffix = "." + CommonMigrationUtil.BACKUP_FILE_DEFAULT_SUFFIX;
        } else {
            theSuffix = "." + suffix;
        }

        LogUtil.debug(String.format("ENTER: backupFile() method with argument %s and suffix %s" , destinationPath,
                theSuffix));
        if (destinationPath == null) {
            LogUtil.error("OGIMIGE0130");
            throw new MigrationException("This is not a valid destination backup file location: null");
        }

        // Check if the assigned destination Path object is a valid path
        if (!Files.exists(destinationPath)) {
            LogUtil.error("OGIMIGE0131", destinationPath);
            throw new MigrationException("This destination backup file location does not exist: " + destinationPath);
        }

        // making the backUpPath of a new File object to point to the new
        // automatically generated Path
        Path backupPath = Paths.get(destinationPath.toString() + theSuffix);
        LogUtil.debug(String.format("Calculated back file path with value %s" , backupPath));
        Path backupPathIndexed = backupPath;
        // Existing backups are never overwritten: "k.jks.original" comes first, then
        // "k.jks.original.1", ".2" and so on. The index is appended to the base backup name, not
        // chained onto the previous index.
        int i = 1;
        while (Files.exists(backupPathIndexed)) {
            backupPathIndexed = Paths.get(backupPath + "." + i);
            i++;
        }
        // REPLACE_EXISTING only matters if the chosen name appears between the existence check and
        // the copy.
        Path resultBackupPath = Files.copy(destinationPath, backupPathIndexed, StandardCopyOption.REPLACE_EXISTING);

        LogUtil.debug(String.format("Status of copying: %b . Copied file %1s to %2s ", Files.exists(resultBackupPath), destinationPath,
                backupPathIndexed));

        LogUtil.info(String.format("Created backup of destination properties file in: %s", resultBackupPath));

        if (migratedFilesMap != null) {
            // The map key is the backup file; the value is only the original's file name, not its
            // path.
            migratedFilesMap.put(resultBackupPath.toFile(), destinationPath.getFileName().toString());
        }

        LogUtil.debug(String.format("EXIT: backupFile() method with result %s" , resultBackupPath));
        return resultBackupPath;
    }

    /**
     * 
     * In this method it is verified if 2 files has equal content
     * 
     * @param file1
     *            The path of the first file
     * @param file2
     *            The path of the second file
     * 
     * @return
     *         <ul>
     *         <li><b>true</b> if 2 files has equal content</li>
     *         <li><b>false</b>if 2 files doesn't have equal content
     *         </ul>
     */
    public static boolean compareFileContent(File file1, File file2) {

        // Equal lengths are checked first, which also keeps the bf2 indexes in range. Two empty
        // files compare equal. A missing file, a directory or a read error gives false.
        if (file1.exists() && file1.isFile() && file2.exists() && file2.isFile() && file1.length() == file2.length()) {
            byte[] bf1;
            try {
                bf1 = Files.readAllBytes(file1.toPath());
                byte[] bf2 = Files.readAllBytes(file2.toPath());
                for (int i = 0; i < bf1.length; i++) {
                    if (bf1[i] != bf2[i]) {
                        return false;
                    }
                }

                return true;
            } catch (IOException e) {
                return false;
            }
        }

        return false;
    }

    /**
     * 
     * Converts the '@path\' to '@path' for the properties file where the first one exists.
     * 
     * @param propertyValue
     *            The property value to be checked.
     * @return the normalized property value if '@path\' is detected, otherwise returns the original property value.
     */
    public static String normalizePathToken(String propertyValue) {
        // Every occurrence is replaced, e.g. "@path\x" becomes "@pathx".
        if (propertyValue.contains("@path\\")) {
            propertyValue = propertyValue.replace("@path\\", "@path");
        }
        return propertyValue;
    }

    public static String getPasswordFromPassman(String osgiConfigurationArea, String passmanHandler)
            throws MigrationException {

        // Checks run in order: configuration area, passman directory, then scPassMan.config.xml.
        // The first one missing is reported.
        if (osgiConfigurationArea == null) {
            throw new MigrationException("The OSGi configuration area is not specified.");
        } else if (!new File(osgiConfigurationArea).exists()) {
            throw new MigrationException(
                    String.format("The specified OSGi configuration area '%s' does not exist.", osgiConfigurationArea));
        }

        String passmanConfigDir = Paths.get(osgiConfigurationArea, "security/passman").toString();
        if (!new File(passmanConfigDir).exists()) {
            throw new MigrationException(
                    String.format("The Passman configuration directory '%s' does not exist.", passmanConfigDir));
        }

        String passmanConfigFile = Paths.get(passmanConfigDir, "scPassMan.config.xml").toString();
        if (!new File(passmanConfigFile).exists()) {
            throw new MigrationException(
                    String.format("The Passman configuration file '%s' does not exist.", passmanConfigFile));
        }

        // The millisecond timestamp makes the identifier differ between calls made at different
        // times with the same area and handler.
        String uniquePasswordManagerIdentifier = osgiConfigurationArea + ":" + passmanHandler + ":"
                + System.currentTimeMillis();

        PasswordManager passwordManager = PasswordManagerFactory.createPasswordManager(
                uniquePasswordManagerIdentifier, passmanConfigFile, passmanConfigDir);

        WmSecureString password = passwordManager.retrievePassword(passmanHandler);

        // An empty retrieved password is treated the same as none.
        if (password != null && password.length() != 0) {
            return password.toString();
        } else {
            // when passman is used, probably we won't have a password to decrypt
            // in that case, this entry is just a reference to a key in passman
            // and we'll use the entry as the handler
            return passmanHandler;
        }

    }

    /**
     * Copy certificates, chains and keys from source to target keystore,
     * supporting both JKS and PKCS12 format
     * 
     * @param sourceJksPath
     *            The location of source keystore (JKS or PKCS12)
     * @param sourceJksPass
     *            Source keystore password
     * @param targetDefaultKeystorePath
     *            The location of target default keystore (JKS or PKCS12)
     * @param targetDefaultKeystorePass
     *            Target default keystore password
     * @param targetJksPathForSaving
     *            Target keystore path
     * @param targetJksPassForSaving
     *            The passphrase to set for the target keystore at the end of the migration of certs
     * @param jksSrcType
     * @param sourceKeyAlias
     *            the old private key alias
     * @param sourceKeyAliasPass
     *            the old private key password
     *
     * 
     * @param backupFileRecord
     * @param destinationPropFileMissing
     *            indicates whether the keystore properties file is present in
     *            target destination.
     *            
     * @return
     */
    public static KeystoreMigrationResult copyJksContentFromSourceToTarget(String sourceJksPath, String sourceJksPass,
            String targetDefaultKeystorePath, String targetDefaultKeystorePass, String targetJksPathForSaving,
            String targetJksPassForSaving, String jksSrcType, String sourceKeyAlias, String sourceKeyAliasPass, Map<File, String> backupFileRecord, 
            boolean destinationPropFileMissing) {

        LogUtil.debug("ENTER copyJksContentFromSourceToTarget().");
        KeystoreMigrationResult result = new KeystoreMigrationResult();

        // These checks only log and nothing stops here, so a bad value shows up as a failure
        // further down.
        if (sourceJksPath == null || sourceJksPath.isEmpty()) {
            LogUtil.debug("The sourceJksPath is empty or null");
        }

        char[] sourceJksPassArray = null;
        if (sourceJksPass == null || sourceJksPass.isEmpty()) {
            LogUtil.debug("The sourceJksPass is empty or null");
        } else {
            sourceJksPassArray = sourceJksPass.toCharArray();
        }

        if (targetDefaultKeystorePath == null || targetDefaultKeystorePath.isEmpty()) {
            LogUtil.debug("The targetJksPath is empty or null");
        }

        char[] targetJksPassArray = null;
        if (targetDefaultKeystorePass == null || targetDefaultKeystorePass.isEmpty()) {
            LogUtil.debug("The targetJksPass is empty or null");
        } else {
            targetJksPassArray = targetDefaultKeystorePass.toCharArray();
        }

        if (targetJksPathForSaving == null || targetJksPathForSaving.isEmpty()) {
            LogUtil.debug("The targetJksSavingPath is empty or null");
        }

        char[] targetJksPassForSavingArray = null;
        if (targetJksPassForSaving == null || targetJksPassForSaving.isEmpty()) {
            // An empty saving password falls back to "manage". isTruststoreMigrated opens existing
            // truststores with the same literal, so the two must change together.
            targetJksPassForSavingArray = "manage".toCharArray();
            LogUtil.debug("The targetJksSavingPath is empty or null. Setting the default one.");
        } else {
            targetJksPassForSavingArray = targetJksPassForSaving.toCharArray();
        }

        File sourceJks = new File(sourceJksPath);

        if (!sourceJks.exists()) {
            LogUtil.debug(String.format("The specified jks in source installation %s does not exist ", sourceJks));
        }

        File targetDefaultJks = new File(targetDefaultKeystorePath);

        File backupTargetDefaultJKS = null;
        if (destinationPropFileMissing) {

            // When the target keystore properties file is missing, the backup always has the fixed
            // ".original" name and is made only once. Later runs find it and load the target from
            // that first copy, so each run starts from the same contents rather than from an
            // earlier run's output.
            backupTargetDefaultJKS = new File(targetDefaultJks.toString() + "." + BACKUP_FILE_DEFAULT_SUFFIX);
            if (targetDefaultJks.exists()) {
                if (!backupTargetDefaultJKS.exists()) {
                    try {
                        // This is a situation when <product>keystore.prop
                        // is missing so first time we make a backup of
                        // the default&resolved jks file.
                        backupTargetDefaultJKS = backupFile(targetDefaultJks, backupFileRecord);
                    } catch (IOException | MigrationException e1) {
                        LogUtil.error("OGIMIGE0135", targetDefaultJks);
                        result.setKeystoreMigrationSuccessful(false);
                        LogUtil.debug("EXIT copyJksContentFromSourceToTarget().");
                        return result;
                    }
                }
            } else {
                // With no target keystore the run can still go on, as long as a ".original" backup
                // from an earlier run survives.
                if (!backupTargetDefaultJKS.exists()) {
                    // There is neither a target default keystore nor its backup
                    LogUtil.error("OGIMIGE0143", targetDefaultJks, backupTargetDefaultJKS);
                    result.setKeystoreMigrationSuccessful(false);
                    LogUtil.debug("EXIT copyJksContentFromSourceToTarget().");
                    return result;
                }
            }
        } else {
            if (!targetDefaultJks.exists()) {
                // The keystore.prop is present but the actual target
                // keystore is missing on destination

                LogUtil.debug(String.format("The specified for backup jks in targen instalation is missing %s does not exist", targetDefaultJks));
                LogUtil.error("OGIMIGE0135", targetDefaultJks);
                result.setKeystoreMigrationSuccessful(false);
                LogUtil.debug("EXIT copyJksContentFromSourceToTarget().");
                return result;

            } else {
                // The keystore.prop of the corresponding product is
                // present in target installation so back up the previous
                // version of <product>keystore.jks if present
                try {
                    // Here backupFile picks the next free indexed name, so every run leaves a
                    // fresh copy of the current target. That copy, not targetDefaultJks itself,
                    // becomes the base loaded below.
                    backupTargetDefaultJKS = backupFile(targetDefaultJks, backupFileRecord);
                } catch (IOException | MigrationException e) {
                    LogUtil.error("OGIMIGE0135", targetDefaultJks);
                    result.setKeystoreMigrationSuccessful(false);
                    LogUtil.debug("EXIT copyJksContentFromSourceToTarget().");
                    return result;
                }
            }
        }

        File targetJksForSaving = null;
        InputStream targetJksInStream = null;
        OutputStream targetJksOutStream = null;

        try (InputStream sourceJksInStream = new FileInputStream(sourceJks.getCanonicalFile())) {

            LogUtil.debug("Attempting to open as source keystore: "+sourceJksPath + " | target default keystore:" + targetDefaultKeystorePath+ " | target keystore: " + targetJksPathForSaving);
            String keyStoreType = KeyStore.getDefaultType();
            if (jksSrcType != null) {
                keyStoreType = jksSrcType;
            }

            KeyStore sourceKeyStore = null;

            sourceKeyStore = KeyStore.getInstance(keyStoreType);
            // A null password still loads the store; KeyStore.load then skips the integrity check
            // instead of failing.
            sourceKeyStore.load(sourceJksInStream, sourceJksPassArray);

            if (backupTargetDefaultJKS != null && backupTargetDefaultJKS.exists()) {
                // The target is read from the backup copy and saved to targetJksPathForSaving,
                // which may or may not be the same file as the default keystore.
                targetJksInStream = new FileInputStream(backupTargetDefaultJKS.getCanonicalFile());

            } else {
                LogUtil.debug(String.format("The specified source jks %s does not exist ", backupTargetDefaultJKS));
            }

            // The target store is created with the source's type, not a separately configured one.
            KeyStore targetKeyStore = KeyStore.getInstance(keyStoreType);
            targetKeyStore.load(targetJksInStream, targetJksPassArray);

            targetJksInStream.close();

            Enumeration<String> aliases = sourceKeyStore.aliases();
            while (aliases.hasMoreElements()) {

                String alias = aliases.nextElement();

                if (sourceKeyStore.isCertificateEntry(alias)) {
                    copyCertsFromSourceToTarget(alias, sourceKeyStore, targetKeyStore);
                } else {
                    // mean this is key entry and will also have to import
                    // chain
                    char[] sourceAliasPass;

                    // Only the alias named by sourceKeyAlias uses its own key password. Every
                    // other key entry is read with the store password, and for truststores, where
                    // both arguments are null, all of them are.
                    if (alias.equals(sourceKeyAlias) && sourceKeyAliasPass != null)
                        sourceAliasPass = sourceKeyAliasPass.toCharArray();
                    else
                        sourceAliasPass = sourceJksPassArray;

                    // The key is stored in the target under the same password it was read with, so
                    // key passwords carry over even when the store password changes on save.
                    copyKeysFromSourceToTarget(alias, sourceKeyStore, targetKeyStore, sourceAliasPass);

                }

            }

            targetJksForSaving = new File(targetJksPathForSaving);
            // Missing parent directories of the saving path are created before the store is
            // written.
            if (!targetJksForSaving.getParentFile().exists()) {
                targetJksForSaving.getParentFile().mkdirs();
            }

            targetJksOutStream = new FileOutputStream(targetJksForSaving.getCanonicalFile());

            targetKeyStore.store(targetJksOutStream, targetJksPassForSavingArray);

            // Source and target stores are set on the result only after the target has been
            // stored. Every early return and every caught exception leaves the result marked
            // unsuccessful.
            result.setSourceKeyStore(sourceKeyStore);
            result.setTargetKeyStore(targetKeyStore);
            result.setKeystoreMigrationSuccessful(true);

        } catch (IOException | NoSuchAlgorithmException | KeyStoreException | CertificateException
                | UnrecoverableKeyException e) {
            LogUtil.debug("Unable to migrate jks file " + sourceJks + ": " + e.getMessage());
            LogUtil.error(e, "OGIMIGE0136", sourceJksPath, targetJksPathForSaving);
            result.setKeystoreMigrationSuccessful(false);
            LogUtil.debug("EXIT copyJksContentFromSourceToTarget().");
            return result;
        } finally {
            if (targetJksInStream != null) {
                try {
                    targetJksInStream.close();
                } catch (IOException e) {
                    LogUtil.debug("Exception while closing the target jks input stream" + e.getMessage());
                }
            }
            if (targetJksOutStream != null) {
                try {
                    targetJksOutStream.close();
                } catch (IOException e) {
                    LogUtil.debug("Exception while closing the target jks output stream" + e.getMessage());
                }
            }
        }

        LogUtil.debug("EXIT copyJksContentFromSourceToTarget().");
        return result;
    }

    /**
     * Entry point method for migrating jks.
     * 
     * @param sourcePropsConfig
     * @param targetDefaultPropsConfig
     * @param sourceFile
     * @param destinationFile
     * @param sourceDir
     * @param destinationDir
     * @param jksMigrationConfig
     * @param destinationPropFileMissing
     *            indicates whether the keystore properties file is present in destination
     * @return
     */
    public static List<KeystoreMigrationResult> migrateCertsAndKeys(
            PropertiesConfiguration sourcePropsConfig,
            PropertiesConfiguration targetDefaultPropsConfig, File sourceFile, File destinationFile,
            String sourceDir, String destinationDir, JKSMigrationConfig jksMigrationConfig, 
            boolean destinationPropFileMissing) {
        
        Map<File, String> backupFileRecord = jksMigrationConfig.getBackupFileRecord();

        List<KeystoreMigrationResult> resultList = new ArrayList<KeystoreMigrationResult>();

        // For example for PgmWklKeystore.prop file both source and destination
        // is as
        // destinationKeyStore/PgmWklKeystore.jks and the resolved value as
        // <install_dir>/profiles/Default/configuration/<PgmWkl>Keystore.jks
        Map<String, String> targetConfig = getConfig(sourcePropsConfig, sourceFile, destinationFile, sourceDir,
                destinationDir, jksMigrationConfig, true);

        // For example for PgmWklKeystore.prop file:
        // sourceKeyStore/PgmWklKeystore.jks and the resolved value as
        // <install_dir>/profiles/Default/configuration/<PgmWkl>Keystore.jks
        Map<String, String> targetDefaultConfig = getConfig(targetDefaultPropsConfig, destinationFile, destinationFile,
                sourceDir, destinationDir, jksMigrationConfig, false);

        // For example for PgmWklKeystore.prop file:
        // destinationKeyStore/PgmWklKeystore.jks and the resolved value as
        // destinationKeyStore/PgmWklKeystore.jks
        Map<String, String> sourceConfig = getConfig(sourcePropsConfig, sourceFile, destinationFile, destinationDir,
                sourceDir, jksMigrationConfig, false);

        // Any of the three configurations coming back null ends the run with a single unsuccessful
        // result, and nothing is copied.
        if (sourceConfig == null || targetConfig == null || targetDefaultConfig == null) {
            // There was some problem with gathering the configuration for
            // migrating the jks files so stop further processing

            KeystoreMigrationResult result = new KeystoreMigrationResult();
            result.setKeystoreMigrationSuccessful(false);
            resultList.add(result);
            LogUtil.debug(
                    "Migration will not succeed because one either source or target configurations is not"
                    + "build properly");
            return resultList;
        }


        // Passwords are always read from the plain password key, because getConfig stores the
        // secured variant's value under that key too.
        String sourceKeystorePath = sourceConfig.get(jksMigrationConfig.getKeyStoreLocationKey());
        String sourceKeystorePass = sourceConfig.get(jksMigrationConfig.getKeyStorePasswordKey());
        String sourceKeyAlias = sourceConfig.get(jksMigrationConfig.getKeyStoreAliasKey());
        String sourceKeyAliasPass = sourceConfig.get(jksMigrationConfig.getKeyStoreAliasPassword());
        String sourceKeyType = sourceConfig.get(jksMigrationConfig.getKeyStoreType());

        String targetDefaultKeystorePath = targetDefaultConfig.get(jksMigrationConfig.getKeyStoreLocationKey());
        String targetDefaultKeystorePass = targetDefaultConfig.get(jksMigrationConfig.getKeyStorePasswordKey());

        String targetKeystorePathForSaving = targetConfig.get(jksMigrationConfig.getKeyStoreLocationKey());
        String targetKeystorePassForSaving = targetConfig.get(jksMigrationConfig.getKeyStorePasswordKey());

        // The keystore is copied only when the source properties name a keystore location. No
        // result is added otherwise, so the returned list can be empty.
        if (sourceKeystorePath != null) {
            KeystoreMigrationResult keystoreResult = copyJksContentFromSourceToTarget(sourceKeystorePath,
                    sourceKeystorePass, targetDefaultKeystorePath, targetDefaultKeystorePass,
                    targetKeystorePathForSaving, targetKeystorePassForSaving, sourceKeyType, sourceKeyAlias,
                    sourceKeyAliasPass, backupFileRecord, destinationPropFileMissing);

            boolean keystoreMigrated = keystoreResult.isKeystoreMigrationSuccessful();
            resultList.add(keystoreResult);

            if (keystoreMigrated) {
                LogUtil.info(jksMigrationConfig.getKeyStoreName() + " certificates are migrated successfully");
            } else {
                // On failure the source properties get null for the store password, the secured
                // password and the alias. Turning off throw-on-missing first keeps later reads of
                // these keys from throwing.
                sourcePropsConfig.setThrowExceptionOnMissing(false);
                sourcePropsConfig.setProperty(jksMigrationConfig.getKeyStorePasswordKey(), null);
                sourcePropsConfig.setProperty(jksMigrationConfig.getSecuredKeyStorePasswordKey(), null);
                sourcePropsConfig.setProperty(jksMigrationConfig.getKeyStoreAliasKey(), null);
            }
        }

        // migrate trustore if exist
        String sourceTruststorePath = sourceConfig.get(jksMigrationConfig.getTrustStoreLocationKey());
        String sourceTruststorePass = sourceConfig.get(jksMigrationConfig.getTrustStorePasswordKey());
        String sourceTrustoreType = sourceConfig.get(jksMigrationConfig.getTrustStoreType());

        String targetTruststorePath = targetDefaultConfig.get(jksMigrationConfig.getTrustStoreLocationKey());
        String targetTruststorePathForSaving = targetConfig.get(jksMigrationConfig.getTrustStoreLocationKey());
        String targetTruststorePassForSaving = targetConfig.get(jksMigrationConfig.getTrustStorePasswordKey());

        if (sourceTruststorePath != null) {
            // Skip the truststore if the migration of another profile has
            // already migrated it
            if ((targetTruststorePassForSaving == null || targetTruststorePassForSaving.isEmpty())
                    && isTruststoreMigrated(targetTruststorePath, sourceTrustoreType)) {
                LogUtil.debug("Truststore " + sourceTruststorePath + 
                        "will not be migrated. It seems that migration of another profile has already migrated it.");
                // Returning here keeps the keystore result already added; only the truststore is
                // left out.
                return resultList;
            }
            // The truststore gets a null default password and no key alias. The target default
            // truststore is therefore loaded without an integrity check, and every key entry in it
            // uses the store password.
            KeystoreMigrationResult truststoreResult = copyJksContentFromSourceToTarget(sourceTruststorePath,
                    sourceTruststorePass, targetTruststorePath, null, targetTruststorePathForSaving,
                    targetTruststorePassForSaving, sourceTrustoreType, null, null, backupFileRecord, destinationPropFileMissing);

            boolean truststoreMigrated = truststoreResult.isKeystoreMigrationSuccessful();
            resultList.add(truststoreResult);

            if (truststoreMigrated) {
                LogUtil.info(jksMigrationConfig.getTrustStoreName() + "certificates are migrated successfully");
            } else {
                sourcePropsConfig.setThrowExceptionOnMissing(false);
                sourcePropsConfig.setProperty(jksMigrationConfig.getTrustStorePasswordKey(), null);
                sourcePropsConfig.setProperty(jksMigrationConfig.getSecuredTrustStorePasswordKey(), null);
                sourcePropsConfig.setProperty(jksMigrationConfig.getTrustStoreAliasKey(), null);
            }
        }

        return resultList;
    }

    /**
     * Copy certificates from source to target keystore
     * 
     * @param alias
     * @param sourceKs
     * @param targetKs
     * @throws KeyStoreException
     */
    private static void copyCertsFromSourceToTarget(String alias, KeyStore sourceKs, KeyStore targetKs)
            throws KeyStoreException {
        try {
            Certificate cert = sourceKs.getCertificate(alias);
            if (!isSagCertificate(cert)) {
                // setCertificateEntry replaces an existing trusted certificate under the same
                // alias. It throws if the target already holds a key entry under that alias, which
                // fails the whole copy.
                targetKs.setCertificateEntry(alias, cert);
                LogUtil.debug(
                        String.format(
                                "The certificate with alias %s has been copied successfully from source to target",
                                alias));
            } else {
                LogUtil.debug(String.format(
                        "The certificate with alias %s is a Software AG produced. "
                        + "It will not be copied to the target",
                        alias));
            }
        } catch (KeyStoreException k) {
            LogUtil.error(k, "OGIMIGE0144", alias);
            // Rethrown after logging so the caller marks the keystore migration unsuccessful.
            throw k;
        }
    }

    /**
     * Copy keys of the given alias from source to target keystore
     * 
     * @param alias
     * @param sourceKs
     * @param targetKs
     * @param keyPass
     * @throws KeyStoreException
     * @throws UnrecoverableKeyException
     * @throws NoSuchAlgorithmException
     */
    private static void copyKeysFromSourceToTarget(String alias, KeyStore sourceKs, KeyStore targetKs, char[] keyPass)
            throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException {
        try {
            Certificate[] chain = sourceKs.getCertificateChain(alias);
            // A key entry is skipped whole when any certificate in its chain is a SAG one.
            if (chain == null || !isSagCertificateChain(chain)) {
                Key key = sourceKs.getKey(alias, keyPass);
                // setKeyEntry overwrites whatever the target already holds under this alias.
                targetKs.setKeyEntry(alias, key, keyPass, chain);
                // MD5withRSA certificates only produce a warning; the key and chain are still
                // copied. The cast assumes every chain member is X.509.
                for (Certificate cert : chain != null ? chain : new Certificate[0]) { // check for md5 certs
                    X509Certificate x509Cert = (X509Certificate) cert;
                    if (x509Cert.getSigAlgName().equals("MD5withRSA")) {
                        LogUtil.warning("OGIMIGE0131", cert);
                    }
                }
                LogUtil.debug(
                        String.format(
                                "The private key with alias %s has been copied successfully from source to target",
                                alias));
            } else {
                LogUtil.debug(String.format(
                        "The private key with alias %s is a Software AG produced. "
                        + "It will not be copied to the target",
                        alias));
            }

        } catch (KeyStoreException | UnrecoverableKeyException | NoSuchAlgorithmException k) {
            LogUtil.error(k, "OGIMIGE0144", alias);
            throw k;
        }
    }

    /**
     * Get configuration info related to jks migration
     * 
     * @param propsConfig
     * @param sourceFile
     * @param destinationFile
     * @param sourceDirectory
     * @param destinationDirectory
     * @param jksMigrationConfig
     * @param ignoreFileExists
     *            Checking file existence can be ignored
     * @return
     */
    private static Map<String, String> getConfig(PropertiesConfiguration propsConfig, File sourceFile,
            File destinationFile, String sourceDirectory, String destinationDirectory,
            JKSMigrationConfig jksMigrationConfig, boolean ignoreFileExists) {

        // Returns null, meaning the caller must stop, when a configured location cannot be
        // resolved or a configured store has neither a plain nor a secured password. A store with
        // no location key is simply left out of the map.
        Map<String, String> config = new HashMap<String, String>();

        TokenTransformer tokenTransformer = new TokenTransformer();
        PathTransformer pathTransformer = new PathTransformer();

        // Trust store location

        if (!propsConfig.containsKey(jksMigrationConfig.getTrustStoreLocationKey())) {
            LogUtil.debug("Truststore location is missing from " + propsConfig.getFile());
        } else {
            if (!propsConfig.containsKey(jksMigrationConfig.getTrustStoreAliasKey())) {
                LogUtil.debug("Truststore alias is missing from " + propsConfig.getFile());
            } else {
                String trustStoreAlias = propsConfig.getString(jksMigrationConfig.getTrustStoreAliasKey());
                config.put(jksMigrationConfig.getTrustStoreAliasKey(), trustStoreAlias);
            }

            String transformedTrustStoreLocation;
            String trustStoreLocation = propsConfig.getString(jksMigrationConfig.getTrustStoreLocationKey());
            // Values starting with "@path" are resolved as tokens. All others go through the path
            // transformer, then the archive fallback, then the catalina-relative conversion, in
            // that order.
            if (trustStoreLocation.startsWith("@path")) {
                transformedTrustStoreLocation = tokenTransformer.resolveToken(jksMigrationConfig.getTrustStoreLocationKey(),
                        trustStoreLocation, sourceFile, destinationFile, sourceDirectory, destinationDirectory);
            } else {
                transformedTrustStoreLocation = pathTransformer.transform(jksMigrationConfig.getKeyStoreLocationKey(), 
                        trustStoreLocation, sourceFile, destinationFile, 
                        sourceDirectory, destinationDirectory, ignoreFileExists, true);
                if (transformedTrustStoreLocation == null
                        && MigrationApp.getUserFeedbackProvider().getInstallationData().isSrcFromArchive()) {
                    transformedTrustStoreLocation = getSrcJKSlocationInCaseOfZip(trustStoreLocation, sourceFile,
                            destinationDirectory);
                }
                // The code below takes care about the situation when there is
                // the value of the key contains relative truststore type.
                // Example : <product>:<instanceId>:<propertyName> =
                // "conf/tomcat/conf/iswTruststore.jks" or
                // ./conf/tomcat/conf/iswTruststore.jks or
                // conf/tomcat-webui/conf/iswTruststore.jks
                transformedTrustStoreLocation = convertTomcatRelativePathIfNeeded(trustStoreLocation,
                        transformedTrustStoreLocation, destinationDirectory, jksMigrationConfig);
            }

            if (transformedTrustStoreLocation == null && trustStoreLocation != null) {
                LogUtil.error("OGIMIGE0145", jksMigrationConfig.getTrustStoreName());
                return null;
            } else {
                config.put(jksMigrationConfig.getTrustStoreLocationKey(), transformedTrustStoreLocation);
            }

            String trustStorePassword = null;
            String originalTrustStorePassword = null;
            // Trust store password
            if (propsConfig.containsKey(jksMigrationConfig.getTrustStorePasswordKey())) {
                trustStorePassword = propsConfig.getString(jksMigrationConfig.getTrustStorePasswordKey());
                originalTrustStorePassword = tokenTransformer.transform(jksMigrationConfig.getTrustStorePasswordKey(),
                        trustStorePassword, sourceFile, destinationFile, sourceDirectory, destinationDirectory);
            } else if (propsConfig.containsKey(jksMigrationConfig.getSecuredTrustStorePasswordKey())) {
                trustStorePassword = propsConfig.getString(jksMigrationConfig.getSecuredTrustStorePasswordKey());
                originalTrustStorePassword = tokenTransformer.transform(
                        jksMigrationConfig.getSecuredTrustStorePasswordKey(), trustStorePassword, sourceFile, destinationFile,
                        sourceDirectory, destinationDirectory);
            } else {
                LogUtil.debug("Truststore password is missing from " + propsConfig.getFile());
                LogUtil.error("OGIMIGE0134", jksMigrationConfig.getTrustStoreName(),
                        sourceFile.getAbsolutePath());
                return null;
            }
            config.put(jksMigrationConfig.getTrustStorePasswordKey(), originalTrustStorePassword);

            // Trust store keytype
            String trustStoreType = null;
            if (!propsConfig.containsKey(jksMigrationConfig.getTrustStoreType())) {
                LogUtil.debug("Truststore keystore type is missing from " + propsConfig.getFile());
            } else {
                // Store types are upper-cased, e.g. "jks" becomes "JKS".
                trustStoreType = propsConfig.getString(jksMigrationConfig.getTrustStoreType()).toUpperCase();
            }
            config.put(jksMigrationConfig.getTrustStoreType(), trustStoreType);
        }
        // private key and cert

        if (!propsConfig.containsKey(jksMigrationConfig.getKeyStoreLocationKey())) {
            LogUtil.debug("Keystore location is missing from " + propsConfig.getFile());
        } else {
            if (!propsConfig.containsKey(jksMigrationConfig.getKeyStoreAliasKey())) {
                LogUtil.debug("Keystore alias is missing from " + propsConfig.getFile());
            } else {
                String keyStoreAlias = propsConfig.getString(jksMigrationConfig.getKeyStoreAliasKey());
                config.put(jksMigrationConfig.getKeyStoreAliasKey(), keyStoreAlias);
            }
            String transformedKeyStoreLocation;
            String keyStoreLocation = propsConfig.getString(jksMigrationConfig.getKeyStoreLocationKey());
            if (keyStoreLocation.startsWith("@path")) {
                transformedKeyStoreLocation = tokenTransformer.resolveToken(jksMigrationConfig.getKeyStoreLocationKey(),
                        keyStoreLocation, sourceFile, destinationFile, sourceDirectory, destinationDirectory);
            } else {
                transformedKeyStoreLocation = pathTransformer.transform(jksMigrationConfig.getKeyStoreLocationKey(), 
                        keyStoreLocation, sourceFile, destinationFile, 
                        sourceDirectory, destinationDirectory, ignoreFileExists, true);
                if (transformedKeyStoreLocation == null
                        && MigrationApp.getUserFeedbackProvider().getInstallationData().isSrcFromArchive()) {
                    transformedKeyStoreLocation = getSrcJKSlocationInCaseOfZip(keyStoreLocation, sourceFile,
                            destinationDirectory);
                }

                // The code below takes care about the situation when there is
                // the value of the key contains relative truststore type.
                // Example : <product>:<instanceId>:<propertyName> =
                // "conf/tomcat/conf/iswTruststore.jks" or
                // ./conf/tomcat/conf/iswTruststore.jks or
                // conf/tomcat-webui/conf/iswTruststore.jks
                transformedKeyStoreLocation = convertTomcatRelativePathIfNeeded(keyStoreLocation,
                        transformedKeyStoreLocation, destinationDirectory, jksMigrationConfig);
            }

            if (transformedKeyStoreLocation == null && keyStoreLocation != null) {
                LogUtil.error("OGIMIGE0146", jksMigrationConfig.getKeyStoreName());
                return null;
            } else {
                config.put(jksMigrationConfig.getKeyStoreLocationKey(), transformedKeyStoreLocation);
            }
            String keyStorePassword = null;
            String originalKeyStorePassword = null;
            // keyStore password
            if (propsConfig.containsKey(jksMigrationConfig.getKeyStorePasswordKey())) {
                keyStorePassword = propsConfig.getString(jksMigrationConfig.getKeyStorePasswordKey());
                originalKeyStorePassword = tokenTransformer.transform(jksMigrationConfig.getKeyStorePasswordKey(),
                        keyStorePassword, sourceFile, destinationFile, sourceDirectory, destinationDirectory);
            } else if (propsConfig.containsKey(jksMigrationConfig.getSecuredKeyStorePasswordKey())) {
                keyStorePassword = propsConfig.getString(jksMigrationConfig.getSecuredKeyStorePasswordKey());
                originalKeyStorePassword = tokenTransformer.transform(
                        jksMigrationConfig.getSecuredKeyStorePasswordKey(), keyStorePassword, sourceFile, destinationFile,
                        sourceDirectory, destinationDirectory);
            } else {
                LogUtil.debug("Keystore password is missing from " + propsConfig.getFile());
                LogUtil.error("OGIMIGE0134", jksMigrationConfig.getKeyStoreName(), sourceFile.getAbsolutePath());
                return null;
            }
            config.put(jksMigrationConfig.getKeyStorePasswordKey(), originalKeyStorePassword);

            // keyStore KeyType
            String keyStoreType = null;
            if ((keyStoreType = propsConfig.getString(jksMigrationConfig.getKeyStoreType())) != null) {
                config.put(jksMigrationConfig.getKeyStoreType(), keyStoreType);
            } else {
                LogUtil.debug("Keystore type is missing from " + propsConfig.getFile());
            }
            // Keystore alias
            String keyStoreKeyAlias = null;
            if ((keyStoreKeyAlias = propsConfig.getString(jksMigrationConfig.getKeyStoreAliasKey())) != null) {
                config.put(jksMigrationConfig.getKeyStoreAliasKey(), keyStoreKeyAlias);
            } else {
                LogUtil.debug("Keystore key alias is missing from " + propsConfig.getFile());
            }

            // keyStore/private key password
            String keyStoreKeyAliasPass = null;
            // The key alias password is stored as read, without the token transformation applied
            // to store passwords.
            if ((keyStoreKeyAliasPass = propsConfig.getString(jksMigrationConfig.getKeyStoreAliasPassword())) != null) {
                config.put(jksMigrationConfig.getKeyStoreAliasPassword(), keyStoreKeyAliasPass);
            } else {
                LogUtil.debug("Keystore key alias pass is missing from " + propsConfig.getFile());
            }
        }

        return config;
    }

    /**
     * When source installation is provided as zip then this method resolve the
     * path if JKS location
     * 
     * @param jksLocation
     * @param sourceFile
     * @param zipArchiveDirRoot
     * @return
     */
    public static String getSrcJKSlocationInCaseOfZip(String jksLocation, File sourceFile, String zipArchiveDirRoot) {

        String profileName = null;
        String srcInstallRoot = null;

        // Navigate up and exit when reach the path that contain profiles dir
        File currentFile = sourceFile.getAbsoluteFile();
        boolean profileNameFound = false;
        // Walks up from sourceFile to the directory whose parent is named "profiles". For
        // ".../profiles/Default/configuration/x.prop" the profile is "Default".
        while (currentFile.getParentFile() != null) {
            if (currentFile.getParentFile().getName().equals("profiles")) {
                // The current folder will be the profile folder so store its
                // value
                profileNameFound = true;
                break;
            }
            currentFile = currentFile.getParentFile();
        }

        if (!profileNameFound) {
            LogUtil.error("OGIMIGE0147", "profiles", sourceFile.getAbsolutePath());
            return null;
        }

        profileName = currentFile.getName();
        LogUtil.debug("Profile name: " + profileName);

        // Load the srcInstallRoot from the config.ini of the given profile
        File configIni = new File(zipArchiveDirRoot + "/profiles/" + profileName + "/configuration/config.ini");
        if (!configIni.exists()) {
            LogUtil.debug("Malformed Archive. The migration will fail due to missing config.ini");
            return null;
        }

        Properties prop = new Properties();
        try (InputStream configFileInput = new FileInputStream(configIni)){
            // load a properties file
            prop.load(configFileInput);
            srcInstallRoot = prop.getProperty("com.zallador.install.root");
            if (srcInstallRoot == null) {
                LogUtil.debug("Cannot find 'com.zallador.install.root' property. The migration will fail");
                return null;
            }
        } catch (IOException i) {
            LogUtil.debug("Cannot load config.ini from archive file. This will cause migration failure");
            return null;
        }
        File jksLocationFile = new File(jksLocation);
        String jksLocationDir = jksLocationFile.toPath().normalize().toString();

        if (jksLocationDir == null){
            LogUtil.debug("The JKS location in " + sourceFile + "is incorrect. This will cause migration failure");
            return null;
        }
        // Normalizing both sides lets "/old/inst/./conf/k.jks" match the root "/old/inst".
        srcInstallRoot = new File(srcInstallRoot).toPath().normalize().toString();
        File jksAbsoluteDir = new File(zipArchiveDirRoot, jksLocation);
        // Resolution order: first relative to the archive root, if the file or its parent exists
        // there; then by swapping the original install root for the archive root; last, the path
        // as it stands if it exists outside the install.
        if (jksAbsoluteDir.exists() || jksAbsoluteDir.getParentFile().exists()) {
            LogUtil.debug("Using jks path " + jksLocation + " in " + sourceFile + " file as relative to the install dir.");
            return jksAbsoluteDir.getAbsolutePath();
        }else if (jksLocationDir.contains(srcInstallRoot)) {
            // Example: jksLocation "/old/inst/conf/k.jks", install root "/old/inst" and archive
            // root "/tmp/x" give "/tmp/x/conf/k.jks". String.replace swaps every occurrence, not
            // just the prefix.
            String newKeyStoreLocationDir = jksLocationDir.replace(srcInstallRoot, zipArchiveDirRoot);
            LogUtil.debug("Convert source jks absolute path " + jksLocationDir + " to " + newKeyStoreLocationDir);
            return newKeyStoreLocationDir;
        } else {
            if (jksLocationFile.exists()){
                LogUtil.debug("Assuming jks path " + jksLocationDir + " is external to the install dir.");
                return jksLocationDir;
            } else {
                //Both jks external to install dir and internal to install dir paths do not exist. 
                LogUtil.error("OGIMIGE0148", jksLocationDir, sourceFile);
                return null;
            }
        }
    }

    /**
     * Identify SAG certificates based on subject DN or serial number
     * 
     * @param cert
     *            Certificate to be checked
     */
    private static boolean isSagCertificate(Certificate cert) {

        // A missing certificate is not treated as a Software AG certificate
        if (cert == null) {
            return false;
        }

        String sagOrgValue = "o=sag";

        // Serial numbers of the Software AG default certificates
        BigInteger tomcatCertSerialNumber = new BigInteger("47ab0ed8", 16);
        BigInteger tomcatCertSerialNumber2 = new BigInteger("784ac42f", 16);

        X509Certificate x509Cert = (X509Certificate) cert;
        X500Principal principal = x509Cert.getSubjectX500Principal();
        // getName returns the RFC 2253 form, e.g. "CN=host,O=SAG". The match is a case-insensitive
        // substring test, so any subject DN containing "o=sag" anywhere counts.
        String dn = principal.getName();
        if (dn.toLowerCase().contains(sagOrgValue)) {
            return true;
        }

        // Serial numbers are compared exactly and without regard to the issuer.
        BigInteger serialNumber = x509Cert.getSerialNumber();
        int sagCertComparison = tomcatCertSerialNumber.compareTo(serialNumber);
        int sagCertComparison2 = tomcatCertSerialNumber2.compareTo(serialNumber);
        if ( sagCertComparison  == 0 || sagCertComparison2 == 0) {
            return true;
        }

        return false;
    }

    /**
     * Identify SAG certificate chains; a chain is a SAG one if any of its
     * certificates is
     * 
     * @param chain
     *            Chain to be checked
     */
    private static boolean isSagCertificateChain(Certificate[] chain) {
        boolean isSagCertificateChain = false;
        // One matching certificate anywhere in the chain marks the whole chain; an empty chain is
        // not a SAG chain.
        for (int i = 0; i < chain.length; i++) {
            isSagCertificateChain = isSagCertificateChain || isSagCertificate(chain[i]);
        }
        
        return isSagCertificateChain;
    }

    // The implementation of this method is based on the assumption that if
    // the truststore is migrated from the first profile, then when you start
    // the migration for the new profile the target truststore will be opened
    // with "manage" password implying that it is already migrated
    private static boolean isTruststoreMigrated(String targetTruststoreFile, String keyStoreType) {
        LogUtil.debug("Check if " + targetTruststoreFile + "truststore is migrated");
        File jksTrustoreFile = new File(targetTruststoreFile);
        if (!jksTrustoreFile.exists()) {
            return false;
        }

        try (InputStream targetJksInStream = new FileInputStream(jksTrustoreFile)){
            KeyStore targetKeyStore = null;
            try {
                if (keyStoreType != null) {
                    targetKeyStore = KeyStore.getInstance(keyStoreType);
                } else {
                    targetKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                }
            } catch (KeyStoreException e1) {
                LogUtil.debug("Problem with creating a Keystore from type " + keyStoreType);
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e1.printStackTrace(pw);
                LogUtil.debug(sw.toString());
                return false;
            }

            try {
                targetKeyStore.load(targetJksInStream, "manage".toCharArray());
            } catch (CertificateException | NoSuchAlgorithmException e1) {
                LogUtil.debug("Problem while checking if truststore is migrated: " + targetTruststoreFile);
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e1.printStackTrace(pw);
                LogUtil.debug(sw.toString());
                return false;
            } catch (IOException e1) {
                // Only a load failure whose message contains "password was incorrect" counts as
                // already migrated. A load that succeeds with "manage" falls through to false. A
                // keystore provider that words the failure differently also yields false.
                if (e1.getMessage() != null && e1.getMessage().contains("password was incorrect")) {
                    return true;
                }
                return false;
            }
        } catch (IOException e) {
            LogUtil.debug("Problem with opening  " + targetTruststoreFile);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            LogUtil.debug(sw.toString());
        }
        return false;
    }

    /**
     * This method take care of situation when some of the trustores or
     * keystores are referenced using relative path like
     * " conf/tomcat/conf/iswTruststore.jks" or " ./conf/tomcat/conf/ISWKeystore.jks"
     * 
     * @param storeLocation
     * @param transformedStoreLocation
     * @param installRoot
     * @param jksMigrationConfig
     * @return
     */
    public static String convertTomcatRelativePathIfNeeded(String storeLocation, String transformedStoreLocation,
            String installRoot, JKSMigrationConfig jksMigrationConfig) {

        // Checking the value of the datastructure that MigrationTool pass
        if (transformedStoreLocation != null && (new File(transformedStoreLocation)).exists()) {
            // The current store location can be used as it is
            return transformedStoreLocation;
        }

        // The storeLocation in the property is not normal so it could be
        // tomcat-relative path.We retrieve profile path
        String profile = extractProfileStr(installRoot, jksMigrationConfig);
        // Without a matching profile the incoming result is returned untouched, whereas the
        // config.ini failures below return null.
        if (profile == null) {
            return transformedStoreLocation; // Problem with identifying
                                             // profile so we just exit
        } else {
            // Retrieving catalina.base from config.ini. Do not forget to check
            // if we are dealing with appliance (@conf .. etc)). Also keep in
            // mind that the config.ini could not exist
            File configIni = new File(profile + "/configuration/config.ini");
            if (!configIni.exists()) {
                LogUtil.debug("The installation in folder :" + installRoot
                        + " does not contain valid CTP profile.So we will not use Tomcat relative resolving.");
                return null;
            }
            Properties prop = new Properties();
            String catalinaHome = null;
            try (InputStream configFileInput = new FileInputStream(configIni)) {
                prop.load(configFileInput);
                // Plain catalina.base is preferred; "@path.catalina.base" is the fallback.
                catalinaHome = prop.getProperty("catalina.base");
                if (catalinaHome != null) {
                    // looks okay
                } else {
                    // now handle the case that we are in appliance
                    catalinaHome = prop.getProperty("@path.catalina.base");
                }

                if (catalinaHome != null) {
                    // looks okay
                } else {
                    LogUtil.debug("Cannot find 'catalina.base' property. The conversion of Tomcat relative URL wont succeed.");
                    return null;
                }
            } catch (IOException i) {
                LogUtil.debug("Cannot load config.ini from archive file. This will cause migration failure");
                return null;
            }

            // The profile folder could potentially be extracted but CATALINA.base 
            // can contain different values. That is why we will use the catalina base property
            if (catalinaHome.startsWith(TokenTransformer.PATH_OSGI_CONF) || 
                    catalinaHome.startsWith(TokenTransformer.AT_OSGI_CONF)) {
                catalinaHome = profile + "/configuration/tomcat";
            }

            String newTransformedStoreLocation = null;
            // Example: catalinaHome "/i/profiles/P/configuration/tomcat" with "conf/k.jks" gives
            // "/i/profiles/P/configuration/tomcat/conf/k.jks". With "/conf/k.jks" no extra
            // separator is added. A leading "./" is kept and resolves normally.
            if (!(storeLocation.startsWith("/") || storeLocation.startsWith("\\"))) {
                newTransformedStoreLocation = catalinaHome + "/" + storeLocation;
            } else {
                newTransformedStoreLocation = catalinaHome + storeLocation;
            }

            // This code simply checks if the conversion was successful by
            // checking whether the parent folder of the new file exists.
            // Checking the parent should be exhaustive enough as the
            // migration tool will move the complete folder of the asset that
            // contain the store.

            File newTrustStoreLocationFileFolder = (new File(newTransformedStoreLocation)).getParentFile();

            if (newTrustStoreLocationFileFolder.exists()) {
                LogUtil.debug("The path : " + transformedStoreLocation
                        + " is path relative to Catalina Home. So it will be tramsformed to: "
                        + newTransformedStoreLocation);
                return newTransformedStoreLocation;
            } else {
                LogUtil.debug("The path " + transformedStoreLocation
                        + " cant be transformed to path relative to Catalina Home.");
                return transformedStoreLocation;
            }

        }
    }

    private static String extractProfileStr(String installRoot, JKSMigrationConfig jksMigrationConfig) {

        // Both profile keys must be present in the additional properties. When installRoot
        // contains both profiles, the target profile wins.
        String targetProfile = jksMigrationConfig.getAdditionalProperties().get(
                TRGT_PROFILE_ROOT_KEY); // this point to example
                                        // Payment/profiles/Default
        String sourceProfile = jksMigrationConfig.getAdditionalProperties()
                .get(SRC_PROFILE_ROOT_KEY);

        File installRootFile = new File(installRoot);
        File targetProfileFile = new File(targetProfile);
        File sourceProfileFile = new File(sourceProfile);

        try {
            if (isSubDirectory(installRootFile, targetProfileFile)) {
                return targetProfile;
            } else if (isSubDirectory(installRootFile, sourceProfileFile)) {
                return sourceProfile;
            }
        } catch (IOException e) {
            LogUtil.debug("The given install root " + installRoot + " is not the install root of either target profile:"
                    + targetProfile + " or source install" + sourceProfile);
            e.printStackTrace();
        }

        LogUtil.debug("The given install root " + installRoot + " is not the install root of either target profile:"
                + targetProfile + " or source install" + sourceProfile);
        return null;
    }

    
    /**
     * True when child equals base or lies anywhere beneath it, compared after canonicalization
     * resolves ".." segments and symbolic links.
     */
    private static boolean isSubDirectory(File base, File child)
            throws IOException {
        base = base.getCanonicalFile();
        child = child.getCanonicalFile();

        File parentFile = child;
        while (parentFile != null) {
            if (base.equals(parentFile)) {
                return true;
            }
            parentFile = parentFile.getParentFile();
        }
        return false;
    }
    
    public static boolean isIncludeDirective(String line) {
        String s = line.trim();
        // Leading whitespace is ignored. Any line starting with "#include" matches, "#includes"
        // included.
        return s.startsWith("#include");
    }
    
    public static String hidePassword(String propKey, String propValue) {
        // Masks the value when the key starts with "@secure" or contains lowercase "pass". The
        // test is case-sensitive, so "keyPassword" is not masked. Values already starting with
        // "@secure" are returned as they are.
        if (propKey != null && propValue != null && (propKey.startsWith("@secure") || propKey.contains("pass")) &&
                !propValue.startsWith("@secure")) {
            return "******";
        } else {
            return propValue;
        }
    }
    
    /**
     * This method is used during loading the Migration platform and find if the 
     * password handling part (shared components) could be located
     */
    public static boolean isSharedComponetsInClassPath() throws MigrationException {
        try {
            // Class.forName also initializes the class; only a missing class gives false.
            Class.forName("com.webmethods.sc.security.passman.PasswordManager");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Checks if the provided external file is in installDir.
     * @throws IOException 
     * 
     */
    public static boolean isFileInInstallDir(String file, String installDir) throws IOException {
        if (file == null || file.isEmpty()) {
            LogUtil.debug("The input file should not be null or empty");
            return false;
        }
        if (installDir == null || installDir.isEmpty()) {
            LogUtil.debug("The input installDir should not be null or empty");
            return false;
        }
        // Canonical paths make "inst/../inst/a" and symlinked paths compare by their real
        // location. A file equal to installDir counts as inside.
        File canonicalFile = (new File(file)).getCanonicalFile();
        File canonicalInstallDir = (new File(installDir)).getCanonicalFile();

        boolean isInternalFile = false;
        while (canonicalFile != null) {
            if (canonicalInstallDir.equals(canonicalFile)) {
                isInternalFile = true;
                break;
            }
            canonicalFile = canonicalFile.getParentFile();
        }

        return isInternalFile;
    }

    /**
     * Returns true only when the resolved keystore path lies outside sourceInstallDir. Any
     * resolution failure or I/O error returns false, the same as an internal path.
     */
    public static boolean verifyJksExternalToInstallDir(String sourceInstallDir, String destinationInstallDir,
            File sourceConfigFile, String sourceJksLocationProp, JKSMigrationConfig jksMigrationConfig) {

        try {
            TokenTransformer tokenTransformer = new TokenTransformer();

            PropertiesConfiguration sourcePropConfig = loadPropConfig(sourceConfigFile);
            if (sourcePropConfig == null) {
                return false;
            }
            String sourceJksPath = sourcePropConfig.getString(sourceJksLocationProp);
            LogUtil.debug("The JKS path which will be checked if its external is in " + sourceJksPath);
            if (sourceJksPath.startsWith(TokenTransformer.AT_PATH)) {
                sourceJksPath = tokenTransformer.resolveSrcToken(sourceJksLocationProp, sourceJksPath, sourceConfigFile, 
                        sourceConfigFile, sourceInstallDir, destinationInstallDir);
                LogUtil.debug("Path token resolved " + sourceJksPath);
            }

            File sourceJksFile = new File(sourceJksPath);
            if (sourceJksFile.isAbsolute()) {
                // Checking absolute keystore path
            } else {
                // Checking relative keystore path
                sourceJksPath = convertTomcatRelativePathIfNeeded(sourceJksPath, null, sourceInstallDir, jksMigrationConfig);
                LogUtil.debug("Resolved relative path " + sourceJksPath);
                if (sourceJksPath == null) {
                    LogUtil.error("OGIMIGE0149", sourceJksFile);
                    return false;
                }
            }

            // For archive sources the path is remapped into the extracted archive before the
            // containment check.
            if (MigrationApp.getUserFeedbackProvider().getInstallationData().isSrcFromArchive()) {
                sourceJksPath = getSrcJKSlocationInCaseOfZip(sourceJksPath, sourceConfigFile, sourceInstallDir);
            }

            if (sourceJksPath == null) {
                LogUtil.error("OGIMIGE0150", jksMigrationConfig.getKeyStoreName());
                return false;
            }

            boolean fileExternalToInstallDir = !isFileInInstallDir(sourceJksPath, sourceInstallDir);
            if (fileExternalToInstallDir)
                LogUtil.warning("OGIMIGW0160", sourceJksPath);
            return fileExternalToInstallDir;
        } catch (IOException e) {
            LogUtil.error(e, "OGIMIGE0151");
            return false;
        }
    }
    
    /**
     * Returns null when the file cannot be loaded, so callers must check before use.
     */
    public static PropertiesConfiguration loadPropConfig(File propFile) {
        PropertiesConfiguration propConfig = new PropertiesConfiguration();
        try {
            propConfig.load(propFile);
        } catch (ConfigurationException e) {
            propConfig = null;
            LogUtil.error(e, "OGIMIGE0013", propFile);
        }
        return propConfig;
    }
}
