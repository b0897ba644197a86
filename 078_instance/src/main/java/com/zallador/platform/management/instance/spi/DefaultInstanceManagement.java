/*
 * Runs a product's instance lifecycle through one configured script. activate finds the script
 * under the install directory and reads the optional create, read, update and delete argument
 * templates; an operation whose template is absent throws UnsupportedOperationException. Create
 * and update validate and copy the given properties, delete starts from empty ones, and each adds
 * the product code or instance name, evaluates its template through eval and returns a
 * ScriptExecutorCallable that runs the script later. getInstanceProperties runs the read command
 * at once and parses its standard output. Instance names come from the runtime component ID via
 * extractInstanceName.
 */
package com.zallador.platform.management.instance.spi;

import com.zallador.platform.management.common.Suite;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.Eval;
import com.zallador.platform.management.util.PlatformTools;
import com.zallador.platform.management.util.ProcessExecutionResult;
import com.zallador.platform.management.util.ProcessTools;
import com.zallador.platform.management.util.StrictEvaluationException;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

/**
 * The instance management of a product: each configuration of the PID below (factory configurations
 * PID-NAME) names the product ("productId") and its instance script and commands.
 */
@Component(service = InstanceManagement.class, configurationPolicy = ConfigurationPolicy.REQUIRE,
      configurationPid = "com.zallador.platform.management.instance.spi.DefaultInstanceManagement")
public class DefaultInstanceManagement implements InstanceManagement
{
   private static final String KEY_SCRIPT = "script";
   private static final String KEY_CREATE_CMD = "create.command";
   private static final String KEY_READ_CMD = "read.command";
   private static final String KEY_UPDATE_CMD = "update.command";
   private static final String KEY_DELETE_CMD = "delete.command";
   private static final String KEY_PRODUCT_CODE = "product.code";
   private static final String KEY_INSTANCE_NAME = "instance.name";
   private static final String KEY_INSTANCE_NAME_REGEX = "instance.name.regex";
   private static final String KEY_LOG_ALIAS = "log.alias";

   /**
    * Set by activate through resolveScript; the templates and the regex below stay null when their
    * configuration value is missing or blank.
    */
   private File script = null;
   private String instanceNameRegex = null;
   private String createCommand = null;
   private String readCommand = null;
   private String updateCommand = null;
   private String deleteCommand = null;
   private String logAlias = null;

   @Override
   public Callable<InstanceManagementOperationResult> createInstance(ProductEx product, Properties properties)
      throws PlatformManagerException
   {
      if (null == createCommand)
      {
         throw new UnsupportedOperationException();
      }
      // Only the caller's properties are validated, before product.code is added; the clone leaves
      // the caller's object unchanged.
      validateCreateInstanceProperties(properties);
      Properties localProperties = (Properties) properties.clone();
      localProperties.setProperty(KEY_PRODUCT_CODE, product.getCode());
      String args = eval(createCommand, localProperties);
      // The instance name is whatever the caller passed as instance.name, and null if none was
      // given.
      return new ScriptExecutorCallable(script, args, localProperties.getProperty(KEY_INSTANCE_NAME), logAlias);
   }

   protected void validateCreateInstanceProperties(Properties properties) throws PlatformManagerException
   {
      validateProperties(properties);
   }

   @Override
   public Callable<InstanceManagementOperationResult> updateInstance(RuntimeComponentEx runtimeComponent, Properties properties)
      throws PlatformManagerException
   {
      if (null == updateCommand)
      {
         throw new UnsupportedOperationException();
      }
      validateUpdateInstanceProperties(properties);
      // The name derived from the ID replaces any instance.name the caller sent, and it is added
      // after validation.
      String instanceName = extractInstanceName(runtimeComponent.getId());
      Properties localProperties = (Properties) properties.clone();
      localProperties.setProperty(KEY_INSTANCE_NAME, instanceName);
      String args = eval(updateCommand, localProperties);
      return new ScriptExecutorCallable(script, args, localProperties.getProperty(KEY_INSTANCE_NAME), logAlias);
   }

   protected void validateUpdateInstanceProperties(Properties properties) throws PlatformManagerException
   {
      validateProperties(properties);
   }

   @Override
   public Callable<InstanceManagementOperationResult> deleteInstance(RuntimeComponentEx runtimeComponent) throws PlatformManagerException
   {
      if (null == deleteCommand)
      {
         throw new UnsupportedOperationException();
      }
      String instanceName = extractInstanceName(runtimeComponent.getId());
      // The delete template sees only instance.name, no caller properties.
      Properties localProperties = new Properties();
      localProperties.setProperty(KEY_INSTANCE_NAME, instanceName);
      String args = eval(deleteCommand, localProperties);
      return new ScriptExecutorCallable(script, args, localProperties.getProperty(KEY_INSTANCE_NAME), logAlias);
   }

