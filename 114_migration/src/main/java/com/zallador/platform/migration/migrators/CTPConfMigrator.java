/*
 * Moves a profile's web-server connector setup from a source installation to a target one. Each
 * Connector element of the source server.xml becomes one properties file per port, and then
 * existing connector properties files and their key and trust stores are carried over.
 * migrateProfile is the entry point: it records the profile and install directories in fields,
 * resets the lists of written files and calls the steps in a fixed order. The server.xml step
 * fills createdChangedPropFiles and then, through renameExistingPortPropFiles, snapshots every
 * target file into propertiesBeforeMigration and removes connector files it did not write. The
 * keystore step later reads that snapshot, and createdFiles lets rollBack delete files this run
 * made when a keystore path cannot be mapped.
 */
package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.Messages;
import com.zallador.platform.migration.jks.KeystoreMigrationResult;
import com.zallador.platform.migration.transform.PathTransformer;
import com.zallador.platform.migration.transform.TokenTransformer;
import com.zallador.platform.migration.util.CommonMigrationUtil;
import com.zallador.platform.migration.util.JKSMigrationConfig;
import com.wm.app.b2b.server.migrate.InstallationData;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Migrates the CTP port and connector configuration.
 */
public class CTPConfMigrator extends AbstractProfileMigrator {

    public static final String MIGRATOR_ID = "CTP Configuration for Platform Migrator";

    // tomcat configuration directory relative to the profile directory
    public static final String CTP_CONFIG_DIR = "/configuration/tomcat/conf/";
    public static final String SERVER_XML = "server.xml";
    public static final String WEB_XML = "web.xml";
    public static final String CONTEXT_XML = "context.xml";

    /**
     * A keystore file with exactly this name, in any directory, is not passed through the path
     * transformer; handleJksTstFileNew maps it to a fixed location under the target configuration
     * token.
     */
    public static final String DEFAULTJKS = "localhost_dont_use_in_production.jks";
    public static final String KEYSTORE_FILE_PROP = "keystoreFile";
    public static final String TRUSTSTORE_FILE_PROP = "truststoreFile";

    public static final String DESCRIPTION_PROP = "description";
    public static final String ATTRIB_SSL = "SSLEnabled";
    public static final String ATTRIB_PORT = "port";
    public static final String ATTRIB_VAL_TRUE = "true";

    /**
     * A Connector whose description attribute begins with this text, trailing space included, gets
     * the unnumbered default alias in migrateServerXMLConfiguration.
     */
    public static final String DEFAULT_DESCRIPTION = "Default ";
    public static final String DASH = "-";

    /**
     * Directory, relative to a profile, that holds one properties file per connector; the same
     * relative path is used in both the source and the target profile.
     */
    public static final String CTP_CONFIG_DIR_PRE96 = "/configuration/com.zallador.platform.config.propsloader/";
    /**
     * Common start of the http and https connector file names, because the https name only adds an
     * s after http; isCreatedChangedPropFile compares names from this point on.
     */
    public static final String HTTP_PORT_FILESTART = "com.zallador.catalina.connector.http";
    public static final String HTTP_PORT_FILENAME = "com.zallador.catalina.connector.http.pid-";
    public static final String HTTPS_PORT_FILENAME = "com.zallador.catalina.connector.https.pid-";
    public static final String PROPERTY_FILE_EXT = ".properties";
    public static final String PROPERTY_FILE_EXT_BACKUP = ".original";
    public static final String PROP_ALIAS_NAME = "alias";
    public static final String PROP_DEFAULTHTTP = "defaultHttp";
    public static final String PROP_DEFAULTHTTPS = "defaultHttps";
    public static final String PROP_NAME_ENABLED = "enabled";
    public static final String PROP_VALUE_ENABLED = "true";

    private String sourceInstallProfileDir;
    private String sourceInstallDir;
    private String destinationInstallProfileDir;
    private String destinationInstallDir;

    /**
     * Absolute paths written by this run for files that did not exist before; rollBack deletes
     * exactly these.
     */
    private ArrayList<String> createdFiles;
    /**
     * Absolute paths of every connector properties file written by this run, whether new or
     * overwritten; target connector files missing from this list are removed by
     * renameExistingPortPropFiles.
     */
    private ArrayList<String> createdChangedPropFiles;

    private PathTransformer pathTransformer = new PathTransformer();
    private TokenTransformer tokenTransformer = new TokenTransformer();

    /**
     * Snapshot of each target configuration file keyed by absolute path, filled by
     * renameExistingPortPropFiles before it deletes anything; migratePKIStoresHTTPS reads it to
     * find the target's own connector settings, and a null value there counts as no entry.
     */
    Map<String, PropertiesConfiguration> propertiesBeforeMigration = new HashMap<>();
    
