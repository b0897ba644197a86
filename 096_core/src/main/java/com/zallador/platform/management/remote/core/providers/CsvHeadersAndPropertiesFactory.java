/*
 * Decides, for one request, which properties a delimited export includes and what header row it
 * gets, from the properties and includeHeaders query parameters. The public create() picks the
 * list (all, a validated client list, or the defaults), and the private create(Collection) pairs
 * it with humanized, raw or no headers.
 */
package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.util.converters.HeadersAndProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

/**
 *  Creates the headers and properties.
 */
public final class CsvHeadersAndPropertiesFactory
{
   /** 
    * Collection containing the valid properties
    */
   private final Collection<String>                        allProperties;
   
   /**
    * Collection containing the properties that should be part of the
    * DelimitedFileConverter#convert method
    */
   private final Collection<String>                        defaultProperties;
   
   /**
    * MultivaluedMap containing the queryParameters
    */
   private final MultivaluedMap<String, String>            queryParameters;
   
   /**
    * Names of this length or shorter are upper-cased whole, so id becomes ID.
    */
   private static final int SHORT_NAME_MAX_LENGTH = 2;

   public CsvHeadersAndPropertiesFactory(Collection<String> allProperties, Collection<String> defaultProperties,
                                         UriInfo uriInfo)
   {
      // The lists are copied, so later changes by the caller do not alter the choice; a null
      // default list stays null and then yields null properties and headers.
      this.allProperties = new ArrayList<>(allProperties);
      if (null != defaultProperties) {
          this.defaultProperties = new ArrayList<>(defaultProperties);
      } else {
          this.defaultProperties = null;
      }

      // Query parameters are read once, at construction; uriInfo must not be null.
      queryParameters = uriInfo.getQueryParameters();
   }
   
   /**
    * @return a HeadersAndProperties object containing a list of headers and a
    *         list of properties.
    */
   public HeadersAndProperties create()
   {
      if (queryParameters != null && !queryParameters.isEmpty())
      {
         String selectedProperies = getFirstQueryValue("properties");
         if (selectedProperies != null)
         {
            // An asterisk selects every allowed property in declared order.
            if ("*".equals(selectedProperies))
            {
               return create(allProperties);
            }

            // The value is split on commas without trimming, so properties=id, version yields a
            // name with a leading space, which fails the check below.
            Collection<String> properties = Arrays.asList(selectedProperies.split(","));
            // An empty allowed list disables validation and accepts any names; otherwise a single
            // unknown name rejects the whole request.
            if (!allProperties.isEmpty() && !allProperties.containsAll(properties))
            {
               throw new IllegalArgumentException("The specified properties are not applicable for this resource");
            }
            return create(properties);
         }
      }

      return create(defaultProperties);
   }
   
   private HeadersAndProperties create(Collection<String> properties)
   {
      String includeHeaders = getFirstQueryValue("includeHeaders");
      // Only the exact values none and false suppress headers; any other value, False included, or
      // no value at all yields a header row.
      if (!"none".equals(includeHeaders)
          && !Boolean.FALSE.toString().equals(includeHeaders))
      {
         if ("properties".equals(includeHeaders))
         {
            // With includeHeaders=properties the raw names, such as displayName, serve as headers.
            return new HeadersAndProperties(properties, properties);
         }
         return new HeadersAndProperties(createHeaders(properties), properties);
      }
      return new HeadersAndProperties(null, properties);
   }
   
   private String getFirstQueryValue(String name)
   {
      List<String> values = queryParameters.get(name);
      if (values != null && !values.isEmpty())
      {
         // When a parameter repeats, only its first value counts.
         return values.get(0);
      }
      return null;
   }

   /**
    * Formats the name
    *
    * @param name the name to be formatted
    * @return the formated name
    */
   private String humanizeName(String name)
   {
      if (name == null || name.length() == 0)
      {
         return name;
      }

      // Dots become spaces before casing, so a.bc ends up as A Bc.
      name = name.replace('.', ' ');

      if (name.length() <= SHORT_NAME_MAX_LENGTH)
      {
         return name.toUpperCase(Locale.ENGLISH);
      }

      StringBuilder sb = new StringBuilder();

      sb.append(Character.toUpperCase(name.charAt(0)));
      // Each character is compared with its predecessor. After whitespace it is capitalised, and a
      // lower-case letter followed by an upper-case letter or digit gets a space inserted, so
      // displayName becomes Display Name, fixID becomes Fix ID and version2 becomes Version 2.
      for (int i = 1; i < name.length(); i++)
      {
         char cc = name.charAt(i);
         char pc = name.charAt(i - 1);

         if (Character.isWhitespace(pc))
         {
            cc = Character.toUpperCase(cc);
         }

         if (Character.isLowerCase(pc)
             && (Character.isUpperCase(cc) || Character.isDigit(cc)))
         {
            if (!Character.isWhitespace(pc))
            {
               sb.append(' ');
            }
            sb.append(Character.toUpperCase(cc));
         }
         else
         {
            sb.append(cc);
         }
      }
      return sb.toString();
   }

   /**
    * @return the list of the properties' headers in a formatted way.
    */
   private Collection<String> createHeaders(Collection<String> propertiesToConvert)
   {
      // A null list here comes from a null default list and is passed through as null headers.
      if (propertiesToConvert == null)
      {
         return null;
      }
      Collection<String> headers = new ArrayList<String>(propertiesToConvert.size());
      for (String property : propertiesToConvert)
      {
         headers.add(humanizeName(property));
      }
      return headers;
   }
}
