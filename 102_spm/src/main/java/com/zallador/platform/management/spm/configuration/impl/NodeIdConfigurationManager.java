/*
 * Exposes the node ID file as a single text configuration of type SPM-NODEID for the OSGI-SPM
 * runtime component. Listing, loading, creating and updating all locate the file through
 * getNodeIdFile from the component's product. Listing reports one instance when the file exists
 * and none otherwise. Create works only while the file is absent and update only while it is
 * present, and both reject any value that is not a String. Delete instead resolves the file from
 * the instance's URL.
 */
package com.zallador.platform.management.spm.configuration.impl;

import com.zallador.platform.management.common.configuration.ConfigurationContentType;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.CharacterTools;
import com.zallador.platform.management.util.StreamTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Scanner;
import org.osgi.service.component.annotations.Component;

/**
 * Node ID configuration manager manages the node id of SPMs.
 * Node id is represented by a text file nodeId.txt located in <install-dir>/common/conf.
 * The Node id is identical for all SPMs within the same installation directory.
 */
@Component(service = ConfigurationManager.class, property = { "runtimeComponentId=OSGI-SPM", "configurationTypeId=" + NodeIdConfigurationManager.NODE_ID, "category=PROCESS" })
public class NodeIdConfigurationManager implements ConfigurationManager {

    // Used both as the configurationTypeId registered on the component and as the type ID returned
    // by getConfigurationType, so the two stay in step.
    public static final String NODE_ID = "SPM-NODEID";

    public static final String NODE_ID_FILE_NAME = "nodeId.txt";

    public static final String NODE_ID_MANAGER_DISPLAY_NAME = "SPM Node ID";

    public static final String NODE_ID_MANAGER_DESCRIPTION = "Node id is unique per installation directory";

    public static final String COMMON_DIR = "common";

    public static final String CONF_DIR = "conf";

    @Override
    public ConfigurationType getConfigurationType() {
        return ConfigurationFactory
            .createConfigurationType(NODE_ID, NODE_ID_MANAGER_DISPLAY_NAME, NODE_ID_MANAGER_DESCRIPTION, ConfigurationContentType.TEXT.value());
    }

    @Override
    public Collection<ConfigurationInstance> getConfigurationInstances(final RuntimeComponentEx runtimeComponent) throws IOException {
        final File nodeIdFile = getNodeIdFile(runtimeComponent);
        if (nodeIdFile.exists()) {
            final URL nodeIdUrl = nodeIdFile.toURI().toURL();
            // The one instance is built with the runtime component's ID and the file's URL and
            // wrapped unmodifiable; a missing file gives an empty list rather than an error.
            return Collections.unmodifiableCollection(Collections.singleton(
                ConfigurationFactory.createConfigurationInstance(NODE_ID, runtimeComponent.getId(), NODE_ID, NODE_ID_MANAGER_DISPLAY_NAME, NODE_ID_MANAGER_DESCRIPTION, nodeIdUrl)));
        }
        return Collections.emptyList();
    }

    private File getNodeIdFile(final RuntimeComponentEx runtimeComponent) {
        // Resolves against the product's suite install directory rather than the component's own
        // directory; nothing is created on disk here.
        final File commonDir = new File(runtimeComponent.getProduct().getSuiteInstallDirectory(), COMMON_DIR);
        final File confDir = new File(commonDir, CONF_DIR);
        return new File(confDir, NODE_ID_FILE_NAME);
    }

