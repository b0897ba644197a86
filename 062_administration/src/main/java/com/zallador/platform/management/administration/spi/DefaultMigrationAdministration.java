/*
 * Administration component for the SPM product in the migration namespace, with the script
 * property defaulting to tools/migration/migrate. Configuration is applied on activation and on
 * every modification. migrate fills in a default import file, forces silent mode, checks that the
 * import file exists and then starts the script as a job. help runs the script synchronously with
 * a help flag and returns its output.
 */
package com.zallador.platform.management.administration.spi;

import com.zallador.platform.management.administration.MigrationAdministrationTools;
import com.zallador.platform.management.common.JobDataMappings;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.dto.SimpleJob;
import com.zallador.platform.management.inventory.spi.ProductEx;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// The platform product's migration, run by the migration tool the installation ships.
@Component(service = Administration.class, configurationPolicy = ConfigurationPolicy.OPTIONAL,
    property = {"productId=SPM", "namespace=migration", "script=tools/migration/migrate"})
public class DefaultMigrationAdministration extends BaseAdministrationScriptExecutor implements Administration {
  private static final String SILENT = "silent"; //$NON-NLS-1$
  private static final String IMPORT_FILE = "importFile"; //$NON-NLS-1$
  private static final String MIGRATION_SCRIPT_NAME = "migration";

  /**
   * Activate.
   *
   * @param properties configurations
   *
   * @throws IOException if script path is not valid
   */
  @Activate
  public void activate(final Map<String, String> properties) throws IOException {
    configure(properties);
  }

  /**
   * Set new configurations.
   *
   * @param properties new configurations
   *
   * @throws IOException if script path is not valid
   */
  @Modified
  public void modified(final Map<String, String> properties) throws IOException {
    configure(properties);
  }

  public SimpleJob migrate(final ProductEx product, final Map<String, String> arguments) throws IOException {
    // The default import file is added only when the caller gave none. putAll then lets every
    // caller argument through. silent is set last, so it is always true, even if the caller passes
    // false.
    HashMap<String, String> copyArguments = new HashMap<>();
    if (!arguments.containsKey(IMPORT_FILE)) {
      copyArguments.put(IMPORT_FILE, MigrationAdministrationTools.getDefaultImportFile(this.script, arguments));
    }
    copyArguments.putAll(arguments);
    copyArguments.put(SILENT, Boolean.TRUE.toString());
    validateImportFile(copyArguments);

    // Exposes the migration log, matching every line, through the job data so it can be reached
    // from the started job.
    Map<String, String> jobDataMappings = Collections
        .singletonMap(JobDataMappings.LOG_ACCESS_MIGRATION_LOG, ".*"); //$NON-NLS-1$
    return SimpleJob.create(fireUpJob(copyArguments, MIGRATION_SCRIPT_NAME, jobDataMappings));
  }

  private void validateImportFile(final Map<String, String> copyArguments) throws IOException {
    String importFileArgument = copyArguments.get(IMPORT_FILE);
    // The value NONE, in any letter case, skips the existence check.
    if (!"NONE".equalsIgnoreCase(importFileArgument)) { //$NON-NLS-1$
      File importFile = new File(importFileArgument);
      // A relative import file path is resolved against the script's directory, which is also the
      // process's working directory.
      if (!importFile.isAbsolute()) {
        importFile = new File(this.script.getParent(), importFileArgument);
      }
      if (!importFile.exists()) {
        throw new IOException(String.format("importFile %s does not exist!", importFile)); //$NON-NLS-1$
      }
    }
  }

  public String help(final ProductEx product, final Map<String, String> arguments) throws IOException, InterruptedException, PlatformManagerException {
    HashMap<String, String> copyArguments = new HashMap<>();
    // The help flag with a null value becomes "-help" on the command line. A caller argument named
    // help replaces it. The command is run without quoting, and its standard output is returned
    // directly rather than through a job.
    copyArguments.put("help", null); //$NON-NLS-1$
    copyArguments.putAll(arguments);
    return execute(copyArguments, MIGRATION_SCRIPT_NAME, false).getStandardOut();
  }

}
