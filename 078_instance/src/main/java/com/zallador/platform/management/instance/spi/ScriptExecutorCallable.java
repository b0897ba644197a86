/*
 * Runs one composed script command, either as a plain Callable or as a job, and reports success
 * with the instance name and log alias. Both call methods go through execute, which builds the
 * command with CommandCompositionTools, starts it in the script's directory and treats a nonzero
 * exit code as failure. Only the job variant updates the progress text and wraps IO errors.
 */
package com.zallador.platform.management.instance.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.ProcessExecutionResult;
import com.zallador.platform.management.util.ProcessTools;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.slf4j.Logger;

/**
 * Executes instance management operation described by script.
 */
class ScriptExecutorCallable implements Callable<InstanceManagementOperationResult>, JobCallable<InstanceManagementOperationResult>
{
   private final static Logger logger = LoggerFactory.getSlf4jLogger(ScriptExecutorCallable.class);

   /**
    * All four values are fixed at construction; instanceName and logAlias only go into the result
    * and the progress messages.
    */
   private final File script;
   private final String args;
   private final String instanceName;
   private final String logAlias;

   /**
    * Constructor.
    * 
    * @param script Script.
    * @param args Script arguments.
    * @param instanceName Instance name.
    * @param logAlias Log alias.
    */
   ScriptExecutorCallable(File script, String args, String instanceName, String logAlias)
   {
      this.script = script;
      this.args = args;
      this.instanceName = instanceName;
      this.logAlias = logAlias;
   }

   @Override
   public InstanceManagementOperationResult call() throws Exception
   {
      execute();
      return InstanceManagementOperationResultFactory.createOkResult(instanceName, logAlias);
   }

   @Override
   public InstanceManagementOperationResult call(JobContextEx jobContext) throws PlatformManagerException, InterruptedException
   {
      try
      {
         jobContext.setProgressDescription(String.format("Instance management operation for %s in progress...", instanceName));
         execute();
         jobContext.setProgressDescription(String.format("Instance management operation for %s has completed.", instanceName));
      }
      catch (PlatformManagerException e)
      {
         // The failure's explanation becomes the job's status before the exception is passed on.
         jobContext.setCustomStatusDescription(e.getExplanation());
         throw e;
      }
      catch (IOException e)
      {
         throw new PlatformManagerException(e);
      }
      return InstanceManagementOperationResultFactory.createOkResult(instanceName, logAlias);
   }

   private void execute() throws InterruptedException, PlatformManagerException, IOException
   {
      String fullCommand = CommandCompositionTools.composePlatformSpecificCommand(script, args);
      // The full command holds the evaluated arguments, so it is logged only at trace level;
      // otherwise just the script name is logged.
      if (logger.isTraceEnabled())
      {
         logger.trace(fullCommand);
      }
      else
      {
         logger.info("Executing {}, command line parameters are hidden. Switch to TRACE to see the entire command.", script.getName());
      }
      ProcessExecutionResult result = ProcessTools.startProcessAndReturnExecutionResult(fullCommand, script.getParentFile());
      // Standard output is logged at info level whatever the exit code, and it is also put into
      // the failure message.
      logger.info(result.getStandardOut());
      int exitCode = result.getExitCode();
      if (0 != exitCode)
      {
         // Message arguments are the exit code, the full command and the standard output.
         throw new PlatformManagerException("SPMIMGE0009", new String[] { String.valueOf(exitCode), fullCommand, result.getStandardOut() }, this);
      }
   }

   @Override
   public String getDescription()
   {
      return "Instance management.";
   }
}