    @Override
    public boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) throws MigrationException {

        // No step runs when the shared components are absent from the classpath; the reason is
        // kept in failureReasonMessage for the caller.
        if (!CommonMigrationUtil.isSharedComponetsInClassPath()) {
            failureReasonMessage = Messages.getMessage("OGIMIGE0137");
            LogUtil.error(failureReasonMessage);
            return false;
        }

        // Absolute profile paths feed every later file name, because the directory constants begin
        // with a slash and are appended to them directly.
        sourceInstallProfileDir = srcProfileDir.getAbsolutePath();
        destinationInstallProfileDir = destProfileDir.getAbsolutePath();

        String sourceVersion = getInstallationData().getSrcVersion();
        InstallationData id = getInstallationData();
        sourceInstallDir = id.getSrcDir();
        destinationInstallDir = id.getDestDir();

        // Fresh lists on each call, so rollBack only deletes files written during the current
        // profile migration.
        createdFiles = new ArrayList<>();
        this.createdChangedPropFiles = new ArrayList<>();

        boolean migrationResult;

        LogUtil.info("OGIMIGI0043", sourceInstallProfileDir, destinationInstallProfileDir, sourceVersion);

        // Only the first character of the source version decides the path: a version starting with
        // 8 gets the XML steps alone, while any other version also migrates existing connector
        // properties files and their key and trust stores.
        if (sourceVersion.charAt(0) == '8') {
            boolean migrationResultC = migrateContextXMLConfiguration();
            boolean migrationResultW = migrateWebXMLConfiguration();
            boolean migrationResultS = migrateServerXMLConfiguration();

            migrationResult = migrationResultS && migrationResultC && migrationResultW;
        } else {
            boolean migrationResultC = migrateContextXMLConfiguration();
            boolean migrationResultW = migrateWebXMLConfiguration();
            // Running server.xml first means the snapshot that renameExistingPortPropFiles takes,
            // and that migratePKIStoresHTTPS reads later, holds the target files before
            // migratePortPropFiles overwrites them; this call's boolean does not enter the
            // combined result in this branch.
            migrateServerXMLConfiguration();
            boolean migrationResultP = migratePortPropFiles();
            boolean migrationResultPKI = migratePKIStoresHTTPS();

            migrationResult = migrationResultP && migrationResultC && migrationResultW && migrationResultPKI;

        }

        return migrationResult;

    }

    /**
     *
     * method to merge target property with source property if exists source property take the value from target
     *
     * @param propold source proprty file
     * @param propFileName target property file name.
     *
     */
    private void mergeProperties(Properties propold, String propFileName) {
        // Only a target file with the same name as the source file takes part; when none exists,
        // propold is left exactly as loaded.
        File fnew = new File(this.destinationInstallProfileDir + CTP_CONFIG_DIR_PRE96 + propFileName);
        if (fnew.exists()) {
            Properties propsnew = new Properties();
            try (InputStream is = new FileInputStream(fnew)) {
                propsnew.load(is);
            } catch (IOException ie) {
                LogUtil.warning("OGIMIGW0037", propFileName);
                this.failureReasonMessage = Messages.getMessage("OGIMIGW0037", propFileName);
            }
            // for every key the source property file has, take the value from the target.
            for (Enumeration<?> ekeys = propsnew.propertyNames(); ekeys.hasMoreElements();) {
                String key = (String) ekeys.nextElement();
                String valuen = propsnew.getProperty(key);
                String valueo = propold.getProperty(key);
                // Only keys already present in the source are overwritten, so a key that exists
                // only in the target is not added and a key only in the source keeps its value;
                // for example source port=8080 with target port=9090 and foo=1 gives port=9090 and
                // no foo.
                if (valueo != null) {
                    propold.put(key, valuen);
                }
            }

        }

    }


    /**
     *
     * Migrate the port definition and the certificate definitions of the source connector property files to the target installation.
     *
     * @return true if migration successful, false if fail.
     */
    public boolean migratePortPropFiles() {
        // Set to true once any connector file is written and never reset. Unless a read error
        // returned false earlier, the method reports success when at least one file was stored and
        // false when the source directory holds no connector files.
        boolean bRes = false;
        // The source profile's properties directory is read, and results go to the same relative
        // directory in the target profile.
        File propertiesDirectory = new File(sourceInstallProfileDir + CTP_CONFIG_DIR_PRE96);
        File[] directoryFiles = propertiesDirectory.listFiles();
        int counthttp = 0, counthttps = 0;
        // File.listFiles gives no guaranteed order, so which file receives the unnumbered default
        // alias below depends on the listing order.
        for (int i = 0; i < directoryFiles.length; i++) {
            String propertyFileName = directoryFiles[i].getName();

            if (
                    (propertyFileName.startsWith(HTTP_PORT_FILENAME) ||
                            propertyFileName.startsWith(HTTPS_PORT_FILENAME)) &&
                            propertyFileName.endsWith(PROPERTY_FILE_EXT)
            ) {


                // only those which start with the right filename pattern
                boolean isHttps = propertyFileName.startsWith(HTTPS_PORT_FILENAME);

                //Check for the file exist
                boolean isFileExist = directoryFiles[i].exists();
                Properties properties = new Properties();
                if (isFileExist)
                {
                    File propertyFile = new File(directoryFiles[i].getPath());
                    try (InputStream inputStream = new FileInputStream(propertyFile)) {
                        properties.load(inputStream);
                    } catch (IOException ie) {
                        LogUtil.warning("OGIMIGW0037", propertyFile);
                        this.failureReasonMessage = Messages.getMessage("OGIMIGW0037");
                        return false;
                    }
                    // Values from a same-named target file replace source values for shared keys
                    // before aliases and paths are adjusted.
                    mergeProperties(properties, directoryFiles[i].getName());
                    // Only files without an alias get one: the first such https file gets
                    // defaultHttps, the next defaultHttps1, then defaultHttps2, while http files
                    // count separately with defaultHttp; the counters advance only for files that
                    // lacked an alias.
                    if (properties.get(PROP_ALIAS_NAME) == null) {
                        if (isHttps) {
                            if (counthttps == 0)
                                properties.put(PROP_ALIAS_NAME, PROP_DEFAULTHTTPS);
                            else
                                properties.put(PROP_ALIAS_NAME, PROP_DEFAULTHTTPS + counthttps);
                            counthttps++;
                        } else {
                            if (counthttp == 0)
                                properties.put(PROP_ALIAS_NAME, PROP_DEFAULTHTTP);
                            else
                                properties.put(PROP_ALIAS_NAME, PROP_DEFAULTHTTP + counthttp);

                            counthttp++;
                        }
                    }
                    String port = properties.getProperty(ATTRIB_PORT);
                    //create the connector <pid>-<alias>-<port>.properties filename
                    String[] fileNameParts = propertyFileName.split("-");
                    String configType = null;
                    String configAlias = null;
                    String configPort = null;
                    boolean isFileNameContainAlias = false;
                    if (fileNameParts.length == 2) {
                        configType = fileNameParts[0];
                        configPort = fileNameParts[1];
                    } else if (fileNameParts.length == 3) {
                        configType = fileNameParts[0];
                        configAlias = fileNameParts[1];
                        configPort = fileNameParts[2].split("\\.")[0];
                        isFileNameContainAlias = true;
                    }
                    // In the three-part case the target name equals the source name; otherwise the
                    // port value decides it, so a source file named ...http.pid-1.properties with
                    // port=8080 is written as ...http.pid-8080.properties.
                    String targetFileName = this.destinationInstallProfileDir + CTP_CONFIG_DIR_PRE96;
                    if (isFileNameContainAlias) {
                        if (isHttps) {
                            targetFileName += HTTPS_PORT_FILENAME + configAlias + DASH + configPort + PROPERTY_FILE_EXT;
                        } else {
                            targetFileName += HTTP_PORT_FILENAME + configAlias + DASH + configPort + PROPERTY_FILE_EXT;
                        }
                    } else {
                        if (isHttps) {
                            targetFileName += HTTPS_PORT_FILENAME + port + PROPERTY_FILE_EXT;
                        } else {
                            targetFileName += HTTP_PORT_FILENAME + port + PROPERTY_FILE_EXT;
                        }
                    }

                    // adapt the kesystore paths if required.

                    // iterate all properties and check for keystorefile and truststore
                    for (Enumeration propertyFileKeys = properties.keys(); propertyFileKeys.hasMoreElements(); ) {
                        String propName = (String) propertyFileKeys.nextElement();
                        String value = properties.getProperty(propName);
                        // handle jks replacement
                        if (propName.equals(KEYSTORE_FILE_PROP) || propName.equals(TRUSTSTORE_FILE_PROP)) {
                            // Keystore and truststore paths are mapped to the target installation.
                            // Unlike the server.xml step, a path that cannot be mapped keeps its
                            // source value here instead of aborting the migration.
                            String newValue = handleJksTstFileNew(propName, value, propertyFile, new File(targetFileName));
                            if(newValue == null) {
                                newValue = value;//if we can't get the target file name we will end up with source file name
                            }
                            if (!newValue.equals(value)) {
                                LogUtil.info("OGIMIGI0050",propName, value, newValue, targetFileName);
                                value = newValue;
                            }


                            String jksFileName = value;
                            if (value.startsWith(TokenTransformer.PATH_OSGI_CONF)) {
                                jksFileName = jksFileName.replace(TokenTransformer.PATH_OSGI_CONF, this.destinationInstallProfileDir + "/configuration");
                            }

                            properties.put(propName, value);
                        }
                        // Check all properties of type @secure... and try to transform
                        handlePasswords(properties, propName, value, propertyFile, new File(targetFileName));

                    }

                    // store the properties into the filename we created from fileNameParts
                    try (FileOutputStream fos = new FileOutputStream(targetFileName)) {
                        LogUtil.info("OGIMIGI0039", targetFileName);
                        properties.store(fos, "migrated property file");
                        fos.close();
                        bRes = true;
                        if (!isFileExist) {
                            this.createdFiles.add(targetFileName);
                        }
                        this.createdChangedPropFiles.add(targetFileName);
                        LogUtil.debug("created Changed Property File add to change list:" + targetFileName);
                    } catch (IOException ie) {
                        // A write failure is logged and recorded, but the loop moves on to the
                        // next file and bRes is not changed.
                        LogUtil.error(ie, "OGIMIGW0038", targetFileName);
                        this.failureReasonMessage = Messages.getMessage("OGIMIGW0038", targetFileName);
                    }

                }

            }
        }

        return bRes;
    }

    /**
     * Migrates the server.xml connector configuration to the properties based style.
     *
     * @return true if migration successful, false if fail.
     */
    public boolean migrateServerXMLConfiguration() {
        Document doc;
        // server.xml is read from the tomcat conf directory of the source profile; the generated
        // files go to the properties directory of the target profile.
        String serverXmlFileName = sourceInstallProfileDir + CTP_CONFIG_DIR + SERVER_XML;
        LogUtil.info("OGIMIGI0044", serverXmlFileName);

        File serverXmlFile = new File(serverXmlFileName);
        // A missing server.xml, or one that is not a regular file, makes this step fail before
        // anything is written.
        if (!serverXmlFile.exists()) {
            LogUtil.error("OGIMIGE0028", serverXmlFileName);
            this.failureReasonMessage = Messages.getMessage("OGIMIGE0028", serverXmlFileName);
            return false;
        }

        if (!serverXmlFile.isFile()) {
            LogUtil.error("OGIMIGE0029", serverXmlFileName);
            this.failureReasonMessage = Messages.getMessage("OGIMIGE0029", serverXmlFileName);
            return false;
        }
        try {

            // NPE safe unless XML parsers blow up.
            doc = parseServerXml(serverXmlFile, serverXmlFileName);
            // doc is null only when parseServerXml hit a read error, which falls through to return
            // false. A parsed file with no Connector elements still reaches the cleanup below and
            // returns true, so every target connector file is then treated as not written.
            if (doc != null) {
                Element rootElem = doc.getDocumentElement();
                NodeList list = rootElem.getElementsByTagName("Connector");
                if (list.getLength() != 0) {

                    // Connector elements found
                    int counthttp = 0, counthttps = 0;
                    for (int i = 0; i < list.getLength(); i++) {
                        Element ele = (Element) list.item(i);
                        // Connectors without attributes are skipped; they get no file and use up
                        // no alias number.
                        if (ele.hasAttributes()) {
                            // mandatory Connector parameters
                            String sslEnabled = ele.getAttribute(ATTRIB_SSL).toLowerCase();
                            String port = ele.getAttribute(ATTRIB_PORT).toLowerCase();
                            String description = ele.getAttribute(DESCRIPTION_PROP);
                            boolean isHttps = sslEnabled != null && sslEnabled.equals(ATTRIB_VAL_TRUE);
                            boolean isDefaultHttp = !isHttps && (description != null && description.startsWith(DEFAULT_DESCRIPTION));
                            boolean isDefaultHttps = isHttps && (description != null && description.startsWith(DEFAULT_DESCRIPTION));
                            //handle this connector
                            LogUtil.info("OGIMIGI0045", port);
                            int count;
                            String fileName;

                            // The target name comes from the port attribute; for example port 8443
                            // with SSL gives
                            // com.zallador.catalina.connector.https.pid-8443.properties. The
                            // counters are post-incremented, so count is the zero-based position
                            // among connectors of the same scheme, default ones included.
                            if (isHttps) {
                                fileName = this.destinationInstallProfileDir + CTP_CONFIG_DIR_PRE96 + HTTPS_PORT_FILENAME + port
                                        + PROPERTY_FILE_EXT;
                                count = counthttps++;

                            } else {
                                fileName = this.destinationInstallProfileDir + CTP_CONFIG_DIR_PRE96 + HTTP_PORT_FILENAME + port
                                        + PROPERTY_FILE_EXT;
                                count = counthttp++;
                            }
                            //check if the target port;property file exist or not if yes backit up.
                            boolean fexists = checkFileExistAndBackitup(fileName);
                            Properties props = new Properties();
                            // When checkFileExistAndBackitup reports that the target file exists,
                            // it is loaded as the base: its keys that are not Connector attributes
                            // survive, and attributes overwrite the rest.
                            if (fexists) {

                                //Load the target version of the file.
                                File f = new File(fileName);
                                try (InputStream is = new FileInputStream(f)) {
                                    props.load(is);
                                } catch (IOException ie) {
                                    // A load failure is logged and recorded, but the connector is
                                    // still written from its attributes alone.
                                    LogUtil.error(ie, "OGIMIGW0037", fileName);
                                    this.failureReasonMessage = Messages.getMessage("OGIMIGW0037", fileName);
                                }

                            }
                            NamedNodeMap attributes = ele.getAttributes();
                            //loop through all named node and set properties
                            for (int j = 0; j < attributes.getLength(); j++) {
                                Node nattrib = attributes.item(j);
                                String name = nattrib.getNodeName();
                                String value = nattrib.getNodeValue();


                                // handle jks replacement
                                if (name.equals(KEYSTORE_FILE_PROP) || name.equals(TRUSTSTORE_FILE_PROP)) {
                                    // A keystore or truststore path that cannot be mapped aborts
                                    // the whole step. rollBack deletes the files this run created,
                                    // files it overwrote stay in place, and false is returned.
                                    String newValue = handleJksTstFileNew(name, value, serverXmlFile, new File(fileName));
                                    if( newValue == null)
                                    {
                                        rollBack();
                                        LogUtil.error("OGIMIGE0081", serverXmlFileName, name);
                                        this.failureReasonMessage = Messages.getMessage("OGIMIGE0081", serverXmlFileName, name+"="+value);
                                        return false;
                                    }
                                    if (!newValue.equals(value))
                                    {
                                        LogUtil.info("OGIMIGI0050", name, value, newValue, fileName);
                                        value = newValue;
                                    }
                                    // resolve token for url and path
                                    // Evaluate @path/@url to a full file name
                                    String keyFileNameResolved = value;
                                    // The resolved name is used only for the existence check
                                    // below, and the property keeps the token form held in value;
                                    // tokens are resolved against the target config.ini and both
                                    // install directories.
                                    if (value.startsWith(TokenTransformer.AT_PATH) || value.startsWith(TokenTransformer.AT_URL))
                                    {
                                        TokenTransformer transformer = new TokenTransformer();
                                        keyFileNameResolved = transformer.resolveToken(name, value,
                                                new File(serverXmlFileName),
                                                new File(this.destinationInstallProfileDir, "/configuration/config.ini"),  //read from config.ini of the target.
                                                getInstallationData().getSrcDir(),
                                                getInstallationData().getDestDir());
                                    }
                                    //check if the new file exist anyway else warn
                                    File fjks = new File(keyFileNameResolved);// if the keystore file exist.
                                    // A missing keystore only logs a warning, and the connector
                                    // file is still written.
                                    if (!fjks.exists())
                                    {
                                        LogUtil.warning("OGIMIGW0051", fileName, name);
                                    }

                                }
                                props.put(name, value);
                            }
                            // Every migrated connector is marked enabled. The alias is set after
                            // the attribute loop, so it replaces any alias from the attributes or
                            // the target file; for example the second https connector, not
                            // described as default, gets defaultHttps1.
                            props.put(PROP_NAME_ENABLED, PROP_VALUE_ENABLED);
                            if (isHttps) {
                                if (isDefaultHttps) {
                                    props.put(PROP_ALIAS_NAME, PROP_DEFAULTHTTPS);
                                } else {
                                    props.put(PROP_ALIAS_NAME, PROP_DEFAULTHTTPS + count);
                                }
                            } else {
                                if (isDefaultHttp) {
                                    props.put(PROP_ALIAS_NAME, PROP_DEFAULTHTTP);
                                } else {
                                    props.put(PROP_ALIAS_NAME, PROP_DEFAULTHTTP + count);
                                }
                            }
                            // store the properties into the filename
                            FileOutputStream fos = null;
                            try {
                                LogUtil.info("OGIMIGI0039", fileName);
                                fos = new FileOutputStream(fileName);
                                props.store(fos, "migrated property file");
                                fos.close();
                                // Only files that did not exist before go into createdFiles, so
                                // rollBack never deletes a target file this run merely overwrote.
                                if (!fexists) {
                                    this.createdFiles.add(fileName);
                                }
                                this.createdChangedPropFiles.add(fileName);
                                LogUtil.debug("createdChangedPropFiles.add:" + fileName);
                            } catch (IOException ie) {
                                LogUtil.error(ie, "OGIMIGW0038", fileName);
                                this.failureReasonMessage = Messages.getMessage("OGIMIGW0038", fileName);
                                try {
                                    if (fos != null)
                                        fos.close();
                                } catch (IOException e) {
                                    //nothing to do.
                                    fos = null;
                                }
                            }
                        }
                    }
                }
                //after all files have been processed renamed them if they do not match the part of the current created  files.
                this.renameExistingPortPropFiles(this.createdChangedPropFiles);
                // Reached even when some connector files failed to write; those errors show only
                // in failureReasonMessage.
                return true;
            }

        } catch (SAXException se) {
            // Parse and parser-setup errors happen before any file is written; they are logged and
            // recorded, the cleanup step is skipped and target connector files are left untouched.
            LogUtil.error(se, "OGIMIGE0030", serverXmlFileName);
            this.failureReasonMessage = Messages.getMessage("OGIMIGE0030", serverXmlFileName);
        } catch (ParserConfigurationException pe) {
            LogUtil.error(pe, "OGIMIGE0032", serverXmlFileName);
            this.failureReasonMessage = Messages.getMessage("OGIMIGE0032", serverXmlFileName);
        }
        return false;

    }

    /**
     * Builds a parser with external general and parameter entities turned off and entity
     * references not expanded, then parses the file. A read error is logged and recorded and
     * yields null instead of an exception, which the caller treats as failure.
     */
    private Document parseServerXml(File serverxmlfile, String serverXmlFileName) throws SAXException, ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = null;
        try {
            doc = db.parse(serverxmlfile);
        } catch (IOException e) {
            LogUtil.error(e, "OGIMIGE0030", serverXmlFileName);
            this.failureReasonMessage = Messages.getMessage("OGIMIGE0030", serverXmlFileName);

        }
        return doc;
    }



    /**
     * Runs once, after all server.xml connectors are written. Every file in the target properties
     * directory, connector or not, is loaded into propertiesBeforeMigration first, so the snapshot
     * shows the directory after those writes but before any deletion. An unlisted connector file
     * is deleted only when checkFileExistAndBackitup returns true.
     */
    private void renameExistingPortPropFiles(ArrayList<String> createdChangedPropFiles) {
        //back up and delete the connector property files of the target that were not created or changed by the migration.
        File propFileDir = new File(this.destinationInstallProfileDir + CTP_CONFIG_DIR_PRE96);
        File[] propFileA = propFileDir.listFiles();
        LogUtil.debug("Files in prot dir:" + propFileA.length + " creted/changedfiles:" + createdChangedPropFiles.size());
        for (int i = 0; i < propFileA.length; i++) {
            String name = propFileA[i].getName();
            storeTargetDefaultConfiguration(propFileA[i]);
            if ((name.startsWith(HTTP_PORT_FILENAME) || name.startsWith(HTTPS_PORT_FILENAME)) &&
                    name.endsWith(PROPERTY_FILE_EXT)) {
                //check if the file have been found in createdchanged list.
                if (!isCreatedChangedPropFile(propFileA[i].getPath(), createdChangedPropFiles)) {
                    boolean bRes = checkFileExistAndBackitup(propFileA[i].getPath());
                    if (bRes) {
                        propFileA[i].delete();
                        LogUtil.info("OGIMIGI0090", propFileA[i].getPath());
                    }
                }
            }
        }
    }

    /**
     * Scans the list one entry at a time; a path without the connector prefix never matches and
     * yields false.
     */
    private boolean isCreatedChangedPropFile(String fileName, ArrayList<String> createdChangedPropFiles) {
        boolean created = false;
        for (int j = 0; j < createdChangedPropFiles.size(); j++) {
            // The comparison starts at the last occurrence of the http prefix. This also matches
            // https names, because they begin with the same prefix. Directories are ignored, so
            // ".../a/com.zallador.catalina.connector.https.pid-443.properties" matches the same
            // name under any other profile.
            int ifn1 = fileName.lastIndexOf(HTTP_PORT_FILESTART);
            int ifn2 = createdChangedPropFiles.get(j).lastIndexOf(HTTP_PORT_FILESTART);
            if (ifn1 >= 0 && ifn2 >= 0) {
                String fn1 = fileName.substring(ifn1);
                String fn2 = createdChangedPropFiles.get(j).substring(ifn2);
                LogUtil.debug("Check is file found:" + fn1 + " file created/changed:" + fn2 + " equals:" + fn1.equals(fn2));
                if (fn1.equals(fn2)) {
                    created = true;
                    break;
                }
            }
        }
        return created;
    }
    
    /**
     * Returns the keystore or truststore path to use in the target, or whatever pathTransformer
     * returns, which callers treat as unmappable when null. Only the file name is compared with
     * DEFAULTJKS, so /any/dir/localhost_dont_use_in_production.jks becomes the configuration token
     * followed by /tomcat/conf/ and that name.
     */
    private String handleJksTstFileNew(String propertyName, String fileName, File srcFile, File destFile) {
        // If true, set the OSGI_CONF prefix for pathes belongs as default local host jks file.
        final boolean relocate = true;

        File jksFile = new File(fileName);
        String jksFileName = jksFile.getName();
        if (jksFileName.equals(DEFAULTJKS)) {
            return TokenTransformer.PATH_OSGI_CONF + "/tomcat/conf/" + DEFAULTJKS;
        }

        return pathTransformer.transform(propertyName, fileName, srcFile, destFile,
                this.sourceInstallDir, this.destinationInstallDir, relocate);
    }

    /**
     * Logs the web.xml configuration file of the source profile.
     *
     * @return always true
     */
    private boolean migrateWebXMLConfiguration() {
        // The file is only named in the log and is never opened, so it need not exist.
        String fileName = sourceInstallProfileDir + CTP_CONFIG_DIR + WEB_XML;
        LogUtil.info("OGIMIGI0046", fileName);
        return true;
    }

    /**
     * Logs the context.xml configuration file of the source profile.
     *
     * @return always true
     */
    private boolean migrateContextXMLConfiguration() {
        String fileName = sourceInstallProfileDir + CTP_CONFIG_DIR + CONTEXT_XML;
        LogUtil.info("OGIMIGI0046", fileName);
        return true;
    }

    /**
     * Deletes every path in createdFiles without checking the delete results and leaves the list
     * as it is, so a second call would try the same paths again.
     */
    private void rollBack() {
        for( int i=0;i<this.createdFiles.size();i++) {
            String fileName = this.createdFiles.get(i);
            File f = new File(fileName);
            LogUtil.info("OGIMIGI0082", fileName);
            f.delete();
        }
    }


    /**
     * @see com.zallador.platform.migration.migrators.AbstractProfileMigrator#getMigratorId()
     */
    @Override
    protected String getMigratorId() {
        return MIGRATOR_ID;
    }

    /**
     * Migrate the SSL configuration for HTTPS
     * @return true if the migration was successful on all necessary steps
     */
    private boolean migratePKIStoresHTTPS() {
        LogUtil.debug("Start migration of truststores and/or keystore used by SSL (HTTPS)");
        String configurationSourceDir = this.sourceInstallProfileDir + CTP_CONFIG_DIR_PRE96;
        String configurationDestinDir = this.destinationInstallProfileDir + CTP_CONFIG_DIR_PRE96;
        List<KeystoreMigrationResult> allResults = new ArrayList<KeystoreMigrationResult>();
        // Starts true, so an empty result list, for instance when the source has no https
        // connector files, counts as success.
        Boolean resultFromMigration = true; //we have to migrate all trust stores and keystore for all HTTPS connectors
                                             //otherwise mark the overall operation as FAILED.

        JKSMigrationConfig jksMigrationConfig = new JKSMigrationConfig(
                TRUSTSTORE_FILE_PROP, "truststorePass", "@secure.truststorePass","truststoreType","",
                "HTTPS Truststore ",
                KEYSTORE_FILE_PROP, "keystorePass", "@secure.keystorePass", "keystoreType", "keyAlias",
                "keyPass",
                "HTTPS Keystore ",
                migratedFilesMap
        );

        // The profile roots are passed as extra named settings alongside the fixed property names.
        jksMigrationConfig.getAdditionalProperties().put( "srcProfileRoot", this.sourceInstallProfileDir);
        jksMigrationConfig.getAdditionalProperties().put("trgtProfileRoot", this.destinationInstallProfileDir);

        List<File> httpsConfFiles = Arrays.asList(new File(configurationSourceDir).listFiles())
                                        .stream()
                                        .filter( file -> file.getName().startsWith(HTTPS_PORT_FILENAME) && file.getName().endsWith(PROPERTY_FILE_EXT) )
                                        .collect(Collectors.toList());

        //iterate over all source
        for( final File sourceFile : httpsConfFiles )
        {
            // A source file that cannot be loaded stops the whole step with false, and results
            // gathered for earlier files are discarded.
            PropertiesConfiguration srcPropConfig = CommonMigrationUtil.loadPropConfig(sourceFile);
            if( srcPropConfig == null )
                return false;

            // When verifyJksExternalToInstallDir returns true for the keystore property, this
            // connector is skipped and adds no result.
            if( CommonMigrationUtil.verifyJksExternalToInstallDir(this.sourceInstallDir, this.destinationInstallDir, sourceFile, KEYSTORE_FILE_PROP, jksMigrationConfig))
                continue;

            //now load the corresponding destination configuration for the connector

            File destinFile = new File(configurationDestinDir + sourceFile.getName());
            PropertiesConfiguration destPropConfig = null;
            // Looks up the same-named target file as it stood in the snapshot from the server.xml
            // step; when the snapshot has no entry or a null one, the search below is used
            // instead.
            destPropConfig = this.propertiesBeforeMigration.get(destinFile.getAbsolutePath());
            boolean destinationConfigMissing = false;
            if(destPropConfig == null)
            {
                //no destination configuration for this connector
                destinationConfigMissing = true;
                //we need to find default port configurator with https
                File[] destDirFileArr = new File(configurationDestinDir).listFiles();
                // Sorts the target files by creation time, oldest first, so the loop picks the
                // oldest https file ending in .properties.original whose alias is defaultHttps. A
                // file whose attributes cannot be read compares as equal to any other.
                Arrays.sort( destDirFileArr, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        try {
                            BasicFileAttributes attrs1 = Files.readAttributes(file1.toPath(), BasicFileAttributes.class);
                            BasicFileAttributes attrs2 = Files.readAttributes(file2.toPath(), BasicFileAttributes.class);
                            return Long.compare(attrs1.creationTime().to(TimeUnit.NANOSECONDS), attrs2.creationTime().to(TimeUnit.NANOSECONDS));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                });
                for (File file : destDirFileArr)
                {
                    if( isDefaultPortConfigurator(file))
                    {
                        destinFile = file;
                        destPropConfig = CommonMigrationUtil.loadPropConfig(destinFile);
                        break;
                    }
                }
            }

            // If no such file exists, destPropConfig stays null and destinFile keeps the
            // same-named path. migrateCertsAndKeys receives destinationConfigMissing as true
            // whenever the snapshot had no entry, even when a fallback file was found.
            allResults.addAll(
                    CommonMigrationUtil.migrateCertsAndKeys(srcPropConfig, destPropConfig, sourceFile, destinFile, sourceInstallDir, destinationInstallDir, jksMigrationConfig, destinationConfigMissing)
            );

        }

        // Every result must report a successful keystore migration; a single failure makes the
        // whole step return false.
        for( KeystoreMigrationResult tempResult : allResults){
            resultFromMigration = resultFromMigration && tempResult.isKeystoreMigrationSuccessful();
        }
        return resultFromMigration;
    }

    /**
     * Returns true only when SSLEnabled is true, scheme is https and secure is true, each compared
     * case-insensitively. A missing key or a read error gives false, and the stream is closed in
     * finally.
     */
    private boolean isHTTPSConnectorConf(File fileInQuesiton) {
        Properties prop = new Properties();
        FileInputStream input = null;
        try {
            input = new FileInputStream(fileInQuesiton);
            prop.load(input);

            // check the SSL, scheme and secure property values
            String sslEnabled = null;
            String scheme=null;
            String secure=null;
            if(     ( sslEnabled = prop.getProperty(ATTRIB_SSL)) != null &&
                    sslEnabled.toLowerCase().equals(ATTRIB_VAL_TRUE))
                if( ( scheme = prop.getProperty("scheme")) != null &&
                    scheme.toLowerCase().equals("https")) {
                    if( ( secure = prop.getProperty("secure")) != null &&
                            secure.toLowerCase().equals(ATTRIB_VAL_TRUE)) {
                        return true;
                    }
                }

            return false;

        } catch (IOException ioe) {
            LogUtil.error(ioe, "OGIMIGE0013", fileInQuesiton);
            return false;
        } finally {
            try {
                if( input != null)
                    input.close();
            } catch (IOException ioe){
                LogUtil.error(ioe, "OGIMIGE0087", fileInQuesiton);
            }
        }
    }

    /**
     * Stores whatever loadPropConfig returns, null included; a later call for the same path
     * replaces the earlier entry.
     */
    private void storeTargetDefaultConfiguration(final File propFile) {
        this.propertiesBeforeMigration.put(propFile.getAbsolutePath(), CommonMigrationUtil.loadPropConfig(propFile));
    }

    /**
     * Load errors are logged at debug level and leave alias null, so an unreadable file is never
     * chosen. A match needs the https connector prefix, a name ending in .properties.original and
     * alias equal to defaultHttps, for example
     * com.zallador.catalina.connector.https.pid-8443.properties.original containing
     * alias=defaultHttps.
     */
    private boolean isDefaultPortConfigurator(File file) {

        Object alias = null;
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            PropertiesConfiguration propertiesConfiguration = new PropertiesConfiguration();
            propertiesConfiguration.load(file);
            alias= propertiesConfiguration.getProperty("alias");
        } catch (IOException | ConfigurationException e) {
            LogUtil.debug("The following file cant be loaded so it is not a property configuration: %s", file.getAbsolutePath());
            LogUtil.debug("The received exception is %s",e.getStackTrace());
        }

        if( file.getName().startsWith(HTTPS_PORT_FILENAME)
                && file.getName().endsWith(".properties.original")
                && alias != null && ((String)alias).equals(PROP_DEFAULTHTTPS)){
            return true;
        }
        return false;
    }

    private void handlePasswords(Properties props, String propname, String value, final File sourceFile, final File destinationFile ) {
        String newValue = null;
        if (propname.startsWith("@secure"))
        {
            newValue = tokenTransformer.transform(propname, value, sourceFile, destinationFile, sourceInstallDir, destinationInstallDir);
            if(newValue != null && !newValue.startsWith("@secure"))
            {
                //The migration of the password was successful, hide the value in the log
                props.remove(propname);
                props.setProperty(propname, newValue);
                LogUtil.debug("Property : '" + propname + "' will be transformed to '" + "******" + "'");
            }
            else
            {
                //We were not able to translate the property
                LogUtil.debug("Property : " + propname + "' cannot be properly transformed using secure token transformation.");

            }
        }

    }

}
