/*
 * Runs the script with the given argument string in the script's directory and returns its
 * standard output parsed in properties format.
 */
package com.zallador.platform.management.instance.spi;

import com.zallador.platform.management.util.ProcessExecutionResult;
import com.zallador.platform.management.util.ProcessTools;

import java.io.File;
import java.io.StringReader;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * Executes read command and returns result properties.
 */
public class PropertiesReaderCallable implements Callable<Properties>
{
   private File script = null;
   private String command = null;

   /**
    * Constructor.
    *
    * @param script Instance management script executable.
    * @param command Command arguments passed to the script.
    *
    */
   public PropertiesReaderCallable(File script, String command)
   {
      this.script = script;
      this.command = command;
   }

   @Override
   public Properties call() throws Exception
   {
      // Unlike composePlatformSpecificCommand, uses the canonical path on every platform and
      // passes the arguments as given, without quoting or decoding white-space markers.
      ProcessExecutionResult processExecutionResult = ProcessTools.startProcessAndReturnExecutionResult(script.getCanonicalPath() + ' ' + command, script.getParentFile());
      String stdout = processExecutionResult.getStandardOut();
      Properties properties = new Properties();
      try (StringReader stringReader = new StringReader(stdout))
      {
         // An empty output yields empty properties.
         properties.load(stringReader);
      }
      return properties;
   }
}
