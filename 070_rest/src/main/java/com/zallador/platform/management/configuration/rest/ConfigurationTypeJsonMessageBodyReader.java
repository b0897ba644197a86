package com.zallador.platform.management.configuration.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.remote.core.providers.JSONJAXBContextResolver;
import com.zallador.platform.management.remote.json.JSONJAXBContext;
import com.zallador.platform.management.remote.json.JSONUnmarshaller;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;
import javax.xml.bind.JAXBException;

/** 
 * An implementation of <code>MessageBodyReader</code> which can convert JSON to Configuration.
 */
@Provider
@Consumes(MediaType.APPLICATION_JSON)
public class ConfigurationTypeJsonMessageBodyReader extends ConfigurationTypeMessageBodyReader {

    /**
     * Constructor setting handled MediaTypes to JSON
     */
    public ConfigurationTypeJsonMessageBodyReader() {
        // isReadable accepts only application/json for this reader.
        super(Collections.singletonList(MediaType.APPLICATION_JSON_TYPE));
    }
    
    /**
     * Reads object from JSON input stream.
     * 
     * @param entityClass (not used)
     * @param genericType (not used)
     * @param annotations (not used)
     * @param mediaType (not used)
     * @param httpHeaders (not used)
     * @param entityStream contains JSON to unmarshal
     * @return the JSON interpreted as an object of the Configuration Model type
     * @exception IOException, WebApplicationException
     */
    @SuppressWarnings("unused")
    @Override
    public Object readFrom(Class<Object> entityClass, Type genericType, 
                           Annotation[] annotations, MediaType mediaType, 
                           MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
            throws IOException, WebApplicationException {
        
        try {
            // The target class comes from the current request via the helper, not from
            // entityClass, which isReadable restricts to Object.class.
            final Class<?> model = getConfigurationModelHelper().getConfigurationModel();
            
            // fetch an JSONJAXBContext for the required configuration model
            final JSONJAXBContextResolver jsonJaxbContextResolver = new JSONJAXBContextResolver();
            // The cast expects the resolver to return a JSONJAXBContext, which is needed to create
            // a JSON unmarshaller.
            final JSONJAXBContext jsonJaxbContext = (JSONJAXBContext) jsonJaxbContextResolver.getContext(model);
            final JSONUnmarshaller jsonUnmarshaller = jsonJaxbContext.createJSONUnmarshaller();
            return jsonUnmarshaller.unmarshalFromJSON(entityStream, model);
        } catch (PlatformManagerException | JAXBException e) {
            // Both checked failures are wrapped as IOException, the checked exception readFrom
            // declares besides WebApplicationException.
            throw new IOException(e);
        }
    }
}
