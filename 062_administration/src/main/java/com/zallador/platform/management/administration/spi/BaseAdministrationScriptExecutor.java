/*
 * Shared base for administration components that drive a script. It resolves the configured script
 * under the installation directory, and it holds a job manager reference that is bound and unbound
 * through declarative services. Subclasses call configure from their lifecycle hooks and then
 * either start AdministrationJobCallable jobs through the job manager or run the script
 * synchronously. Each callable receives the script and quote values that hold when it is created.
 */
package com.zallador.platform.management.administration.spi;

import com.zallador.platform.management.common.Suite;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.PlatformTools;
import com.zallador.platform.management.util.ProcessExecutionResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

public class BaseAdministrationScriptExecutor {

  private static final String ADMINISTRATION_GROUP_ID = "DB_ADMIN";

  private static final Logger logger = LoggerFactory.getSlf4jLogger(BaseAdministrationScriptExecutor.class);

  private static final String KEY_SCRIPT = "script";

  private static final String KEY_QUOTE_COMMAND_ARGUMENTS = "quoteCommandArguments";


  /**
   * Binding and unbinding may happen on different threads, so the reference is held atomically.
   */
  protected AtomicReference<JobManagerExService> jobManager = new AtomicReference<>();


  /**
   * Path to the administration script.
   */
  protected volatile File script;

  /**
   * Flag indicating whether the arguments should be quoted in the command line string for process execution.
   */
  protected volatile boolean quote = true;



  @Reference(unbind = "unsetJobManagerExService")
  public void setJobManagerExService(final JobManagerExService jobManagerEx) {
    this.jobManager.set(jobManagerEx);
  }

  public void unsetJobManagerExService(final JobManagerExService jobManagerEx) {
    // The reference is cleared only if it still holds the service being unbound. A replacement
    // service that was bound before the old one is unbound is therefore kept.
    this.jobManager.compareAndSet(jobManagerEx, null);
  }

  /**
   * The script property is required, and a missing or blank value raises IllegalArgumentException
   * before any resolution is attempted. An unresolvable path raises IOException, and in that case
   * the script and quote values are left as they were.
   */
  protected void configure(final Map<String, String> properties) throws IOException {
    String scriptPathStr = properties.get(KEY_SCRIPT);

    logger.info("Administration Component configuration is {}", properties);

    if (scriptPathStr == null || scriptPathStr.trim().isEmpty()) {
      throw new IllegalArgumentException(String.format("\"%s\" property is not set.", KEY_SCRIPT));
    }

    resolveScript(scriptPathStr);
    logger.info("Resolved script path is {}", this.script);

    String quoteConfiguration = properties.get(KEY_QUOTE_COMMAND_ARGUMENTS);
    // The quote value changes only when the property is present. If a later modified call omits
    // the property, the previous value, initially true, stays in effect.
    if (quoteConfiguration != null) {
      this.quote = Boolean.parseBoolean(quoteConfiguration);
    }
    logger.info("Quote command arguments is {}", this.quote);
  }

  private void resolveScript(final String scriptPathStr) throws IOException {
    // The configured path is always taken relative to the installation directory.
    Path scriptPath = Paths.get(Suite.getSagInstallDir(), scriptPathStr);

    Path scriptPathParent = scriptPath.getParent();
    if (scriptPathParent != null) {
      // The glob is the file name followed by the platform's executable suffix pattern. This lets
      // a configured name such as migrate match an actual executable file in that directory.
      PathMatcher pathMatcher = scriptPathParent.getFileSystem()
          .getPathMatcher("glob:" + scriptPath.getFileName() + PlatformTools.getPlatformSpecificExecutablesGlob());
      // Directories are skipped. If several files match, the first one the directory stream
      // returns is used.
      try (
          DirectoryStream<Path> stream = Files.newDirectoryStream(scriptPathParent,
              f -> !f.toFile().isDirectory() && pathMatcher.matches(f.getFileName()));) {
        Iterator<Path> streamIterator = stream.iterator();
        if (streamIterator.hasNext()) {
          Path path = streamIterator.next();
          this.script = path.toFile();
          return;
        }
      }
    }

    throw new IOException(scriptPathStr + " does not exist!"); // NON-NLS-1
  }

  protected Job<String> fireUpSerialJob(final Map<String, String> arguments, final String progressInfoProduct,
      final Map<String, String> jobDataMappings) {

    // The job is started with the DB_ADMIN group id. The other fireUpJob variants start the job
    // without a group.
    return this.jobManager.get().start(ADMINISTRATION_GROUP_ID,
        new AdministrationJobCallable(arguments, progressInfoProduct, jobDataMappings, this.quote, this.script));

  }

  protected Job<String> fireUpJob(final Map<String, String> arguments, final String progressInfoProduct,
      final Map<String, String> jobDataMappings) {

    return this.jobManager.get().start(
        new AdministrationJobCallable(arguments, progressInfoProduct, jobDataMappings, this.quote, this.script));

  }

  protected Job<String> fireUpJob(final Map<String, String> arguments, final String progressInfoProduct,
      final String... links) {

    Map<String, String> jobDataMappings = new HashMap<>();
    if (null != links) {
      // Each link becomes a log access key with the pattern ".*". For example, migration.log maps
      // to LOG_ACCESS/OSGI-SPM-ENGINE/migration.log.
      Stream.of(links)//
          .forEach(link -> {
            jobDataMappings.put(//
                String.format("%s/%s/%s", "LOG_ACCESS", "OSGI-SPM-ENGINE", link), ".*");//$NON-NLS-1$
          });
    }

    return fireUpJob(arguments, progressInfoProduct, jobDataMappings);

  }

  protected ProcessExecutionResult execute(final Map<String, String> arguments, final String progressInfoString)
      throws IOException, InterruptedException, PlatformManagerException {
    return this.execute(arguments, progressInfoString, this.quote);
  }

  protected ProcessExecutionResult execute(final Map<String, String> arguments, final String progressInfoString,
      final boolean quoteArguments) throws IOException, InterruptedException, PlatformManagerException {

    // The script runs at once on the calling thread, with no job and no progress reporting. The
    // arguments are also passed as job data mappings, but execute never reads those mappings.
    return new AdministrationJobCallable(arguments, progressInfoString, arguments, quoteArguments, this.script)
        .execute();

  }
}
