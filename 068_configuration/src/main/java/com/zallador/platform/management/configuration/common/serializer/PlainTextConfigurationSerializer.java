/*
 * Turns configuration text into strings and back without parsing it. serialize returns the
 * configuration object's toString. deserialize reads the source's input stream to the end as
 * characters in the source's encoding. The object class is always String, and
 * setConfigurationObjectClass is ignored. Both methods check the source for null first, so a null
 * source fails with an IOException that wraps an IllegalArgumentException.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationContentType;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import com.zallador.platform.management.common.configuration.ConfigurationSource;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.util.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

/**
 * The PlainTextConfigurationSerializer deserializes and serializes plain text.
 * 
 */
public class PlainTextConfigurationSerializer implements ConfigurationSerializer {

    /**
     * Number of chars read per pass; for example, 5000 chars are read in passes of 2048, 2048 and
     * 904.
     */
    private static final int BUFFER_SIZE = 2048;

    

    @Override
    public void setConfigurationObjectClass(Class<?> clazz) {
        // no op, will be ignored.
    }

    @Override
    public Class<?> getConfigurationObjectClass() {
        return String.class;
    }

    /**
     * Converts the configuration object to a plain text
     * 
     * @param configurationSource the configuration source
     * 
     * @return the exported file content
     * @throws IOException in case of any issues
     */
    @Override
    public String serialize(ConfigurationSource configurationSource) throws IOException {
        assertParams(configurationSource);

        // A null object gives null rather than the text "null".
        if (configurationSource.getConfigurationObject() == null) {
            return null;
        }

        return configurationSource.getConfigurationObject().toString();
    }

    @Override
    public Object deserialize(ConfigurationSource configurationSource) throws IOException {
        assertParams(configurationSource);
        
        try {
            InputStream inputStream = configurationSource.getInputStream();
            // Unlike serialize, a missing stream gives an empty string, not null.
            if (null == inputStream) {
                return "";
            }
            
            StringWriter writer = new StringWriter();
            
            // Try-with-resources closes the reader and so the source's stream; an unknown encoding
            // name fails here with UnsupportedEncodingException.
            try (InputStreamReader reader = new InputStreamReader(inputStream, configurationSource.getEncoding())) {
                char[] buffer = new char[BUFFER_SIZE];
                int charsRead = 0;

                // Only charsRead chars are copied, because the last pass usually fills the buffer
                // only in part.
                while (-1 != (charsRead = reader.read(buffer))) {
                    writer.write(buffer, 0, charsRead);
                }
            } finally {
                // Closing a StringWriter has no effect, so toString below still returns the text.
                StreamTools.close(writer);
            }
            
            return writer.toString();
        } catch (PlatformManagerException e) {
            throw new IOException(e);
        }
    }

    private void assertParams(ConfigurationSource configurationSource) throws IOException {
        if (configurationSource == null) {
            throw new IOException(new IllegalArgumentException());
        }
    }


    @Override
    public String getContentType() {
        return ConfigurationContentType.TEXT.value();
    }

}
