package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.common.exceptions.dto.ExceptionEntity;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.MessageBodyWriter;

/**
 * The base text provider.
 *
 * @param <T> the generic type of the responses.
 */
public abstract class BaseTextProvider<T> implements MessageBodyWriter<T>
{
   /**
    * Used when the media type is null, so none of the comparisons below match.
    */
   private static final String DEFAULT_MEDIA_STR = "";

   /**
    * -1 tells JAX-RS that the length is unknown in advance.
    */
   private static final int DEFAULT_SIZE = -1;

   /**
    * CRLF is used only if line.separator is unset; otherwise the server platform's separator ends
    * every line.
    */
   protected static final String SYSTEM_LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");

   protected static final char KEY_VALUE_SEPARATOR = ':';

   @Override
   public long getSize(T entity, Class<?> type, Type genericType, Annotation[] annotations,
                       MediaType mediaType)
   {
      return DEFAULT_SIZE;
   }

   @Override
   public abstract boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
                                       MediaType mediaType);

   /**
    * @return whether the media type is text/plain, text/tab-separated-values or
    * text/csv or not.
    */
   protected boolean isMediaTypeExpected(MediaType mediaType)
   {
      // String.valueOf includes media type parameters, so "text/csv;charset=UTF-8" fails the exact
      // comparisons below.
      String mediaTypeStr = (mediaType != null) ? String.valueOf(mediaType) : DEFAULT_MEDIA_STR;
      return MediaType.TEXT_PLAIN.equalsIgnoreCase(mediaTypeStr)
             || "text/tab-separated-values".equalsIgnoreCase(mediaTypeStr)
             || "text/csv".equalsIgnoreCase(mediaTypeStr);
   }

   /**
    * Appends a string to the buffer if it is not null or empty. After it moves
    * to a newline.
    *
    * @param buffer the buffer to which the given string should be appended.
    * @param s the string which should be appended.
    */
   protected void appendString(StringBuilder buffer, String s)
   {
      // Empty strings are skipped, so no blank line appears; the append* helpers below skip only
      // null, so for them an empty value still writes a "Key: " line.
      if (s != null && !s.isEmpty())
      {
         buffer.append(s);
         buffer.append(SYSTEM_LINE_SEPARATOR);
      }
   }

   /**
    * If the given string is not null, the string is appended to the given
    * buffer. If the given string is null nothing happens.
    *
    * @param msg the string which should be appended
    * @param sb the buffer where it should be appended
    */
   protected void appendMessage(String msg, StringBuilder sb)
   {
      if (msg != null)
      {
         // Produces a line such as "Message: disk full" followed by the line separator.
         sb.append("Message")
           .append(KEY_VALUE_SEPARATOR)
           .append(' ')
           .append(msg);
         sb.append(SYSTEM_LINE_SEPARATOR);
      }
   }

   /**
    * If the given string is not null, the string is appended to the given
    * buffer. If the given string is null nothing happens.
    *
    * @param code the string which should be appended
    * @param sb   the buffer where it should be appended
    */
   protected void appendCode(String code, StringBuilder sb)
   {
      if (code != null)
      {
         sb.append("Code")
           .append(KEY_VALUE_SEPARATOR)
           .append(' ')
           .append(code);
         sb.append(SYSTEM_LINE_SEPARATOR);
      }
   }
   
   /**
    * If the given string is not null, the string is appended to the given
    * buffer. If the given string is null nothing happens.
    *
    * @param id the string which should be appended
    * @param sb   the buffer where it should be appended
    */
   protected void appendId(String id, StringBuilder sb)
   {
      if (id != null)
      {
         sb.append("Id")
           .append(KEY_VALUE_SEPARATOR)
           .append(' ')
           .append(id);
         sb.append(SYSTEM_LINE_SEPARATOR);
      }
   }

   /**
    * If the given string is not null, the string is appended to the given
    * buffer. If the given string is null nothing happens.
    *
    * @param description the string which should be appended
    * @param sb          the buffer where it should be appended
    */
   protected void appendDescription(String description, StringBuilder sb)
   {
      if (description != null)
      {
         sb.append("Description")
           .append(KEY_VALUE_SEPARATOR)
           .append(' ')
           .append(description);
         sb.append(SYSTEM_LINE_SEPARATOR);
      }
   }

   /**
    * If the given string is not null, the string is appended to the given
    * buffer. If the given string is null nothing happens.
    *
    * @param action the string which should be appended
    * @param sb     the buffer where it should be appended
    */
   protected void appendAction(String action, StringBuilder sb)
   {
      if (action != null)
      {
         sb.append("Action")
           .append(KEY_VALUE_SEPARATOR)
           .append(' ')
           .append(action);
         sb.append(SYSTEM_LINE_SEPARATOR);
      }
   }

    protected boolean hasOutput(ExceptionEntity entity) {
        // Description and action are not checked, so an entity that has only those counts as
        // having no output; entity must be non-null.
        return entity.getMessage() != null || entity.getCode() != null || entity.getId() != null;
    }
}