    @Override
    public Object loadConfiguration(final RuntimeComponentEx runtimeComponent, final ConfigurationInstance configurationInstance, final ConfigurationStatus status)
        throws IOException {
        final File nodeIdFile = getNodeIdFile(runtimeComponent);
        final StringBuilder resultStr = new StringBuilder();
        Scanner scanner = null;

        try {
            if (nodeIdFile.exists()) {
                scanner = new Scanner(nodeIdFile, CharacterTools.DEFAULT_UNICODE_CHARSET_NAME);
                // Reads whitespace-separated tokens and joins them with nothing between, so a file
                // holding "ab cd" plus a newline loads as "abcd"; a missing file loads as an empty
                // string.
                while (scanner.hasNext()) {
                    resultStr.append(scanner.next());
                }
            }
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return resultStr.toString();
    }

    /**
     * Works only on an existing file. A non-String object raises SPMIMPI0010 before the file is
     * touched. A missing file or a failed delete raises SPMIMPI0009.
     */
    @Override
    public ConfigurationStatus updateConfiguration(final RuntimeComponentEx runtimeComponent, final ConfigurationInstance configurationInstance,
        final Object configurationObject) throws IOException, PlatformManagerException {
        boolean created = false;
        final File nodeIdFile = getNodeIdFile(runtimeComponent);
        if (nodeIdFile.exists()) {
            if (!(configurationObject instanceof String)) {
                throw new PlatformManagerException("SPMIMPI0010", this);
            }
            // The file is deleted and recreated before writing, so if createNewFile then reports
            // false, SPMIMPI0010 is thrown after the old file is already removed.
            final boolean delete = nodeIdFile.delete();
            if (!delete) {
                throw new PlatformManagerException("SPMIMPI0009", this);
            }
            created = nodeIdFile.createNewFile();
            if (created && configurationObject instanceof String) {
                writeStringToFile(nodeIdFile, (String) configurationObject);
                return ConfigurationStatus.CURRENT;
            } else {
                throw new PlatformManagerException("SPMIMPI0010", this);
            }
        } else {
            throw new PlatformManagerException("SPMIMPI0009", this);
        }
    }

    private void writeStringToFile(final File file, final String data) throws IOException {
        // FileOutputStream truncates any existing content; the text is written in the same charset
        // that loadConfiguration reads with, and no newline is added.
        final BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), CharacterTools.DEFAULT_UNICODE_CHARSET_NAME));
        try {
            out.write(data);
        } finally {
            // The writer is buffered, so the text reaches the file only once it is flushed or
            // closed; it goes to StreamTools.close in finally so this happens even if write
            // throws.
            StreamTools.close(out);
        }
    }

    // Refuses with SPMIMPI0009 when the file already exists, and with SPMIMPI0010 for a non-String
    // value or when createNewFile reports false. On success it re-lists instances, which now find
    // the file, and returns that single entry.
    @Override
    public ConfigurationInstance createConfiguration(final RuntimeComponentEx runtimeComponent, final Object configurationObject)
        throws IOException, PlatformManagerException {
        boolean created = false;
        final File nodeIdFile = getNodeIdFile(runtimeComponent);
        if (!nodeIdFile.exists()) {
            if (!(configurationObject instanceof String)) {
                throw new PlatformManagerException("SPMIMPI0010", this);
            }
            created = nodeIdFile.createNewFile();
            if (created && configurationObject instanceof String) {
                writeStringToFile(nodeIdFile, (String) configurationObject);
                return getConfigurationInstances(runtimeComponent).iterator().next();
            } else {
                throw new PlatformManagerException("SPMIMPI0010", this);
            }
        } else {
            throw new PlatformManagerException("SPMIMPI0009", this);
        }
    }

    @Override
    public ConfigurationStatus deleteConfiguration(final RuntimeComponentEx runtimeComponent, final ConfigurationInstance configurationInstance)
        throws PlatformManagerException {
        // Takes the path from the instance URL, not the runtime component, so the URL must be a
        // plain absolute file: URI or the File constructor throws IllegalArgumentException. A
        // missing file or a failed delete gives NOT_DELETED rather than an exception.
        final File nodeIdFile = new File(URI.create(configurationInstance.getURL().toString()));
        boolean deleted = false;
        if (nodeIdFile.exists()) {
            deleted = nodeIdFile.delete();
        }
        return deleted ? ConfigurationStatus.DELETED : ConfigurationStatus.NOT_DELETED;
    }

}
