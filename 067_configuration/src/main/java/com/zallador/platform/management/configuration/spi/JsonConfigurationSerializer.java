/*
 * Converts configuration objects to JSON text and back with JsonSerializerTools. Deserializing
 * needs the target class, which comes from the constructor or the setter, so one of these must run
 * before deserialize is called.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationContentType;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import com.zallador.platform.management.common.configuration.ConfigurationSource;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.remote.core.tools.JsonSerializerTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.bind.JAXBException;

/**
 * Implementation of {@link ConfigurationSerializer}.
 */
public class JsonConfigurationSerializer implements ConfigurationSerializer {
    /**
     * The class that unmarshalling builds; it stays null after the no-argument constructor until
     * the setter runs.
     */
    private Class<?> configurationObjectClass;

    public JsonConfigurationSerializer() {

    }

    public JsonConfigurationSerializer(Class<?> clazz) {
        this.configurationObjectClass = clazz;
    }

    /**
     * @param configurationObjectClass the configurationObjectClass to set
     */
    public void setConfigurationObjectClass(Class<?> configurationObjectClass) {
        this.configurationObjectClass = configurationObjectClass;
    }

    @Override
    public Class<?> getConfigurationObjectClass() {
        return configurationObjectClass;
    }

    public String getContentType() {
        return ConfigurationContentType.JSON.value();
    }

    @Override
    public String serialize(ConfigurationSource configurationSource) throws IOException {
        ByteArrayOutputStream entityOutputStream = new ByteArrayOutputStream();
        // Marshals into an in-memory buffer, then decodes those bytes with the source's charset
        // name. An unknown charset name surfaces as UnsupportedEncodingException, which is an
        // IOException.
        JsonSerializerTools.marshalEntityToJson(configurationSource.getConfigurationObject(), entityOutputStream);
        return entityOutputStream.toString(configurationSource.getEncoding());
    }

    @Override
    public Object deserialize(ConfigurationSource configurationSource) throws IOException {
        try {
            return JsonSerializerTools.unmarshalEntityFromJson(getConfigurationObjectClass(), configurationSource.getInputStream());
        } catch (JAXBException | PlatformManagerException e) {
            // Wraps JAXB and platform failures so that callers only ever see the declared
            // IOException.
            throw new IOException(e);
        }
    }
}
