package com.zallador.platform.management.configuration.rest;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import com.zallador.platform.management.common.configuration.ConfigurationSource;
import com.zallador.platform.management.common.exceptions.InvalidConfigurationInstanceException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.serializer.ConfigurationSourceFactory;
import com.zallador.platform.management.util.CharacterTools;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;
import org.osgi.service.component.annotations.Component;

/** 
 * An implementation of <code>MessageBodyReader</code> which can convert XML to Configuration.
 */
/*
 * The component only hands the configuration service to the static field that both readers read.
 */
@Component(service = {})
@Provider
@Consumes(MediaType.APPLICATION_XML)
public class ConfigurationTypeXmlMessageBodyReader extends ConfigurationTypeMessageBodyReader {
    
    /**
     * Constructor setting handled MediaTypes to XML
     */
    public ConfigurationTypeXmlMessageBodyReader() {
        // isReadable accepts only application/xml for this reader.
        super(Collections.singletonList(MediaType.APPLICATION_XML_TYPE));
    }
    
    /**
     * Reads object from input stream.
     * 
     * @param entityClass (not used)
     * @param genericType (not used)
     * @param annotations (not used)
     * @param mediaType (not used)
     * @param httpHeaders (not used)
     * @param entityStream contains XML to deserialize
     * @return the XML interpreted as an object of the Configuration Model type
     * @exception IOException, WebApplicationException
     */
    @SuppressWarnings("unused")
    @Override
    public Object readFrom(Class<Object> entityClass, Type genericType, 
                           Annotation[] annotations, MediaType mediaType, 
                           MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
            throws IOException, WebApplicationException {
        
        try {
            // The body is always decoded with the default Unicode charset; any charset in the
            // request's media type is not consulted.
            ConfigurationSource configurationSource = ConfigurationSourceFactory.createConfigurationSource(entityStream, CharacterTools.DEFAULT_UNICODE_CHARSET_NAME);
            // The serializer matches the configuration model resolved from the current request.
            ConfigurationSerializer configurationSerializer = getConfigurationModelHelper().getConfigurationSerializer();
            return configurationSerializer.deserialize(configurationSource);
        } catch (InvalidConfigurationInstanceException e) {
            // An invalid configuration instance is reported as 404 NOT_FOUND with its message.
            throw new WebApplicationException(e.getMessage(), e, Response.Status.NOT_FOUND);
        } catch (PlatformManagerException e) {
            // Other platform failures surface as IOException.
            throw new IOException(e);
        }
    }
}
