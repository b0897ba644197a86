/*
 * Starts, stops and restarts a messaging realm server process by running scripts from the realm's
 * bin directory, then polling the recorded process ids until they exit. Each public operation acts
 * only on PROCESS-category NirvanaRealmServer components, and returns without doing anything for
 * any other component. It also reads the runtime status first and skips the action when the server
 * is already in a matching state. restart runs the stop script, waits for the server pid and then
 * the wrapper pid through waitTillServerStop, and calls start only if both ended. runShellScript
 * builds a platform-specific command and, for the start script, writes and then deletes a
 * temporary launcher that puts the server in the background.
 */
package com.zallador.platform.management.nirvana.lifecycle.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import org.osgi.service.component.annotations.Reference;

import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.lifecycleoperations.spi.LifecycleOperations;
import com.zallador.platform.management.nirvana.NirvanaConstants;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.manager.NirvanaRealmManager;
import com.zallador.platform.management.nirvana.util.CommonUtil;
import com.zallador.platform.management.util.PlatformTools;
import com.zallador.platform.management.util.ProcessExecutionResult;
import com.zallador.platform.management.util.ProcessTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of LifecycleOperations which is used to perform lifecycle operation on Nirvana products .
 * 
 */
@Component(service = LifecycleOperations.class, property = { "runtimeComponentId=Universal-Messaging-*" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class LifecycleOperationsImpl extends NirvanaRealmManager implements LifecycleOperations
{
  // add the logger instance to this manager class; use LoggerFactory method
  private static final Logger _logger = LoggerFactory.getLogger(LifecycleOperationsImpl.class);
  // Labels passed to waitTillProcessTerminate as processContext; they only appear in log messages
  // to tell the server process from its wrapper.
  private static final String umServer = "umserver-process";
  private static final String umServerWrapper = "wrapper-process";

  /**
   * Start module for Nirvana component of category type as Category.PROCESS is supported by this method
   * 
   * @param runtimeComponent
   *          A RuntimeComponentEx denoting the runtime component to start.
   * @param processArguments
   *          The process arguments to be passed when the runtime component is started. Value is
   *          ignored.
   */
  public void start(RuntimeComponentEx runtimeComponent, final String processArguments) throws IOException
  {
    _logger.debug("LifecycleOperationsImpl.start() method called for runtimeComponent " + runtimeComponent.getId());
    // Both checks are needed because later steps cast to NirvanaRealmServer; a component that
    // fails either check makes the call a silent no-op.
    if (runtimeComponent.getCategory() == Category.PROCESS && runtimeComponent instanceof NirvanaRealmServer)
    {
      try
      {
        // getRuntimeStatus comes from NirvanaRealmManager; its NirvanaSPMException is rethrown
        // below as an IOException with the same message.
        RuntimeStatus status = getRuntimeStatus((NirvanaRealmServer) runtimeComponent);

        // A start is attempted for states such as STOPPED or FAILED; ONLINE, STOPPING and
        // UNRESPONSIVE return without launching a second instance.
        if (status != RuntimeStatus.ONLINE && status != RuntimeStatus.STOPPING && status != RuntimeStatus.UNRESPONSIVE)
        {
          _logger.debug("LifecycleOperationsImpl.start() calling a start with status: " + status + ", for runtimeComponent " + runtimeComponent.getId());

          try
          {
            // runShellScript does not use its args parameter, so processArguments has no effect on
            // the launched server.
            int exitCode = runShellScript(runtimeComponent, processArguments, "nserver");
            _logger.debug("LifecycleOperationsImpl.start() script exit code: " + exitCode +", for runtimeComponent " + runtimeComponent.getId());
            // This is the launcher's exit code; the launcher puts the server in the background, so
            // zero means the launch command ran, not that the realm is online.
            if (exitCode != 0)
            {
              throw new IOException("Some error occured while executing start server script, error code " + exitCode);
            }
            // A fixed five second pause follows a successful launch; an interrupt during it is
            // ignored and start returns normally.
            try { Thread.sleep(5000); } catch(InterruptedException e) { /*ignore*/}
          }
          catch (InterruptedException e)
          {
            // Only runShellScript can raise this InterruptedException here; it is wrapped so
            // callers see only IOException.
            throw new IOException(e);
          }
        }
      }
      catch (NirvanaSPMException e)
      {
        // When the status or pids cannot be obtained, the caller gets the failure.
        throw new IOException(e.getMessage(), e);
      }
    }

  }

  /**
   * Starting in debug mode is not supported for Nirvana components.
   * 
   * @param runtimeComponent
   *          A RuntimeComponentEx denoting the runtime component that needs to be started in debug mode.
   * @param debugInfo
   *          An optional string containing information needed to debug the runtime component (for
   *          example, debugger
   *          type, port etc).
   * @throws UnsupportedOperationException
   *          always
   */
  public void startInDebugMode(RuntimeComponentEx runtimeComponent, final String debugInfo) throws IOException
  {
    // Every call fails this way, whatever the component or debugInfo.
    throw new UnsupportedOperationException();
  }

  /**
   * Stop module for Nirvana component of category type as Category.PROCESS is supported by this method
   * 
   * @param runtimeComponent
   *          A reference to RuntimeComponentEx denoting the runtime component to stop
   * @param timeout
   *          The timeout within which the component should terminate. Value is ignored.
   * @throws IOException
   */
  public void stop(RuntimeComponentEx runtimeComponent, final String timeout) throws IOException
  {
    _logger.debug("LifecycleOperationsImpl.stop() method called for runtimeComponent " + runtimeComponent.getId());
    if (runtimeComponent.getCategory() == Category.PROCESS && runtimeComponent instanceof NirvanaRealmServer)
    {
      try
      {
        RuntimeStatus status = getRuntimeStatus((NirvanaRealmServer) runtimeComponent);
        // A stop is attempted for states such as ONLINE or UNRESPONSIVE; STOPPED, STOPPING and
        // FAILED return immediately.
        if (status != RuntimeStatus.STOPPED && status != RuntimeStatus.STOPPING && status != RuntimeStatus.FAILED)
        {
          _logger.debug("LifecycleOperationsImpl.stop() calling a stop with status: " + status + ", for runtimeComponent " + runtimeComponent.getId());
          // Both pids are read before the stop script runs so the wait below polls the processes
          // that existed at stop time.
          int pid = CommonUtil.getUMServerProcessID((NirvanaRealmServer) runtimeComponent);
          int wrapperPID = CommonUtil.getUMServerWrapperPID((NirvanaRealmServer) runtimeComponent);
          // timeout is passed through as args, which runShellScript ignores, so no timeout reaches
          // the stop script.
          int exitCode = runShellScript(runtimeComponent, timeout, "nstopserver");
          _logger.debug("LifecycleOperationsImpl.stop() script exit code: " + exitCode + ", for runtimeComponent " + runtimeComponent.getId());
          if (exitCode != 0)
          {
            throw new IOException("Some error occured while executing stop server script, error code " + exitCode);
          }
          // The boolean result is discarded, so stop returns normally even when a process is still
          // alive after the wait.
          waitTillServerStop(pid, wrapperPID, runtimeComponent);
        }
      }
      catch (InterruptedException e)
      {
        throw new IOException(e);
      }
      catch (NirvanaSPMException e)
      {
        throw new IOException(e.getMessage(), e);
      }
    }
  }

  /**
   * Restart module for Nirvana component of category type as Category.PROCESS is supported by this method
   * 
   * @param runtimeComponent
   *          A reference to RuntimeComponentEx denoting the runtime component to restart.
   * @param processArguments
   *          The process arguments to be passed when the runtime component is restarted. Value is ignored.
   * @throws IOException
   */
  public void restart(RuntimeComponentEx runtimeComponent, final String processArguments) throws IOException
  {
    _logger.debug("LifecycleOperationsImpl.restart() method called for runtimeComponent " + runtimeComponent.getId());
    if (runtimeComponent.getCategory() == Category.PROCESS && runtimeComponent instanceof NirvanaRealmServer)
    {
      try
      {
        RuntimeStatus status = getRuntimeStatus((NirvanaRealmServer) runtimeComponent);
        // waitTillShutdown becomes true only after a successful stop script; startServer defaults
        // to true so a component that is already stopped goes straight to start.
        boolean waitTillShutdown = false;
        boolean startServer = true;
        // INVALID_PID stays in place when no stop is issued, which waitTillProcessTerminate treats
        // as already terminated.
        int pid = NirvanaConstants.INVALID_PID, wrapperPID = NirvanaConstants.INVALID_PID;
        _logger.debug("LifecycleOperationsImpl.restart(), current status: " + status + " for runtimeComponent " + runtimeComponent.getId());

        // Same stop condition as stop(): STOPPED, STOPPING and FAILED skip the shutdown step.
        if (status != RuntimeStatus.STOPPED && status != RuntimeStatus.STOPPING && status != RuntimeStatus.FAILED)
        {
          // stop first
          _logger.debug("LifecycleOperationsImpl.restart() calling a stop with status: " + status + " for runtimeComponent " + runtimeComponent.getId());
          try
          {
            pid = CommonUtil.getUMServerProcessID((NirvanaRealmServer) runtimeComponent);
            wrapperPID = CommonUtil.getUMServerWrapperPID((NirvanaRealmServer) runtimeComponent);

            int exitCode = runShellScript(runtimeComponent, processArguments, "nstopserver");
            _logger.debug("LifecycleOperationsImpl.restart() shutdown script exit code: " + exitCode + ", for runtimeComponent " + runtimeComponent.getId());
            if (exitCode != 0)
            {
              // A failed stop script ends restart here, so start is never attempted.
              throw new IOException("Some error occured while executing stop server script, error code " + exitCode);

            }

            waitTillShutdown = true;// wait for server to stop
          }
          catch (InterruptedException e)
          {
            throw new IOException(e);
          }

        }

        if (waitTillShutdown)
        {
          try
          {
            // False when either process outlives its polling window (about 60 seconds each), and
            // in that case the restart does not start the server.
            startServer = waitTillServerStop(pid, wrapperPID, runtimeComponent);
          }
          catch (InterruptedException e1)
          {
            // something wrong while shutting down server
            startServer = false;
            // An interrupt reaching this point also cancels the start, leaving the server stopped
            // or stopping.
            e1.printStackTrace();
          }
        }

        if (startServer)
        {
          _logger.debug("LifecycleOperationsImpl.restart() calling server start for runtimeComponent " + runtimeComponent.getId());
          // start re-reads the status and passes null arguments, so a server that is still not
          // STOPPED or FAILED will not be launched twice.
          start(runtimeComponent, null);
        }
        else
        {
          _logger.debug("LifecycleOperationsImpl.restart() start server is not called as server failed to stop in time. runtimeComponent: " + runtimeComponent.getId());
        }
      }
      catch (NirvanaSPMException e)
      {
        throw new IOException(e.getMessage(), e);
      }
    }

  }

  // Waits for the server pid first and checks the wrapper only if the server ended, clearing the
  // stored pid on the component after each exit; it returns true only when both are gone, so the
  // worst case is about two minutes.
  private boolean waitTillServerStop(int pid, int wrapperPID, RuntimeComponentEx runtimeComponent) throws IOException, InterruptedException
  {
    _logger.debug("LifecycleOperationsImpl.waitTillServerStop(), waiting for shutdown complete for " + runtimeComponent.getId() + " server-pid: " + pid + " wrapper-pid: " + wrapperPID);
    if (waitTillProcessTerminate(pid, umServer, runtimeComponent))
    {
      ((NirvanaRealmServer) runtimeComponent).setUMServerPID(NirvanaConstants.INVALID_PID);

      if (waitTillProcessTerminate(wrapperPID, umServerWrapper, runtimeComponent))
      {
        ((NirvanaRealmServer) runtimeComponent).setUMServerWrapperPID(NirvanaConstants.INVALID_PID);
        return true;
      }
      else
      {
        _logger.info("LifecycleOperationsImpl.waitTillServerStop() um server's wrapper pid still runnning : " + wrapperPID + " for runtimeComponent " + runtimeComponent.getId());
      }
    }
    else
    {
      _logger.info("LifecycleOperationsImpl.waitTillServerStop() um server pid still runnning : " + pid + " for runtimeComponent " + runtimeComponent.getId());
    }
    return false;
  }

  private boolean waitTillProcessTerminate(int pid, String processContext, RuntimeComponentEx runtimeComponent) throws IOException, InterruptedException
  {
    _logger.debug("LifecycleOperationsImpl.waitTillProcessTerminate(), for pid: " + pid + " runtimeComponent: " + runtimeComponent.getId() + " [" + processContext + "]");
    boolean running;
    // Twelve attempts of five seconds each give the 60 second window.
    int waitAttempts = 12; // wait for 60 secs
    // A pid that was never found counts as terminated, so a missing wrapper pid does not block a
    // restart.
    if (pid == NirvanaConstants.INVALID_PID)
    {
      _logger.debug("LifecycleOperationsImpl.waitTillProcessTerminate() invalid pid: " + pid + " for runtimeComponent " + runtimeComponent.getId() + " [" + processContext + "]");
      return true;
    }
    // If the process stays alive, there are 13 checks and 12 sleeps: attempts go from 12 to 0
    // after the twelfth re-check, the loop exits with running still true, and the method returns
    // false after about 60 seconds.
    for (running = ProcessTools.isRunning(pid); running && waitAttempts > 0; running = ProcessTools.isRunning(pid), waitAttempts--)
    {
      _logger.debug("LifecycleOperationsImpl.waitTillProcessTerminate() waiting for process to terminate. pid: " + pid + " runtimeComponent: " + runtimeComponent.getId() + " ["
          + processContext + "]");
      try
      {
        // Interrupts during the sleep are swallowed, so the loop keeps polling rather than ending
        // early.
        Thread.sleep(5000);
      }
      catch (InterruptedException e)
      {
        // ignore
      }
    }
    // The running flag holds the last check, so a process that exits during the final sleep is
    // still reported as stopped.
    if (!running)
    {
      _logger.debug("LifecycleOperationsImpl.waitTillProcessTerminate() process stopped successfully, pid: " + pid + " for runtimeComponent " + runtimeComponent.getId() + " [" + processContext
          + "]");
      return true;
    }

    _logger.debug("LifecycleOperationsImpl.waitTillProcessTerminate() fail to complete, pid still runnning : " + pid + " for runtimeComponent " + runtimeComponent.getId() + " ["
        + processContext + "]");
    return false;
  }

  private int runShellScript(RuntimeComponentEx runtimeComponent, String args, String scriptName) throws IOException, InterruptedException
  {

    // Scripts live in <realmDir>/bin, for example /opt/realm/bin on Unix.
    StringBuilder binDir = new StringBuilder(((NirvanaRealmServer) runtimeComponent).getRealmDir()).append(File.separator).append("bin");
    String type = null;
    String content = null;
    File scriptToExecute = null;
    // nserver is launched in the background through a temporary script; other scripts run directly from the realm's bin directory.
    
    if (PlatformTools.isWindows())
    {
      type = ".bat";
      // On Windows the launcher switches drive and directory with cd /d, then opens a separate cmd
      // to run nserver.bat, so the launcher returns without waiting for the server.
      if ("nserver".equalsIgnoreCase(scriptName))
      {
        content = "cd /d \"" + binDir + "\"\n";
        content += "start cmd.exe /c nserver.bat";
      }
      else
      {
        // Other scripts on Windows are run in place as bin\<name>.bat, for example
        // nstopserver.bat.
        scriptToExecute = new File(binDir.toString(), scriptName + type);
      }
    }
    else
    {
      type = ".sh";
      if ("nserver".equalsIgnoreCase(scriptName))
      {
        // Each single quote in the path becomes '\'' so the path stays one quoted argument, for
        // example /opt/o'x/bin becomes cd '/opt/o'\''x/bin'.
        content = "cd '" + binDir.toString().replace("'", "'\\''") + "'\n";
        // nohup with a trailing & detaches the server and discards its output, so the launcher's
        // exit code arrives at once.
        content += "nohup ./" + scriptName + " >/dev/null 2>/dev/null &";
      }
      else
      {
        // On Unix the realm scripts are run by bare name without an extension.
        scriptToExecute = new File(binDir.toString(), scriptName);
      }
    }

    // content is set only for nserver, so a temporary launcher is created only for starts.
    scriptToExecute = (scriptToExecute == null) ? getTempExecutable(type, content) : scriptToExecute;

    // On Unix the name gets a ./ prefix because it runs from its parent directory, which the shell
    // does not search for commands.
    String name = PlatformTools.isWindows() ? scriptToExecute.getName() : ("./" + scriptToExecute.getName());
    if (PlatformTools.isWindows())
    {
      // The working directory is the script's parent: the temp directory for the launcher, which
      // is why the launcher changes into bin itself.
      int ret = ProcessTools.startProcessAndIgnoreOutput(name, scriptToExecute.getParentFile());
      _logger.debug("LifecycleOperationsImpl.runShellScript()  : " + scriptToExecute.getAbsolutePath() + ", return code: " + ret);
      // Only the temporary launcher is deleted; a non-null content shows the file was created
      // here, never the realm's own script.
      if (content != null)
      {
        scriptToExecute.delete();
      }
      return ret;
    }
    else
    {
      // stdout and stderr are captured only so they can go into the debug log with the exit code.
      final ProcessExecutionResult result = ProcessTools.startProcessAndReturnExecutionResult(name, scriptToExecute.getParentFile());
      _logger.debug("LifecycleOperationsImpl.runShellScript()  : " + scriptToExecute + " exitcode: " + result.getExitCode() + ", standard error : " + result.getStandardError()
          + ", standard out: " + result.getStandardOut());
      if (content != null)
      {
        scriptToExecute.delete();
      }
      return result.getExitCode();
    }

  }

  private File getTempExecutable(String type, String content) throws IOException
  {
    // createTempFile gives a unique name starting tempScript and ending in .bat or .sh in
    // java.io.tmpdir, so concurrent starts do not overwrite each other.
    File temporaryScript = File.createTempFile("tempScript", type, new File(System.getProperty("java.io.tmpdir")));
    if (!PlatformTools.isWindows())
    {
      temporaryScript.setWritable(true);
      temporaryScript.setExecutable(true);
    }

    // UTF-8 is used so that a non-ASCII realm path in the cd line is written the same way on every
    // platform default.
    Writer w = new OutputStreamWriter(new FileOutputStream(temporaryScript), "UTF-8");
    BufferedWriter bw = new BufferedWriter(w);
    bw.write(content);
    bw.flush();
    // Closing the BufferedWriter also closes the OutputStreamWriter and the file stream beneath it
    // before the script is run.
    bw.close();
    return temporaryScript;
  }

}
