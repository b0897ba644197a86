/*
 * For each configuration instance, writes a data file and then an XML instance descriptor into the
 * zip, and the descriptor holds a file: URL to the data. Text data is stored as .txt. Other data
 * is key-sorted with MapSorter and serialized as .json, so repeated snapshots give identical
 * output. Both file names come from the same helper and differ only by extension, under
 * directories supplied by the template type metadata.
 */
package com.zallador.platform.management.template.composite.common.convert;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceDTO;
import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceDTOFactory;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.template.common.Data;
import com.zallador.platform.management.template.common.Path;
import com.zallador.platform.management.template.common.tools.TemplateFileHelper;
import com.zallador.platform.management.util.CharacterTools;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipOutputStream;

public class SnapshotTemplateConfigurationConvertTask extends SnapshotTemplateOptionBaseConvertTask {

    /**
     * Each value is either a single String stored under the key "java.lang.String", which is text
     * data, or a nested map written as JSON. The map is stored as given, without a copy.
     */
    private Map<ConfigurationInstance, Map<String, ?>> configurations;

    public SnapshotTemplateConfigurationConvertTask(Map<ConfigurationInstance, Map<String, ?>> configurations) {
        super(Types.CONFIGURATION);
        this.configurations = configurations;
    }

    @Override
    public void execute(ZipOutputStream zipOutputStream) throws PlatformManagerException, IOException {
        for (Map.Entry<ConfigurationInstance, Map<String, ?>> configuration : configurations.entrySet()) {
            // The data entry is written first because its URL must be set in the instance
            // descriptor written next.
            URL dataLocation = putDataEntry(zipOutputStream, configuration);
            putInstanceEntry(zipOutputStream, configuration, dataLocation);
        }
    }

    private void putInstanceEntry(ZipOutputStream zipOutputStream,
            Map.Entry<ConfigurationInstance, Map<String, ?>> configuration, URL dataLocation) throws IOException,
            PlatformManagerException {
        ConfigurationInstance configurationInstance = configuration.getKey();
        String instanceLocation = getInstanceLocation(configurationInstance);
        byte[] instanceDtoBytes = getInstanceDtoBytes(configurationInstance, dataLocation);
        putZipEntry(zipOutputStream, instanceLocation, instanceDtoBytes);
    }

    @Override
    protected Class[] typesToConvert() {
        return new Class[]{ConfigurationInstanceDTO.class, Path.class, Data.class};
    }

    private URL putDataEntry(ZipOutputStream zipOutputStream,
            Map.Entry<ConfigurationInstance, Map<String, ?>> configuration) throws IOException {
        ConfigurationInstance configurationInstance = configuration.getKey();
        Map<String, ?> configurationData = configuration.getValue();

        ConfigurationData configurationDataBytes = getConfigurationDataAsBytes(configurationData);

        String dataLocation = getDataLocation(configurationInstance, configurationDataBytes);
        putZipEntry(zipOutputStream, dataLocation, configurationDataBytes.getData());
        // The zip entry is metadataDir/dataDir/file, while the URL omits the metadata directory.
        // With directories M and D and file x.json, the entry is "M/D/x.json" and the URL is built
        // from "D/x.json".
        return getFileUrl(getDataMetadataRelativeLocation(configurationInstance, configurationDataBytes));
    }

    private ConfigurationData getConfigurationDataAsBytes(Map<String, ?> configurationData) throws IOException {
        if (this.isTextConfigurationData(configurationData)) {
            // The text case stores exactly that String's bytes with no JSON quoting.
            String stringData = (String) configurationData.get(String.class.getName());
            return new ConfigurationData(TXT_EXTENSION, stringData.getBytes(CharacterTools.UNICODE_CHARSET));
        }
        // A new ObjectMapper is created on every call, only on the JSON path.
        ObjectMapper objectMapper = new ObjectMapper();
        // Sorting gives a stable key order in the JSON, with "@" keys first, so equal
        // configurations produce equal bytes.
        Map<String, ?> sortedConfiguration = this.sortConfiguration(configurationData);
        String jsonConfiguration = objectMapper.writeValueAsString(sortedConfiguration);
        return new ConfigurationData(JSON_EXTENSION, jsonConfiguration.getBytes(CharacterTools.UNICODE_CHARSET));
    }

    private TreeMap<String, Object> sortConfiguration(final Map<String, ?> configurationData) {
        MapSorter mapSorter = new MapSorter(configurationData);
        return mapSorter.sort();
    }

    private boolean isTextConfigurationData(Map<String, ?> configurationData) {
        // Matches only a map with exactly one entry, keyed by "java.lang.String". If other keys
        // are present, the whole map, that string included, goes the JSON path.
        return configurationData.size() == 1 && configurationData.containsKey(String.class.getName());
    }

    private String getDataMetadataRelativeLocation(ConfigurationInstance configurationInstance,
            ConfigurationData configurationData) {
        StringBuilder result = new StringBuilder(getTemplateTypeMetadata().getDataDirName());
        result.append(File.separatorChar);
        result.append(getConfigDataFileName(configurationInstance, configurationData));
        return result.toString();
    }

    private String getDataLocation(ConfigurationInstance configurationInstance,
            ConfigurationData configurationData) {
        // Prefixes the metadata directory onto the data-relative path, so the entry sits at
        // metadataDir/dataDir/fileName.
        StringBuilder result = new StringBuilder(getTemplateTypeMetadata().getMetadataDirName());
        result.append(File.separatorChar);
        result.append(getDataMetadataRelativeLocation(configurationInstance, configurationData));
        return result.toString();
    }

    private String getInstanceLocation(ConfigurationInstance configurationInstance) {
        // The instance XML sits directly under the metadata directory, beside the data directory.
        StringBuilder result = new StringBuilder(getTemplateTypeMetadata().getMetadataDirName());
        result.append(File.separatorChar);
        result.append(getConfigInstanceFileName(configurationInstance));
        return result.toString();
    }

    private byte[] getInstanceDtoBytes(ConfigurationInstance configurationInstance, URL dataLocation)
            throws PlatformManagerException, IOException {
        ConfigurationInstanceDTO dto = ConfigurationInstanceDTOFactory.createConfigurationInstance(configurationInstance);
        // The URL from putDataEntry is set after the factory builds the DTO, which links the
        // descriptor to its data file.
        dto.setUrl(dataLocation);
        return marshallAndGetBytes(dto);
    }

    private String getConfigInstanceFileName(ConfigurationInstance configurationInstance) {
        // Uses the same helper as getConfigDataFileName with the .xml extension, so the descriptor
        // and data file share a base name.
        return TemplateFileHelper.createConfigurationInstanceFileName(configurationInstance, XML_EXTENSION);
    }

    private String getConfigDataFileName(ConfigurationInstance configurationInstance,
            ConfigurationData configurationData) {
        return TemplateFileHelper.createConfigurationInstanceFileName(configurationInstance,
                configurationData.getFileExtension());
    }

    /**
     * Pairs the serialized bytes with the extension chosen for them. Both the constructor and
     * getData clone the array, so neither side can change the stored copy.
     */
    private static class ConfigurationData {
        private byte[] data;
        private String fileExtension;

        ConfigurationData(String fileExtension, byte[] data) {
            this.fileExtension = fileExtension;
            this.data = data.clone();
        }

        byte[] getData() {
            return data.clone();
        }

        String getFileExtension() {
            return fileExtension;
        }
    }
}
