/*
 * Turns a JAX-RS request body into an AcdlCompositeAsset. isReadable accepts only that exact class
 * and ignores the media type, so any content type reaches readFrom. readFrom parses the stream
 * with a new AcdlManager and turns a JAXB parse failure into a Bad Request.
 */
package com.zallador.platform.management.asset.management.rest;

import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;
import javax.xml.bind.JAXBException;

/**
 * Reads an ACDL descriptor (the .acdl parts of an asset install request) of any media type.
 */
@Provider
public class AcdlCompositeAssetReader implements MessageBodyReader<AcdlCompositeAsset> {

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Uses class identity rather than isAssignableFrom, so a subclass of AcdlCompositeAsset is
        // not accepted.
        return AcdlCompositeAsset.class == type;
    }

    @Override
    public AcdlCompositeAsset readFrom(Class<AcdlCompositeAsset> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException {
        try {
            return new AcdlManager().loadFromInputStream(entityStream);
        } catch (JAXBException e) {
            // BadRequestException makes the container answer with status 400, carrying the
            // parser's message and keeping the JAXB error as its cause.
            throw new BadRequestException(e.getMessage(), e);
        }
    }
}
