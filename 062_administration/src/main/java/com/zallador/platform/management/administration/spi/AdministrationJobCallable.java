/*
 * Runs an administration script as an external process and reports the run through a job context.
 * The arguments map becomes a "-key value" command line, which can optionally be re-quoted, and
 * the process runs with the script's own directory as its working directory. call registers log
 * access mappings, sets progress to 10 and then runs execute. Whether the run succeeds or fails,
 * progress ends at 100. A non-zero exit code becomes a PlatformManagerException, and on success
 * the process's standard output is the job result.
 */
package com.zallador.platform.management.administration.spi;

import com.zallador.platform.management.common.JobDataMappings;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.PlatformTools;
import com.zallador.platform.management.util.ProcessExecutionResult;
import com.zallador.platform.management.util.ProcessTools;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Administration job callable implementation.
 */
public final class AdministrationJobCallable implements JobCallable<String> {
  private static final int PROGRESS_DONE = 100;
  private static final int PROGRESS_10 = 10;

  private final Logger logger = LoggerFactory.getSlf4jLogger(AdministrationJobCallable.class);

  private static final String DEFAULT_LOG = "default.log"; //$NON-NLS-1$

  private final Map<String, String> arguments;

  private final String progressInfoProduct;

  private final Map<String, String> jobDataMappings;

  private final boolean quote;

  /**
   * The script's name or absolute path starts the command, and its parent directory is the working
   * directory.
   */
  private final File script;



  /**
   * Constructor.
   *
   * @param arguments the arguments so set for the administration tool
   * @param progressInfoProduct for example a display name of the administration tool to read the progress messages
   * @param jobDataMappings additional job data mappings
   * @param quote flag indicating whether the arguments should be quoted in the command line string for process execution
   * @param script script
   */
  public AdministrationJobCallable(final Map<String, String> arguments, final String progressInfoProduct,
      final Map<String, String> jobDataMappings, final boolean quote, final File script) {

    this.arguments = arguments;
    this.progressInfoProduct = progressInfoProduct;
    this.jobDataMappings = jobDataMappings;
    this.quote = quote;
    this.script = script;
  }



  @Override
  public String call(final JobContextEx jobContext) throws PlatformManagerException, InterruptedException {
    try {
      // Registers the engine's default.log under a LOG_ACCESS key with the correlation-id pattern,
      // before any caller mappings. A caller mapping with the same key replaces it.
      jobContext.putData(//
          String.format("%s/%s/%s", "LOG_ACCESS", "OSGI-SPM-ENGINE", DEFAULT_LOG)//
          , JobDataMappings.getKeywordCorrelationIdPattern());
      if (null != jobDataMappings) {
        jobDataMappings.entrySet().stream()//
            .forEach(e1 -> jobContext.putData(e1.getKey(), e1.getValue()));
      }

      jobContext.setProgressDescription(progressInfoProduct + " starting up ...");//$NON-NLS-1$
      jobContext.setProgress(PROGRESS_10);


      ProcessExecutionResult result;
      // The finally block sets progress to 100 and the finished message on success and on failure
      // alike. Only a PlatformManagerException also gets its message copied into the job's custom
      // status.
      try {
        result = execute();
      } catch (PlatformManagerException e) {
        jobContext.setCustomStatusDescription(e.getMessage());

        throw e;
      } finally {
        jobContext.setProgressDescription(
            progressInfoProduct + " has finished execution."); //$NON-NLS-1$
        jobContext.setProgress(PROGRESS_DONE);
      }

      return result.getStandardOut();
    } catch (IOException e) {
      throw new PlatformManagerException(e);
    }
  }

  /**
   * Execute.
   *
   * @return the process execution result
   *
   * @throws IOException if the script is not found etc
   * @throws InterruptedException if interrupted
   * @throws PlatformManagerException if the process did not sucessfully execute
   */
  ProcessExecutionResult execute() throws IOException, InterruptedException, PlatformManagerException {
    String cmdArgs = mapToCmdArgs(arguments);
    if (quote) {
      cmdArgs = quoteCommandArguments(cmdArgs);
    }

    String fullCommand = getFullCommand(cmdArgs);
    // The argument-free command is the one logged at info level and put into the failure message.
    // The full command, arguments included, is logged only when trace is enabled.
    String command = getFullCommand("");

    if (logger.isTraceEnabled()) {
      logger.trace(String.format("Executing CMD: %s ", fullCommand)); // NON-NLS-1
    } else {
      logger.info(String.format("Executing CMD: %s ", command)); // NON-NLS-1
    }

    // The process runs in the script's directory. This is what lets the Windows form of the
    // command, which is the bare script name, resolve.
    ProcessExecutionResult executionResult = ProcessTools.startProcessAndReturnExecutionResult(fullCommand, script.getParentFile());

    int exitCode = executionResult.getExitCode();
    logger.info(String.format("CMD exit code: %s ", String.valueOf(exitCode))); // NON-NLS-1
    // Any non-zero exit code fails the run. The exception carries the product text, the exit code,
    // the argument-free command and the captured standard output.
    if (0 != exitCode) {
      throw new PlatformManagerException("SPMADME0003", new String[] { progressInfoProduct,
          String.valueOf(exitCode), command, executionResult.getStandardOut() }, BaseAdministrationScriptExecutor.class);
    }

    return executionResult;
  }

  private String getFullCommand(final String cmdArgs) {
    return String.format("%s %s" ,
        PlatformTools.isWindows() ?  script.getName() : script.getAbsolutePath(),
            cmdArgs);
  }



  /**
   * The regex either matches a quoted run, which feeds group 3, or a run of non-space, non-quote
   * characters, which feeds group 5. Whichever group did not match is replaced by an empty string.
   * For example, -name "a b" -x 1 becomes "-name" "a b" "-x" "1".
   */
  private String quoteCommandArguments(final String unquotedArgs) {
    // wrap every argument in quotes; already quoted arguments keep their content
    return unquotedArgs.replaceAll("((\")(.*?)(\"))|([^\\s\"]+)", "\"$3$5\"");
  }


  /**
   * A null map gives an empty string, so the command becomes the script followed by a single
   * trailing space. The argument order follows the map's own iteration order.
   */
  private String mapToCmdArgs(final Map<String, String> argumentsToConvert) {
    if (null == argumentsToConvert) {
      return "";
    }

    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> entry : argumentsToConvert.entrySet()) {
      String key = entry.getKey();
      // A null value becomes empty, so the key is passed as a bare flag. For example, help mapped
      // to null yields "-help".
      String value = entry.getValue() != null ? entry.getValue() : "";

      // Only values that contain whitespace are wrapped in double quotes. For example, name "a b"
      // gives -name "a b" and dbType x gives -dbType x.
      if (containsWhitespace(value)) {
        StringBuilder valueSB = new StringBuilder();
        valueSB.append('"');
        valueSB.append(value);
        valueSB.append('"');
        value = valueSB.toString();
      }

      sb.append('-').append(key).append(' ').append(value).append(' ');
    }
    // Every pair is followed by a space, so trim removes the final one.
    return sb.toString().trim();
  }

  /**
   * Check if string contains whitespaces.
   */
  private boolean containsWhitespace(final String str) {
    for (int i = 0; i < str.length(); i++) {
      char ch = str.charAt(i);
      if (Character.isWhitespace(ch)) {
        return true;
      }
    }
    return false;
  }



  public String getDescription() {
    return "Executes " + progressInfoProduct;
  }
}
