/*
 * Runs a fix script in a separate process through the command-line update tool, as a job. call
 * builds one command string from the executable, the canonical script path and the repository
 * arguments, plus the install root from the com.zallador.install.root system property. Remote
 * repositories give "-server host:repo", local ones "-imageFile path". The process runs in the bin
 * directory under the SUM home reported by the fix service, with spmMode=true in its environment.
 * Any exception while building or running is wrapped, and a nonzero exit code raises SPMPROE0025
 * with the code and standard output.
 */
package com.zallador.platform.management.provision.impl;

import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.util.Environment;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.PlatformTools;
import com.zallador.platform.management.util.ProcessExecutionResult;
import com.zallador.platform.management.util.ProcessTools;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;

public class FixScriptHandler implements JobCallable<Void> {
  private static Logger logger = LoggerFactory.getSlf4jLogger(FixScriptHandler.class);

  private final File script;
  private final Properties repoProps;
  private IFixService fixService;

  public FixScriptHandler(File script, Properties repoProps, IFixService fixService) throws IOException {
    // Resolved to a canonical path at construction, so a relative path is fixed against the
    // working directory at that moment; this can throw IOException.
    this.script = script.getCanonicalFile();
    this.repoProps = repoProps;
    this.fixService = fixService;
  }

  @Override
  public Void call(JobContextEx jobContext) throws PlatformManagerException {
    ProcessExecutionResult result = null;
    // Definitely assigned after the try, because the catch always rethrows.
    int exitcode;
    try {
      // For example, on a non-Windows host with a remote repository the result is
      // "./UpdateManagerCMD.sh -readScript /opt/s.txt -server host:fixrepo -installDir /opt/inst".
      StringBuilder cmd = new StringBuilder(getExecutable());
      cmd.append(" -readScript ");
      cmd.append(quoted(script.getPath()));

      if (RepositoryTools.isRemote(repoProps))
        cmd.append(remoteScript());
      else
        cmd.append(localScript());
      cmd.append(" -installDir ");
      cmd.append(quoted(System.getProperty("com.zallador.install.root")));

      logger.info("[SPMPROI0001]", cmd.toString());
      jobContext.setProgressDescription("Spawning script process");
      Environment env = getSUMEnvironment();
      // The working directory is the SUM bin directory; the relative "./" executable on
      // non-Windows hosts is found there.
      result = ProcessTools.startProcessAndReturnExecutionResult(cmd.toString(), new File(getPathToSUM()), env);
      exitcode = result.getExitCode();
      logger.info("[SPMPROI0000]", exitcode);
      jobContext.setProgress(100);
      jobContext.setProgressDescription("Completed");
    } catch (Exception e) {
      logger.info("[SPMPROI0002]", e);
      throw new PlatformManagerException(e);
    }
    // Only a nonzero exit is an error; the standard output is logged and carried in the exception.
    if (exitcode != 0) {
      logger.warn(result.getStandardOut());
      throw new PlatformManagerException("SPMPROE0025", new Object[] {exitcode, result.getStandardOut()}, FixScriptHandler.class);
    }
    return null;
  }

  /**
   * Quotes a path containing a space, as ScriptHandler does, so the shell keeps it one argument.
   */
  private String quoted(String path) {
    return path != null && path.contains(" ") ? String.format("\"%s\"", path) : path;
  }

  private Environment getSUMEnvironment() {
    Map<String, String> vars = new HashMap<>();
    vars.put("spmMode", "true");
    return new Environment(vars, false);
  }

  private String getExecutable() {
    // Windows runs the batch script by name; other platforms run the shell script relative to the
    // working directory set in call.
    if (PlatformTools.isWindows()) {
      return "UpdateManagerCMD.bat";
    }
    return "./UpdateManagerCMD.sh";
  }

  private String localScript() throws URISyntaxException {
    String imageFile = getImageFile();
    StringBuilder cmd = new StringBuilder();
    // Without repository properties no image argument is added.
    if (imageFile != null) {
      // a local repository is passed to the update as an image file
      cmd.append(" -imageFile ");
      cmd.append(quoted(imageFile));
    }
    return cmd.toString();
  }

  private String getImageFile() throws URISyntaxException {
    if (repoProps == null) {
      return null;
    }

    String loc = (String) repoProps.get("location");
    // The location must be an absolute file URI; File(URI) rejects other forms with
    // IllegalArgumentException, which call wraps.
    return new File(new URI(loc)).getPath();
  }

  private String remoteScript() throws IOException, URISyntaxException {
    String server = getServer();
    String repo = null;

    // The repository name is needed only with a server; when getServer returns null the remote
    // part of the command is empty.
    if (server != null) {
      repo = getRepo();
    }

    StringBuilder cmd = new StringBuilder();
    if (server != null) {
      cmd.append(" -server ");
      cmd.append(server);
      cmd.append(':');
      cmd.append(repo);
    }
    return cmd.toString();

  }

  private String getRepo() throws URISyntaxException {
    URI uri = new URI(repoProps.getProperty("location"));
    String path = uri.getPath();
    if (path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }
    int ndx = path.lastIndexOf('/');
    return path.substring(ndx + 1);
  }

  private String getServer() throws IOException, URISyntaxException {
    String isEmpower = (String) repoProps.get("production");
    // Boolean.parseBoolean is true only for "true" in any case; other values fall through to the
    // host lookup.
    if (isEmpower != null && Boolean.parseBoolean(isEmpower)) {
      // if the repo is empower we do not use the server field to run the update
      return null;
    }
    String loc = repoProps.getProperty("location");
    // Only the host is used; any port or path in the location is not part of the server argument.
    URL url = new URI(loc).toURL();
    return url.getHost();
  }

  private String getPathToSUM() throws IOException {

    File sumHome = fixService.getSUMHomeDir();
    // Without a SUM home the process cannot be located; the IOException is wrapped by call.
    if (sumHome == null) {
      throw new IOException("No fix service available");
    }

    return new File(sumHome, "bin").getCanonicalPath();
  }

  public String getDescription() {
    return "Run fix script";
  }
}
