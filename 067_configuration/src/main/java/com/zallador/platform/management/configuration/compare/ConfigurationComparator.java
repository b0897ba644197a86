/*
 * Compares an old and a new configuration object and reports which keys were updated, created or
 * deleted. Each side is first turned into a map of strings. Properties are copied as they are, and
 * a String becomes a single entry. Any other object is marshalled to JSON using the serializer's
 * configuration class, then flattened. The two maps go to CollectionComparator.compareMaps, and
 * the filled ChangeHandler is copied into a ConfigurationUpdateResult.
 */
package com.zallador.platform.management.configuration.compare;

import static com.zallador.platform.management.util.CollectionComparator.compareMaps;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResult;
import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResultEntry;
import com.zallador.platform.management.remote.core.providers.JSONJAXBContextResolver;
import com.zallador.platform.management.remote.core.tools.FlattenJson;
import com.zallador.platform.management.remote.json.JSONJAXBContext;
import com.zallador.platform.management.remote.json.JSONMarshaller;
import com.zallador.platform.management.util.CollectionComparator.ChangeHandler;
import com.zallador.platform.management.util.CollectionComparator.UpdateComparator;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Stack;

import javax.xml.bind.JAXBException;

public class ConfigurationComparator {
    private ConfigurationSerializer serializer;
    /**
     * This is the only key used when the whole configuration is a plain string, so a changed
     * string shows up as one entry.
     */
    private static final String STRING_CONFIGURATION_KEY = "configuration";

    public ConfigurationComparator(ConfigurationSerializer serializer) {
        this.serializer = serializer;
    }

    public ConfigurationUpdateResult compare(Object oldConfiguration, Object newConfiguration) throws JAXBException, JsonParseException,
    JsonMappingException, IOException {

        Map<String, String> oldConfigurationMap = new LinkedHashMap<>();
        Map<String, String> newConfigurationMap = new LinkedHashMap<>();

        // The branch is chosen only by the type of the new configuration. In the Properties case
        // the old configuration must also be a Map, or the cast fails.
        if (newConfiguration instanceof Properties) {
            oldConfigurationMap.putAll((Map) oldConfiguration);
            newConfigurationMap.putAll((Map) newConfiguration);
        } else if (newConfiguration instanceof String) {
            // Equal strings leave both maps empty, so the result has no entries. For example, old
            // "a=1" and new "a=2" are both stored under "configuration" with different values.
            if (!newConfiguration.equals(oldConfiguration)) {
                oldConfigurationMap.put(STRING_CONFIGURATION_KEY, (String) oldConfiguration);
                newConfigurationMap.put(STRING_CONFIGURATION_KEY, (String) newConfiguration);
            }
        } else {
            String oldConfigurationString = serializeToJson(oldConfiguration);
            String newConfigurationString = serializeToJson(newConfiguration);

            FlattenJson flatJson = new FlattenJson();
            // Each call gets its own empty Stack and its own target map, so the two flattenings
            // share no state.
            flatJson.flattenMap(oldConfigurationString, new Stack<>(), oldConfigurationMap);
            flatJson.flattenMap(newConfigurationString, new Stack<>(), newConfigurationMap);
        }

        // Compare new jsonMap with the old one
        ChangeHandler<Map.Entry<String, String>> changedHandler = compare(newConfigurationMap, oldConfigurationMap);
        return populateTheResult(changedHandler);
    }

    private ConfigurationUpdateResult populateTheResult(ChangeHandler<Entry<String, String>> changedHandler) {
        ConfigurationUpdateResult configurationUpdateResult = new ConfigurationUpdateResult();
        // Updated, created and deleted entries are each copied into the matching collection of the
        // result, keeping the handler's key and value.
        updateResult(changedHandler.getUpdated(), configurationUpdateResult.getUpdated());
        updateResult(changedHandler.getCreated(), configurationUpdateResult.getCreated());
        updateResult(changedHandler.getDeleted(), configurationUpdateResult.getDeleted());
        return configurationUpdateResult;
    }

    private void updateResult(Collection<Entry<String, String>> changeHandlerEntries, Collection<ConfigurationUpdateResultEntry> result) {

        for (Entry<String, String> entry : changeHandlerEntries) {
            ConfigurationUpdateResultEntry resultEntry = new ConfigurationUpdateResultEntry(entry.getKey(),
                    entry.getValue());
            result.add(resultEntry);
        }
    }

    private ChangeHandler<Entry<String, String>> compare(Map<String, String> newConfigurationMap,
                                                         Map<String, String> oldConfigurationMap) {

        ChangeHandler<Entry<String, String>> configurationChangeHandler = new ChangeHandler<>();

        // The old entries are passed first and the new ones second, which is the reverse of this
        // method's parameter order.
        Collection<Entry<String, String>> col1 = oldConfigurationMap.entrySet();
        Collection<Entry<String, String>> col2 = newConfigurationMap.entrySet();

        compareMaps(col1, col2, configurationChangeHandler, new ConfigurationsMapComparator());

        return configurationChangeHandler;
    }

    /**
     * A pair of entries counts as updated only when the keys are equal and the values differ. The
     * same key with an equal value reports no update.
     */
    public static class ConfigurationsMapComparator implements UpdateComparator<Entry<String, String>> {

        @Override
        public boolean isUpdated(Entry<String, String> obj1, Entry<String, String> obj2) {
            return obj1.getKey().equals(obj2.getKey()) && !obj1.getValue().equals(obj2.getValue());
        }
    }

    private String serializeToJson(Object object) throws JAXBException, IOException {

        // A new context resolver and marshaller are created on every call. The JSON model is taken
        // from the serializer's configuration class, not from the class of the object passed in.
        Class<?> model = serializer.getConfigurationObjectClass();

        JSONJAXBContextResolver jsonJaxbContextResolver = new JSONJAXBContextResolver();
        JSONJAXBContext jsonJaxbContext = (JSONJAXBContext) jsonJaxbContextResolver.getContext(model);

        @SuppressWarnings("resource")
        JSONMarshaller jsonMarshaller = jsonJaxbContext.createJSONMarshaller();
        // Try-with-resources closes the writer, and its text is read before that happens.
        try (StringWriter out = new StringWriter()) {
            jsonMarshaller.marshallToJSON(object, out);
            return out.toString();
        }

    }

}
