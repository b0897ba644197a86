/*
 * Converts between java.util.Properties objects and the properties text format. serialize accepts
 * only a Properties object and writes it with Properties.store. deserialize builds a new
 * Properties object from the source's input stream. The object class is always Properties, and the
 * setter ignores its argument. A null source, or an object that is not Properties, fails with the
 * same localized IOException message.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationContentType;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import com.zallador.platform.management.common.configuration.ConfigurationSource;
import com.zallador.platform.management.common.l10n.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;

/**
 * A serializer that supports export as {@link Properties}.
 *
 */
public class PropertiesConfigurationSerializer implements ConfigurationSerializer {

    /**
     * Ignored; getConfigurationObjectClass stays Properties.
     */
    @Override
    public void setConfigurationObjectClass(Class<?> clazz) {
	}

    @Override
    public Class<?> getConfigurationObjectClass() {
        return Properties.class;
    }


    /**
     * Converts the configuration object to properties text
     * 
     * @return the exported file content
     * 
     */
    @Override
    public String serialize(ConfigurationSource configurationSource) throws IOException {
        assertParams(configurationSource);
        Object configurationObject = configurationSource.getConfigurationObject();
        // No object means no text; null is returned, not an empty string.
        if (null == configurationObject) {
            return null;
        }

        Writer writer = null;
        if (configurationObject instanceof Properties) {
            Properties properties = (Properties) configurationObject;
            writer = new StringWriter();
            // Passing null writes no comment of our own, but store still adds its timestamp
            // comment line and escapes special characters.
            properties.store(writer, null);
            return writer.toString();
        }

        // Reached only for objects that are not Properties.
        throw new IOException(Resources.getMessage("SPMCFCE0012", PropertiesConfigurationSerializer.class));
    }

    private void assertParams(ConfigurationSource configurationSource) throws IOException {
        if (configurationSource == null) {
            throw new IOException(Resources.getMessage("SPMCFCE0012", PropertiesConfigurationSerializer.class));
        }
    }


    @Override
    public Object deserialize(ConfigurationSource configurationSource) throws IOException {
        assertParams(configurationSource);

        // The stream is closed after loading. A null stream makes load throw NullPointerException,
        // which the catch wraps in an IOException like any other failure.
        try (InputStream inputStream = configurationSource.getInputStream()) {
            Properties properties = new Properties();
            // load(InputStream) always decodes ISO 8859-1, so the source's encoding is not used
            // here.
            properties.load(inputStream);
            return properties;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public String getContentType() {
        return ConfigurationContentType.TEXT.value();
    }
}