   @Override
   public Properties getInstanceProperties(RuntimeComponentEx runtimeComponent) throws PlatformManagerException
   {
      Properties properties = new Properties();
      try
      {
         // With regex inst-(.*) and ID inst-a, this starts as instance.name=a, which is all that
         // is returned when no read template exists.
         properties.setProperty(KEY_INSTANCE_NAME, extractInstanceName(runtimeComponent.getId()));
         if (null == readCommand)
         {
            return properties;
         }
         String args = eval(readCommand, properties);
         String fullCommand = CommandCompositionTools.composePlatformSpecificCommand(script, args);
         // The process starts in the script's directory, which the Windows form of the command
         // needs because it names only the file; only standard output is used.
         ProcessExecutionResult processExecutionResult = ProcessTools.startProcessAndReturnExecutionResult(fullCommand, script.getParentFile());
         String stdout = processExecutionResult.getStandardOut();
         try (StringReader stringReader = new StringReader(stdout))
         {
            // Output is read in properties format into the same object, so a key instance.name in
            // the output overrides the derived one.
            properties.load(stringReader);
         }
         return properties;
      }
      catch (IOException | InterruptedException e)
      {
         throw new PlatformManagerException("SPMIMGE0002", new String[] { runtimeComponent.getId() }, e, DefaultInstanceManagement.class);
      }
   }

   /**
    * Checks every key with a string value, defaults included; the first empty or blank value stops
    * validation with the key and value as message arguments, so port=" " fails and port=80 passes.
    */
   private void validateProperties(Properties properties) throws PlatformManagerException
   {
      // reject properties whose values are null or consist only of white spaces
      for (String key : properties.stringPropertyNames())
      {
         String value = properties.getProperty(key);
         if ((null != value) && !value.trim().isEmpty())
         {
            continue;
         }
         throw new PlatformManagerException("SPMIMGE0010", new String[] { key, value }, DefaultInstanceManagement.class);
      }
   }

   /**
    * The regex must match the whole ID, and its first capturing group is the name; without a regex
    * the ID itself is the name. For example, regex inst-(\w+) gives a1 for ID inst-a1, while ID
    * x-inst-a1 throws.
    */
   protected String extractInstanceName(String runtimeComponentId) throws PlatformManagerException
   {
      if (null == instanceNameRegex)
      {
         return runtimeComponentId;
      }
      Pattern pattern = Pattern.compile(instanceNameRegex);
      Matcher matcher = pattern.matcher(runtimeComponentId);
      if (!matcher.matches())
      {
         throw new PlatformManagerException("SPMIMGE0003", new String[] { instanceNameRegex, runtimeComponentId }, DefaultInstanceManagement.class);
      }
      return matcher.group(1);
   }

   /**
    * A StrictEvaluationException from the template evaluation is rethrown wrapped in a
    * PlatformManagerException.
    */
   protected String eval(String command, Properties properties) throws PlatformManagerException
   {
      try
      {
         // encoded in a copy: the caller's instance name keeps its white spaces
         Properties encoded = (Properties) properties.clone();
         CommandCompositionTools.encodeWhiteSpaces(encoded);
         return Eval.strict(command, encoded);
      }
      catch (StrictEvaluationException e)
      {
         throw new PlatformManagerException(e);
      }
   }

   /**
    * Only script is required; any other key may be missing or blank and then leaves its field
    * null, which disables that operation or, for the regex, makes the whole ID the instance name.
    */
   @Activate
   public void activate(final Map<String, String> properties) throws PlatformManagerException
   {
      String scriptPath = resolveProperty(properties, KEY_SCRIPT, false);
      resolveScript(scriptPath);
      instanceNameRegex = resolveProperty(properties, KEY_INSTANCE_NAME_REGEX, true);
      createCommand = resolveProperty(properties, KEY_CREATE_CMD, true);
      readCommand = resolveProperty(properties, KEY_READ_CMD, true);
      updateCommand = resolveProperty(properties, KEY_UPDATE_CMD, true);
      deleteCommand = resolveProperty(properties, KEY_DELETE_CMD, true);
      logAlias = resolveProperty(properties, KEY_LOG_ALIAS, true);
   }

   /**
    * A blank value counts as missing: it gives null when allowed, otherwise an exception naming
    * the key.
    */
   private String resolveProperty(final Map<String, String> properties, final String key, boolean allowNull) throws PlatformManagerException
   {
      String value = properties.get(key);
      if ((null != value) && !value.trim().isEmpty())
      {
         return value;
      }
      if (allowNull)
      {
         return null;
      }
      throw new PlatformManagerException("SPMIMGE0004", new String[] { key }, DefaultInstanceManagement.class);
   }

   /**
    * Searches the parent directory of the path under the install directory for entries matching
    * the file name plus the platform's executable glob; for bin/inst that is the install
    * directory's bin folder with a glob starting with inst.
    */
   private void resolveScript(String scriptPathStr) throws PlatformManagerException
   {
      Path scriptPath = Paths.get(Suite.getSagInstallDir(), scriptPathStr);
      Path scriptPathParent = scriptPath.getParent();
      if (scriptPathParent != null)
      {
         try (DirectoryStream<Path> stream = Files.newDirectoryStream(scriptPathParent, scriptPath.getFileName() + PlatformTools.getPlatformSpecificExecutablesGlob()))
         {
            // take the first matching executable
            for (Path path : stream)
            {
               script = path.toFile();
               return;
            }
         }
         catch (IOException e)
         {
            throw new PlatformManagerException("SPMIMGE0005", new String[] { scriptPathStr }, e, DefaultInstanceManagement.class);
         }
      }
      // Reached when the path has no parent or nothing matches the glob.
      throw new PlatformManagerException("SPMIMGE0005", new String[] { scriptPathStr }, DefaultInstanceManagement.class);
   }
}
