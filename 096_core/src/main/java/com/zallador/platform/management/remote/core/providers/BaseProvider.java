/*
 * Acts as a JAX-RS writer that turns a response object into delimited text. isWriteable claims
 * only the exact class a subclass names; writeTo then builds a CsvHeadersAndPropertiesFactory from
 * the request's query parameters, asks the subclass for the collection and converter, and writes
 * the converted string. Reading is not supported.
 */
package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.converters.DelimiterConverter;
import com.zallador.platform.management.util.converters.NoCollectionToConvertException;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.Collection;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.message.internal.AbstractMessageReaderWriterProvider;
import org.slf4j.Logger;

/**
 * The common base class for the providers
 *
 * @param <T> the generic type of the responses.
 */
public abstract class BaseProvider<T> extends AbstractMessageReaderWriterProvider<T>
{
    private static final Logger LOGGER = LoggerFactory.getSlf4jLogger(BaseProvider.class);

   /**
    * Injected by JAX-RS and read only when writeTo builds its factory, so it must be set before
    * any write.
    */
   @Context
   private       UriInfo                                   uriInfo;
   /**
    * Names a client may select; handed to every factory this provider creates.
    */
   protected final Collection<String>                        properties;
   /**
    * Columns used when the request names none; it may be null, which the factory accepts.
    */
   protected final Collection<String>                        defaultProperties;
   protected final Class<?>                                  type;

   protected BaseProvider(Collection<String> propreties, Collection<String> defaultProperties, Class<?> type)
   {
      this.properties = propreties;
      this.defaultProperties = defaultProperties;
      this.type = type;
   }

   /**
    * Since only output is required, no implementation for the reader side.
    */
   @Override
   public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations,
                             MediaType mediaType)
   {
      return false;
   }

   @Override
   public T readFrom(Class<T> type, Type genericType, Annotation[] annotations,
                               MediaType mediaType, MultivaluedMap<String, String> httpHeaders,
                               InputStream entityStream)
   {
      return null;
   }

   /**
    * @return whether this is a writeable object or not
    */
   @Override
   public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
                              MediaType mediaType)
   {
      // The comparison is by identity, so neither a subclass of the configured DTO nor an
      // unrelated class is written by this provider.
      return this.type == type;
   }

    @Override
    public final void writeTo(T object, Class<?> type, Type genericType, Annotation[] annotations,
                        MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException
    {
        // The JAX-RS entry point drops the type, annotations and headers and delegates to the
        // three-argument writeTo, which subclasses may override; this method itself is final.
        writeTo(object, mediaType, entityStream);
    }

   /**
    * @param object the entity to be serialized
    * @param mediaType the Mediatype
    * @param entityStream the output stream to write
    * @throws IOException in case any problem occurrs.
    */
   public void writeTo(T object, MediaType mediaType, OutputStream entityStream)
      throws IOException
   {
       String representation;
       // A fresh factory for each write reads the current request's query parameters.
       CsvHeadersAndPropertiesFactory factory = getCsvHeadersAndPropertiesFactory();
       try
      {
           // The factory may throw IllegalArgumentException for unknown properties; it is not
           // caught here and leaves writeTo unchanged.
           representation = getConverter().convert(getCollectionToConvert(object), factory.create());
      }
      catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException
         | IntrospectionException e)
      {
          // Reflection failures from the converter are rethrown as IOException, the only checked
          // exception this writeTo declares.
          throw new IOException(e);
      }
      catch (NoCollectionToConvertException e)
      {
          // When the converter reports nothing to convert, its message becomes the response body
          // instead of failing the request.
          representation = e.getMessage();
          LOGGER.debug("No collection to convert for {}.", object, e);
      }
       // writeToAsString, inherited from the Jersey base class, writes the chosen text to the
       // stream for the given media type.
       writeToAsString(representation, entityStream, mediaType);

   }

    protected abstract DelimiterConverter getConverter();

    protected abstract Collection<?> getCollectionToConvert(T object);

    protected CsvHeadersAndPropertiesFactory getCsvHeadersAndPropertiesFactory()
   {
      return new CsvHeadersAndPropertiesFactory(properties, defaultProperties, getUriInfo());
   }
   
   /**
    * Subclasses may override this to supply the UriInfo another way; the factory dereferences it,
    * so it must not be null.
    */
   protected UriInfo getUriInfo()
   {
      return uriInfo;
   }
}
