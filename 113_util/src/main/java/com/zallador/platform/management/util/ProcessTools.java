package com.zallador.platform.management.util;

import static com.zallador.platform.management.util.PlatformTools.STDERR_TO_STDOUT_RDR_OPERATOR;
import static com.zallador.platform.management.util.PlatformTools.STREAM_REDIRECT_OPERATOR;
import static com.zallador.platform.management.util.PlatformTools.UNIX_NULL_DESTINATION;
import static com.zallador.platform.management.util.PlatformTools.UNIX_SHELL_CMD_OPT;
import static com.zallador.platform.management.util.PlatformTools.UNIX_SHELL_INTERPRETER;
import static com.zallador.platform.management.util.PlatformTools.WIN_CMD_INTERPRETER;
import static com.zallador.platform.management.util.PlatformTools.WIN_CMD_INTERPRETER_TERMINATE_SWITCH;
import static com.zallador.platform.management.util.PlatformTools.WIN_NULL_DESTINATION;
import static com.zallador.platform.management.util.PlatformTools.isWindows;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * This utility class establishes a common way for starting an external process independently from the under laying
 * operating system. For Windows and for most of the UNIX flavors the processes are started through a shell
 * interpreter.
 * 
 * <p>
 * The two methods, {@link ProcessTools#startProcess(String, File, boolean)} and
 * {@link ProcessTools#startUnwrapped(String, File)} are used with two specific goals. First one is to allow a user to
 * specify how to start a certain script that might also need some additional information such as interpreter to be
 * used. Second goal is the actual execution of a process flow or 3rd party installer in which cases only the location
 * of the executable program and its parameters are passed.
 * </p>
 */
public final class ProcessTools
{
  
  private static final Logger logger = LoggerFactory.getSlf4jLogger(ProcessTools.class);

  private static final String COMMAND_WHITE_SPACE_REGEX = "\\s+";
  /**
   * Changes to the drive, then runs the executable by absolute path. Directory C:\opt\app with
   * command "run.bat -v" gives `C: && "C:\opt\app\run.bat" -v`.
   */
  private static final String WIN_EXEC_WORKAROUND_FORMAT = "%c: && \"%s" + File.separatorChar + "%s\" %s";
  
  /**
   * Should not be instantiated by any external class.
   */
  private ProcessTools() {}

  /**
   * Creates a process that can either redirect its standard and error output to a null device or forward these streams
   * to the parent process.
   * <p>
   * When redirected to /dev/null or NUL the standard and the error streams are merged.
   * </p>
   * 
   * @param command
   *          the command with all of its parameters
   * @param executionDir
   *          the directory where the command shall be executed
   * @param redirectToNull
   *          TRUE for forwarding standard output to "/dev/null" and error output to standard output, FALSE for
   *          forwarding both streams to the parent process
   * 
   * @return a {@link Process} instance that encapsulates the spawned process
   * @throws IOException
   *           in case of wrong usage of redirect when start a process
   */
  public static Process startProcess(String command, File executionDir, boolean redirectToNull) throws IOException
  {
    // A null environment leaves the inherited environment unchanged.
    return startProcess(command, executionDir, redirectToNull, null);
  }
  
  /**
   * Creates a process that can either redirect its standard and error output to a null device or forwards these streams
   * to the parent process.
   * <p>
   * When redirected to /dev/null or NUL the standard and the error streams are merged.
   * </p>
   * 
   * @param command
   *          the command with all of its parameters
   * @param executionDir
   *          the directory where the command shall be executed
   * @param redirectToNull
   *          TRUE for forwarding standard output to "/dev/null" and error output to standard output, FALSE for
   *          forwarding both streams to the parent process
   * @param environment
   *          the {@link Environment} to be propagated to the created process. Used to apply only the delta to the already existing environment.
   * @return a {@link Process} instance that encapsulates the spawned process
   * @throws IOException
   *           in case of wrong usage of redirect when start a process
   */
  public static Process startProcess(String command, File executionDir, boolean redirectToNull, Environment environment) throws IOException
  {
    logger.trace("Requested command: {}", command);

    ProcessBuilder pb;
    // Only Windows with a given directory rewrites the command. Otherwise the command goes to the
    // shell as passed.
    if (isWindows() && executionDir != null)
    {
      // The rewritten line is still run through cmd.exe /c by createProcessBuilder.
      String winCommand = createWindowsLocalCommand(command, executionDir);
      pb = createProcessBuilder(winCommand, redirectToNull);
    }
    else
    {
      pb = createProcessBuilder(command, redirectToNull);
    }

    // stderr is merged into stdout for every caller, so draining getInputStream alone keeps the
    // child from blocking.
    pb.redirectErrorStream(true);
    // A null directory means the child runs in this JVM's working directory.
    pb.directory(executionDir);
    if (null != environment)
    {
      // Applied to the builder's copy of this process's environment, so the parent's own
      // environment is not touched.
      environment.applyEnvironmentVariables(pb.environment());
    }
    
    logger.trace("Executed command: {}", pb.command());
    
    return pb.start();
  }

  private static String createWindowsLocalCommand(String command, File executionDir)
  {
    Character drive = findDriveLetter(executionDir); // To pick up the drive where the command is located.

    // To get an array with the executable plus args as individual strings:
    String[] executableAndArgs = command.trim().split(COMMAND_WHITE_SPACE_REGEX, 2); // Trim first to avoid unnecessary empty strings within the array.
    // Everything before the first whitespace run is the executable. "run.bat  a  b" gives
    // "run.bat" and the args "a  b", with inner spacing kept.
    String executable = executableAndArgs[0];
    String args = "";
    if (1 < executableAndArgs.length)
    {
      args = executableAndArgs[1];
    }

    // Create as a matter of fact a creation workflow i.e. a command line that creates a Win process out of the passed command:
    return String.format(WIN_EXEC_WORKAROUND_FORMAT, drive, executionDir.getAbsolutePath(), executable, args).trim();
  }

  private static Character findDriveLetter(File path)
  {
    // The first character of the absolute path, so "D:\work" gives 'D'.
    return path.getAbsolutePath().charAt(0);
  }

  /**
   * Single-argument ProcessBuilder, so the whole string is the program name, with no shell and no
   * splitting on spaces.
   */
  public static ProcessExecutionResult startUnwrapped(String command, File executionDir) throws IOException, InterruptedException
  {
    ProcessBuilder pb = new ProcessBuilder(command);
    pb.directory(executionDir);
    pb.redirectErrorStream(true);
    Process process = pb.start();
    
    try
    {
      InputStream is = process.getInputStream();
      // Output is read to the end before waitFor, so a child that fills its pipe cannot stall.
      String result = consume(is);

      int exitCode = process.waitFor();

      return new ProcessExecutionResult(exitCode, result, null);
    }
    catch (InterruptedException e)
    {
      process.destroy();
      throw e;
    }
  }

  /**
   * Start the external process and consume both the standard and error output. This command blocks until the process
   * completes.
   * 
   * @param command
   *          the command with all of its parameters
   * @param executionDir
   *          the directory where the command shall be executed
   * 
   * @return the exit code of the process produced by this command
   * @throws IOException
   *           in case of wrong usage of redirect when start a process
   * @throws InterruptedException
   *           the interrupted occurred when result of the process is fetched
   */
  public static int startProcessAndConsumeOutput(String command, File executionDir) throws IOException, InterruptedException
  {
    return startProcessAndConsumeOutput(command, executionDir, null);
  }

  /**
   * Start the external process and consume both the standard and error output. This command blocks until the process
   * completes.
   * 
   * @param command
   *          the command with all of its parameters
   * @param executionDir
   *          the directory where the command shall be executed
   * @param environment
   *          the environment to be added or modified with the name/value pairs from the changedVariables Map each
   *          variable is added to the existing environment or replaces value of the existing variable
   * 
   * @return the exit code of the process produced by this command
   * @throws IOException
   *           in case of wrong usage of redirect when start a process
   * @throws InterruptedException
   *           the interrupted occurred when result of the process is fetched
   */
  public static int startProcessAndConsumeOutput(String command, File executionDir, Environment environment) throws IOException, InterruptedException
  {
      // Output goes to the pipe, not to a null device, so it must be drained before waitFor.
      Process process = startProcess(command, executionDir, false, environment);
      
      try
      {
        InputStream is = process.getInputStream();
        consume(is);
        
        return process.waitFor();
      }
      catch (InterruptedException e)
      {
        process.destroy();
        throw e;
      }
  }

  /**
   * Start the external process and download any output it produces to avoid the possibility to hang the code due to
   * process producing large amount of output that cause the underlying OS to block. The downloaded output is not
   * returned. See {@link ProcessTools#startProcessAndReturnExecutionResult(String, File)} if you need the actual output
   * of the started process.
   * <p>
   * This command blocks until the process completes.
   * </p>
   * 
   * @param command
   *          the command with all of its parameters
   * @param executionDir
   *          the directory where the command shall be executed
   * 
   * @return the exit code of the process produced by this command
   * @throws IOException
   *           in case of wrong usage of redirect when start a process
   * @throws InterruptedException
   *           the interrupted occurred when result of the process is fetched
   */
  public static int startProcessAndIgnoreOutput(String command, File executionDir) throws IOException, InterruptedException
  {
    return startProcessAndIgnoreOutput(command, executionDir, null);
  }
  
  /**
   * Start the external process and download any output it produces to avoid the possibility to hang the code due to
   * process producing large amount of output that cause the underlying OS to block. The downloaded output is not
   * returned. See {@link ProcessTools#startProcessAndReturnExecutionResult(String, File)} if you need the actual output
   * of the started process.
   * <p>
   * This command blocks until the process completes.
   * </p>
   * 
   * @param command
   *          the command with all of its parameters
   * @param executionDir
   *          the directory where the command shall be executed
   * 
   * @param timeoutSeconds
   *          an interval in seconds, after which we kill off the process, tasks or pings non-terminating processes
   * @return the exit code of the process produced by this command
   * @throws IOException
   *           in case of wrong usage of redirect when start a process
   * @throws InterruptedException
   *           the interrupted occurred when result of the process is fetched
   */
  public static int startProcessAndIgnoreOutput(String command, File executionDir, long timeoutSeconds) throws IOException, InterruptedException
  {
    return startProcessAndIgnoreOutput(command, executionDir, null, timeoutSeconds);
  }

  /**
   * Start the external process and download any output it produces to avoid the possibility to hang the code due to
   * process producing large amount of output that cause the underlying OS to block. The downloaded output is not
   * returned. See {@link ProcessTools#startProcessAndReturnExecutionResult(String, File)} if you need the actual output
   * of the started process.
   * <p>
   * This command blocks until the process completes.
   * </p>
   * 
   * @param command
   *          the command with all of its parameters
   * @param executionDir
   *          the directory where the command shall be executed
   * @param environment
   *          the environment to be added or modified with the name/value pairs from the changedVariables Map each
   *          variable is added to the existing environment or replaces value of the existing variable
   * 
   * @return the exit code of the process produced by this command
   * @throws IOException
   *           in case of wrong usage of redirect when start a process
   * @throws InterruptedException
   *           the interrupted occurred when result of the process is fetched
   */
  public static int startProcessAndIgnoreOutput(String command, File executionDir, Environment environment) throws IOException, InterruptedException
  {
    // A timeout of 0 means waiting without limit.
    return startProcessAndIgnoreOutput(command, executionDir, environment, 0L);
  }
  
  /**
   * Start the external process and download any output it produces to avoid the possibility to hang the code due to
   * process producing large amount of output that cause the underlying OS to block. The downloaded output is not
   * returned. See {@link ProcessTools#startProcessAndReturnExecutionResult(String, File)} if you need the actual output
   * of the started process.
   * <p>
   * This command blocks until the process completes.
   * </p>
   * 
   * @param command
   *          the command with all of its parameters
   * @param executionDir
   *          the directory where the command shall be executed
   * @param environment
   *          the environment to be added or modified with the name/value pairs from the changedVariables Map each
   *          variable is added to the existing environment or replaces value of the existing variable
   * @param timeoutSeconds
   *          an interval in seconds, after which we kill off the process, tasks or pings non-terminating processes
   * @return the exit code of the process produced by this command
   * @throws IOException
   *           in case of wrong usage of redirect when start a process
   * @throws InterruptedException
   *           the interrupted occurred when result of the process is fetched
   */
  public static int startProcessAndIgnoreOutput(String command, File executionDir, Environment environment, long timeoutSeconds) throws IOException, InterruptedException
  {
    Process process = startProcess(command, executionDir, false, environment);

    InputStream is = process.getInputStream();
    // A separate thread drains output while this one waits, so the timed wait can proceed. The
    // thread is never joined.
    StreamDepleterRunnable depleterRunnable = new StreamDepleterRunnable(is);
    Thread depleter = new Thread(depleterRunnable);
    depleter.start();

    // On timeout the child is killed and the exit code of the killed process is returned. That
    // wait blocks until the child has gone.
    try
    {
      if (timeoutSeconds > 0 && !process.waitFor(timeoutSeconds, TimeUnit.SECONDS))
      {
        return process.destroyForcibly().waitFor();
      }
      return process.waitFor();
    }
    catch (InterruptedException e)
    {
      process.destroy();
      throw e;
    }
  }

  /**
   * Start the external process and download any output it produces to avoid the possibility to hang the code due to
   * process producing large amount of output that cause the underlying OS to block. This command blocks until the
   * process completes. The exit code and the output of the process is retuned.
   * 
   * @param command
   *          the command with all of its parameters
   * @param executionDir
   *          the directory where the command shall be executed
   * 
   * @return the result of the executed process, see {@link ProcessExecutionResult}
   * @throws IOException
   *           in case of wrong usage of redirect when start a process
   * @throws InterruptedException
   *           the interrupted occurred when result of the process is fetched
   */
  public static ProcessExecutionResult startProcessAndReturnExecutionResult(String command, File executionDir) throws IOException, InterruptedException
  {
    return startProcessAndReturnExecutionResult(command, executionDir, null);
  }

  /**
   * Start the external process and download any output it produces to avoid the possibility to hang the code due to
   * process producing large amount of output that cause the underlying OS to block. This command blocks until the
   * process completes. The exit code and the output of the process is retuned.
   * 
   * @param command
   *          the command with all of its parameters
   * @param executionDir
   *          the directory where the command shall be executed
   * @param environment
   *          the environment to be added or modified with the name/value pairs from the changedVariables Map each
   *          variable is added to the existing environment or replaces value of the existing variable
   * 
   * @return the result of the executed process, see {@link ProcessExecutionResult}
   * @throws IOException
   *           in case of wrong usage of redirect when start a process
   * @throws InterruptedException
   *           the interrupted occurred when result of the process is fetched
   */
  public static ProcessExecutionResult startProcessAndReturnExecutionResult(String command, File executionDir, Environment environment) throws IOException, InterruptedException
  {
      // stderr is already merged, so the returned output holds both streams.
      Process process = startProcess(command, executionDir, false, environment);
      
      try
      {
        InputStream is = process.getInputStream();
        // Blocks until the consumer finishes, so the pipe is drained before waitFor.
        String result = consume(is);
        
        int exitCode = process.waitFor();
        
        return new ProcessExecutionResult(exitCode, result, null);
      }
      catch (InterruptedException e)
      {
        process.destroy();
        throw e;
      }
  }

  private static String consume(InputStream is) throws IOException, InterruptedException
  {
    ExecutorService executorService = Executors.newSingleThreadExecutor();

    // The stream is read on a worker thread while this thread blocks in get(). 2 * 1024 * 1024 is
    // 2,097,152.
    StreamConsumerCallable consumer = new StreamConsumerCallable(is, 2 * 1024 * 1024, 4);
    Future<String> result = executorService.submit(consumer);

    try
    {
      return result.get();
    }
    catch (ExecutionException e)
    {
      // A failure inside the consumer comes back as IOException, with the original as its cause.
      throw new IOException(e);
    }
    finally
    {
      // Shutdown in finally ends the worker on every path, but it does not interrupt a read still
      // in progress.
      executorService.shutdown();
    }
  }

  /*
   * Platform-specific method for creating a process builder object.
   */
  private static ProcessBuilder createProcessBuilder(String command, boolean redirectToNull)
  {
    // The OS alone picks cmd.exe or sh.
    if (isWindows())
    {
      return createWinProcessBuilder(command, redirectToNull);
    }
    else
    {
      return createUnixProcessBuilder(command, redirectToNull);
    }
  }
  
  private static ProcessBuilder createUnixProcessBuilder(String command, boolean redirectToNull)
  {
    if (redirectToNull)
    {
      return new ProcessBuilder(UNIX_SHELL_INTERPRETER, UNIX_SHELL_CMD_OPT, command + " " + String.valueOf(STREAM_REDIRECT_OPERATOR) + " " + UNIX_NULL_DESTINATION + " " + STDERR_TO_STDOUT_RDR_OPERATOR);
    }
    else
    {
      // sh -c takes the whole command as one script string, so pipes, quotes and variables in it
      // are interpreted by the shell.
      return new ProcessBuilder(UNIX_SHELL_INTERPRETER, UNIX_SHELL_CMD_OPT, command);
    }
  }
  
  private static ProcessBuilder createWinProcessBuilder(String command, boolean redirectToNull)
  {
    if (redirectToNull)
    {
      // cmd /c receives the redirect tokens after the command, which sends both output streams to
      // NUL.
      return new ProcessBuilder(WIN_CMD_INTERPRETER, WIN_CMD_INTERPRETER_TERMINATE_SWITCH, command, String.valueOf(STREAM_REDIRECT_OPERATOR), WIN_NULL_DESTINATION, STDERR_TO_STDOUT_RDR_OPERATOR);
    }
    else
    {
      return new ProcessBuilder(WIN_CMD_INTERPRETER, WIN_CMD_INTERPRETER_TERMINATE_SWITCH, command);
    }
  }

  /**
   * Checks if the given process identifier is referring to an active process.
   * 
   * @param pid
   *          the process id
   * @return true, if the process is running else false
   * @throws IOException 
   * @throws InterruptedException 
   */
  public static boolean isRunning(int pid) throws IOException, InterruptedException
  {
    ProcessQuery processQuery = new ProcessQuery(pid);

    // No directory is passed, so on Windows the query runs without the drive rewrite, in the
    // current directory.
    ProcessExecutionResult result = ProcessTools.startProcessAndReturnExecutionResult(processQuery.getQueryCommand(), null);
    return processQuery.isRunning(result);
  }


}
