/*
 * Fills each configuration instance of a template with its parsed data, read from the file its URL
 * names inside the configuration model's metadata directory. execute walks the CONFIGURATION
 * items, resolveInside confines each path to that directory, and deserialize chooses a parser by
 * file extension and by the configuration class the matching serializer reports. JSON files go to
 * Jackson when the target is a Properties type and to the injected JsonSerializer otherwise; every
 * other file goes through the component's ConfigurationSerializer. The parsed object is stored
 * back on the same DTO with setData, so the model's items are changed in place.
 */
package com.zallador.platform.management.template.impl.executors;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import com.zallador.platform.management.common.configuration.ConfigurationSource;
import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceDTO;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.common.util.json.JsonSerializer;
import com.zallador.platform.management.configuration.common.serializer.ConfigurationSourceFactory;
import com.zallador.platform.management.template.impl.commands.BaseTemplateCommand;
import com.zallador.platform.management.template.impl.commands.TemplateCommandContext;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;

/**
 * Creates configuration instance data model objects from the template's configuration data files
 * (using unmarshalling).
 */
public class UnmarshallConfigurationDataCommand extends BaseTemplateCommand {

    private static final Logger LOGGER = LoggerFactory.getSlf4jLogger(UnmarshallConfigurationDataCommand.class);

    private SecureConfigurationService configurationService;

    private JsonSerializer jsonSerializer;

    public UnmarshallConfigurationDataCommand(SecureConfigurationService configurationService, JsonSerializer jsonSerializer) {

        this.configurationService = configurationService;
        this.jsonSerializer = jsonSerializer;
    }

    /**
     * Processing stops at the first item that fails; items before it already carry their data and
     * later ones are left untouched.
     */
    @Override
    public void execute(TemplateCommandContext commandContext) throws PlatformManagerException, IOException {

        TemplateItemModel<ConfigurationInstanceDTO> model = commandContext.getTemplate()
                .getModel(Types.CONFIGURATION);

        Collection<ConfigurationInstanceDTO> items = model.getItems();

        for (ConfigurationInstanceDTO configurationInstance : items) {

            // Only the URL's file part (path plus any query) is kept; scheme and host are dropped,
            // and the rest is resolved against the metadata directory.
            String relative = configurationInstance.getURL().getFile();
            File configurationDataFile = resolveInside(model.getMetadataDir(), relative);

            // The resolved file is turned back into a file URL so deserialize can open it as a
            // stream and test its extension.
            URL url = configurationDataFile.toURI().toURL();
            Object configurationData = deserialize(configurationInstance, url);
            configurationInstance.setData(configurationData);
        }
    }

    /**
     * Joins relative onto baseDir and rejects the result unless its canonical path lies under
     * baseDir's canonical path; with baseDir /t/cfg, a relative of ../other.xml canonicalises to
     * /t/other.xml and throws, while sub/a.xml passes.
     */
    private static File resolveInside(File baseDir, String relative) throws IOException {
        File file = new File(baseDir, relative);
        // A null baseDir is treated as the current working directory, matching how new File(null,
        // relative) resolves relative on its own.
        File base = (baseDir != null ? baseDir : new File("")).getCanonicalFile();
        File canonical = file.getCanonicalFile();
        // Path.startsWith compares whole name elements, so /t/cfg2/a.xml is not taken to be inside
        // /t/cfg.
        if (!canonical.toPath().startsWith(base.toPath())) {
            throw new IOException("Configuration data file is outside of the template directory: " + relative);
        }
        // Returns the file as joined, not in canonical form; the check above has already confirmed
        // where it resolves.
        return file;
    }

    private Object deserialize(ConfigurationInstance configurationInstance, URL configurationDataUrl) throws PlatformManagerException {
        String runtimeComponentId = configurationInstance.getRuntimeComponentId();
        LOGGER.info("Unmarshal configuration instance {} of type {} and runtime component {}", configurationInstance.getId(),
                configurationInstance.getConfigurationTypeId(), runtimeComponentId);
        try {
            // The serializer is looked up per runtime component and configuration type, and the
            // object class it reports sets the target type even when the file is JSON.
            ConfigurationSerializer serializer = configurationService.getConfigurationSerializer(runtimeComponentId,
                    configurationInstance.getConfigurationTypeId());

            Class<?> configurationDataModel = serializer.getConfigurationObjectClass();
            String configurationDataModelName = configurationDataModel.getName();
            String serializerName = serializer.getClass().getName();
            LOGGER.debug("ConfigurationSerializer class name {}", serializerName);
            Object data;
            // try-with-resources closes the stream whichever branch parses it.
            try (InputStream inputStream = configurationDataUrl.openStream()) {
                // The format is chosen only from a case-sensitive .json suffix on the URL's file
                // part; any other name, such as a.xml, takes the serializer branch.
                if (configurationDataUrl.getFile().endsWith(".json")) {
                    LOGGER.debug("Detected configuration data in JSON format {}.", configurationDataUrl.getFile());
                    // Subclasses of Properties also take this branch, but the result is always a
                    // plain Properties object.
                    if (Properties.class.isAssignableFrom(configurationDataModel)) {
                        LOGGER.debug("Detected {} configuration data Model", Properties.class.getName());
                        ObjectMapper objectMapper = new ObjectMapper();
                        TypeReference<HashMap<String, String>> typeRef = new TypeReference<HashMap<String, String>>() {
                        };
                        // The JSON must be an object whose values read as strings; for example
                        // {"port":"80"} becomes the Properties entry port=80.
                        Map<String, String> value = objectMapper.readValue(inputStream, typeRef);
                        Properties props = new Properties();
                        props.putAll(value);
                        data = props;
                    } else {
                        LOGGER.debug("Using JSON unmarshaler {} to unmarshal into {} model",
                                jsonSerializer.getClass().getName(),
                                configurationDataModelName);
                        data = jsonSerializer.unmarshal(configurationDataModel, inputStream);
                    }
                } else {
                    LOGGER.debug("Unmarshal using ConfigurationSerializer {} into {}.", serializerName,
                            configurationDataModelName);
                    // Only this branch uses the instance's declared encoding; both JSON branches
                    // read the raw stream without it.
                    ConfigurationSource configurationSource = ConfigurationSourceFactory.createConfigurationSource(inputStream,
                            configurationInstance.getEncoding());
                    data = serializer.deserialize(configurationSource);
                }
            }
            return data;
        } catch (Exception e) {
            throw new PlatformManagerException("SPMTEME0048", new Object[] { configurationInstance.getId(),
                    runtimeComponentId, configurationInstance.getConfigurationTypeId() }, e, this);
        }
    }

}
