/*
 * Prepares the command line for an instance script in two steps. Before a command template is
 * evaluated, encodeWhiteSpaces replaces every white-space character in the property values with a
 * marker, so a value cannot split into several arguments. After evaluation,
 * composePlatformSpecificCommand quotes each argument, turns the markers back into spaces and puts
 * the script in front.
 */
package com.zallador.platform.management.instance.spi;

import com.zallador.platform.management.util.PlatformTools;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

final class CommandCompositionTools
{
   /**
    * Matches a single white-space character, so a tab or line break in a value is encoded too and
    * later comes back as a plain space.
    */
   private static final String WHITE_SPACE_REGEX = "\\s";
   private static final String WHITE_SPACE_ENCODE_VALUE = "CC_ENCODED_WHITE_SPACE";

   private CommandCompositionTools()
   {
      // not to be instantiated
   }

   static void encodeWhiteSpaces(Properties properties)
   {
      regexEdit(properties, WHITE_SPACE_REGEX, WHITE_SPACE_ENCODE_VALUE);
   }

   private static void regexEdit(Properties properties, String regex, String replacement)
   {
      Enumeration< ? > propertyNames = properties.propertyNames();
      while (propertyNames.hasMoreElements())
      {
         String key = propertyNames.nextElement().toString();
         String value = properties.getProperty(key);
         String encodedValue = null;
         if (null != value)
         {
            encodedValue = value.replaceAll(regex, replacement);
            if (!value.equals(encodedValue))
            {
               properties.setProperty(key, encodedValue);
            }
         }
      }
   }

   static String composePlatformSpecificCommand(File script, String args)
   {
      String quotedCommandArguments = quoteArgsAndDecodeWhiteSpaces(args);

      String fullCommand;
      // On Windows only the file name is used; the callers start the process in the script's
      // directory.
      if (PlatformTools.isWindows())
      {
         fullCommand = script.getName() + ' ' + quotedCommandArguments;
      }
      else
      {
         fullCommand = script.getAbsolutePath() + ' ' + quotedCommandArguments;
      }
      return fullCommand;
   }

   /**
    * Quoted groups and bare tokens are each wrapped in double quotes, so --name
    * "aCC_ENCODED_WHITE_SPACEb" x becomes "--name" "a b" "x".
    */
   private static String quoteArgsAndDecodeWhiteSpaces(String s)
   {
      // wrap every argument (already quoted or bare) in double quotes, then restore encoded white spaces
      String result = s.replaceAll("((\")(.*?)(\"))|([^\\s\"]+)", "\"$3$5\"");
      return result.replaceAll(WHITE_SPACE_ENCODE_VALUE, " ");
   }
}
