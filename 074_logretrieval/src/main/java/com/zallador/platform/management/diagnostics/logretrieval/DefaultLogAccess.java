package com.zallador.platform.management.diagnostics.logretrieval;

import com.zallador.platform.management.common.Suite;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.instance.InstanceManagementService;
import com.zallador.platform.management.common.logretrieval.LogContents;
import com.zallador.platform.management.common.logretrieval.LogFilter;
import com.zallador.platform.management.common.logretrieval.LogSource;
import com.zallador.platform.management.diagnostics.logretrieval.filter.LogFilterBuilder;
import com.zallador.platform.management.diagnostics.logretrieval.spi.LogAccessProvider;
import com.zallador.platform.management.instance.PathResolver;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.Eval;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.MathTools;
import com.zallador.platform.management.util.StrictEvaluationException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.slf4j.Logger;

/**
 * Lists log files as log sources from the configured directories and opens them for reading by
 * file name. Each directory is resolved either through the PathResolver service, when one is
 * bound, or relative to the install root.
 */
// The platform's own logs: the files under its profile's logs folder, relative to the install root;
// its engine (same JVM) writes the same logs, default.log among them.
@Component(service = LogAccessProvider.class, property = { "runtimeComponentId=OSGI-SPM,OSGI-SPM-ENGINE", "logDirs=profiles/SPM/logs" })
public class DefaultLogAccess implements LogAccessProvider {
    private static final Logger                                   logger                     = LoggerFactory
            .getSlf4jLogger(DefaultLogAccess.class);

    public static final String                                    KEY_LOG_DIRS               = "logDirs";
    private static final char                                     LOG_DIRS_SEPARATOR_CHAR    = ',';
    public static final String                                    KEY_INCLUDES               = "includes";
    private static final String                                   KEY_INSTANCE_NAME_REGEX    = "instanceNameRegex";
    private static final String                                   VAR_NAME_INSTANCE_NAME     = "instance.name";

    /**
     * Filled only by activate. If it stays empty, getLogSources returns an empty collection.
     */
    private Collection<String>                                    logDirs                    = null;
    private String                                                includes                   = null;
    private String                                                instanceNameRegex          = null;
    private InstanceManagementService instanceManagementService  = null;
    /**
     * Held atomically so a service can be bound and unbound while lookups run. The reference is
     * null until setPathResolver is called.
     */
    private AtomicReference<PathResolver>                         pathResolverReference      = new AtomicReference<PathResolver>();

    /**
     * Creates DefaultLogAccess object.
     */
    public DefaultLogAccess() {
        logDirs = new ArrayList<String>();
    }

    /**
     * Sets configuration parameters.
     * 
     * @param props configuration parameters
     */
    @Activate
    public void activate(Map<String, String> props) {
        // Read log directories to be monitored
        String logDirsStr = props.get(KEY_LOG_DIRS);
        // Without the key no directory is added, so no log source is ever reported.
        if (logDirsStr == null) {
            logger.warn("[SPMDIAW0002]"); //$NON-NLS$
        } else {
            // Entries are split on ',' and trimmed, so "logs, logs/${instance.name}" gives two
            // directories. They are appended to the list built in the constructor, and nothing
            // here clears it.
            String[] logDirsArr = logDirsStr.split(String.valueOf(LOG_DIRS_SEPARATOR_CHAR));
            for (String dir : logDirsArr) {
                logDirs.add(dir.trim());
            }
        }

        // Read log files to be monitored
        includes = props.get(KEY_INCLUDES);
        // When set, this regex must contain at least one capturing group, because evalInstanceName
        // reads group(1).
        instanceNameRegex = props.get(KEY_INSTANCE_NAME_REGEX);
    }

    /**
     * Verifies log directory for existence and type (expecting a directory).
     * 
     * @param logDir the directory to be verified
     * @return the directory
     * @throws IOException occurs in case the directory does not exist or is no directory
     */
    private File verifyLogDir(File logDir) throws IOException {
        // Rejects both missing paths and plain files, and puts the absolute path in the exception
        // message.
        if (!(logDir.exists() && logDir.isDirectory())) {
            throw new IOException(logDir.getAbsolutePath());
        }
        return logDir;
    }

    /**
     * {@inheritDoc}
     * 
     * @Override
     */
    @Override
    public Collection<LogSource> getLogSources(RuntimeComponentEx runtimeComponent) {
        // A failure in one directory is logged and that directory skipped, so the remaining
        // directories are still listed.
        Collection<LogSource> logSources = new ArrayList<LogSource>();

        for (String logDir : logDirs) {
            try {
                // A resolved path is used as returned. It is not checked with verifyLogDir and not
                // run through evalInstanceName.
                if (getPathResolver() != null) {
                    // Resolve the log directory through the path resolver
                    File logDirFile = getRootDirectoryContext(runtimeComponent, logDir);
                    if (null != logDirFile) {
                        logSources.addAll(getLogSources(logDirFile));
                    }
                } else {
                    // Fallback implementation
                    // Evaluate instance name
                    logDir = evalInstanceName(logDir, runtimeComponent.getId());

                    // Relative to the component's install directory. This throws IOException if
                    // the result is not an existing directory.
                    File logDirFile = getLogDir(getRootDirectoryContext(runtimeComponent), logDir);
                    logSources.addAll(getLogSources(logDirFile));
                }

            } catch (IOException e) {
                logger.error("[SPMDIAE0001]", logDir, e); //$NON-NLS$
            } catch (StrictEvaluationException e) {
                logger.warn("[SPMDIAW0003]", logDir, e); //$NON-NLS$
            } catch (PlatformManagerException e) {
                logger.warn("[SPMDIAW0004]", e); //$NON-NLS$
            }
        }

        return Collections.unmodifiableCollection(logSources);
    }

    /**
     * Puts an instance name in for "${instance.name}" in the source. The regex, when configured,
     * takes precedence. The service is asked only when no regex is configured. If neither gives a
     * name, the source comes back unchanged, placeholder included.
     */
    private String evalInstanceName(String source, String runtimeComponentId) throws StrictEvaluationException, PlatformManagerException {
        String instanceNameVariable = String.format("${%s}", VAR_NAME_INSTANCE_NAME);
        Pattern pattern = null;
        Matcher matcher = null;

        if (source.contains(instanceNameVariable)) {
            if (null != instanceNameRegex) {
                pattern = Pattern.compile(instanceNameRegex);
                matcher = pattern.matcher(runtimeComponentId);
                // find() matches anywhere in the id. For example, id "server_inst1" with regex
                // "_(\w+)$" captures "inst1". When there is no match, the service is not
                // consulted.
                if (matcher.find()) {
                    return Eval.strict(source, VAR_NAME_INSTANCE_NAME, matcher.group(1));
                }
            } else if (null != instanceManagementService) {
                Properties instanceProperties = instanceManagementService.getInstanceProperties(runtimeComponentId);
                String instanceName = (String) instanceProperties.get(VAR_NAME_INSTANCE_NAME);
                if (null != instanceName) {
                    return Eval.strict(source, VAR_NAME_INSTANCE_NAME, instanceName);
                }
            }
        }

        return source;
    }

    /**
     * Returns a collection of all available files and prepares for access in a log directory.
     * 
     * @param logDir the directory to be scanned for loggable data
     * @return the collection of files to retrieve data later on
     */
    private Collection<LogSource> getLogSources(File logDir) {
        Collection<LogSource> logSources = new ArrayList<LogSource>();

        // Read log files to be monitored
        File[] logs;
        // With no includes, every entry is listed. Subdirectories are then dropped by
        // addLogSource.
        if (null == includes) {
            logs = logDir.listFiles();
        } else {
            LogsFilenameFilter filter = new LogsFilenameFilter(includes);
            logs = logDir.listFiles(filter);
        }

        // listFiles returns null when the path is not a directory or cannot be read. That case
        // yields an empty list rather than null.
        if (null != logs) {
            // Generate LogSource collection
            for (File log : logs) {
                try {
                    addLogSource(logSources, log);
                } catch (IOException e) {
                    // Only this file is skipped. The others in the directory are still added.
                    logger.warn("Cannot get canonical path for {} reason: {}", log.getName(), e.getMessage());
                }
            }

            return logSources;
        }
        return Collections.emptyList();
    }

    /**
     * Adds nothing for entries that are not regular files.
     */
    private void addLogSource(Collection<LogSource> logSources, File file) throws IOException {
        if (!(file.exists() && file.isFile())) {
            return;
        }

        String absolutePath = file.getCanonicalPath();
        // The id comes from the canonical path, so the same file reached through different paths
        // gets the same id. Different paths may still share a hash.
        int hash = absolutePath.hashCode();
        int id = MathTools.safeAbs(hash);

        logSources.add(LogSourceFactory.createLogSource(id, file.getName(), absolutePath,
                file.lastModified(), file.length()));
    }

    /**
     * {@inheritDoc}
     * 
     * @Override
     */
    @Override
    public LogContents retrieveLog(RuntimeComponentEx runtimeComponent, String alias, LogFilter logFilter) {
        // Iterate all log sources to find the log file with the requested name.
        Collection<LogSource> logSources = getLogSources(runtimeComponent);
        // Matches on the alias, which is the bare file name. If two directories hold the same
        // name, the first source listed wins.
        for (LogSource logSource : logSources) {
            if (logSource.getAlias().equals(alias)) {
                // With no filter, the default number of tail entries is read.
                if (null == logFilter) {
                    return LogContentsFactory.createLogContents(logSource.getDisplayName(),
                            LogFilterBuilder.tailLogEntryNumber(LogFilter.DEFAULT_TAIL_LOG_ENTRY_NUMBER));
                } else {
                    // The display name holds the canonical path, and that path is what the
                    // contents object opens.
                    return LogContentsFactory.createLogContents(logSource.getDisplayName(), logFilter);
                }
            }
        }
        // Null when no listed file has this alias.
        return null;
    }

    /**
     * Gets root directory container of all logs to be read out.
     * 
     * @param runtimeComponent
     * @return the directory from where to navigate to log files specified as relative paths
     * @throws IOException occurs in case the directory does not exist
     */
    protected File getRootDirectoryContext(RuntimeComponentEx runtimeComponent) throws IOException {
        File rootDir = null;
        // A null component falls back straight to the suite install directory. A non-null
        // component must return a product.
        if (null != runtimeComponent) {
            ProductEx product = runtimeComponent.getProduct();
            rootDir = product.getSuiteInstallDirectory();
        }

        if (null == rootDir) {
            String installRoot = Suite.getSagInstallDir();
            rootDir = new File(installRoot);
        }

        logger.trace("DefaultLogAccess's rootContextDir: {}", rootDir.getAbsolutePath());
        // Throws IOException when the root is missing or not a directory.
        verifyLogDir(rootDir);

        return rootDir;
    }

    private File getRootDirectoryContext(RuntimeComponentEx runtimeComponent,
            String pathResolverParamater) throws PlatformManagerException {
        File rootDir = null;
        PathResolver pathResolver = getPathResolver();
        String path = (null == pathResolver) ? null : pathResolver.resolve(pathResolverParamater, runtimeComponent);
        // Returns null when no resolver is bound or the resolver has no path for this parameter.
        if (null != path) {
            rootDir = new File(path);
        }
        return rootDir;
    }

    /**
     * Gets log directory container.
     * 
     * @param rootContextDir
     * @param relativePath
     * @return the directory
     * @throws IOException occurs in case the directory does not exist
     */
    protected File getLogDir(File rootContextDir, String relativePath) throws IOException {
        return verifyLogDir(new File(rootContextDir, relativePath));
    }

    public void setInstanceManagementService(InstanceManagementService instanceManagementService) {
        this.instanceManagementService = instanceManagementService;
    }

    public void unsetInstanceManagementService(InstanceManagementService instanceManagementService) {
        // Clears the service regardless of which instance is passed.
        this.instanceManagementService = null;
    }

    /**
     * Sets path resolver service.
     * 
     * @param pathResolver the service instance to be set
     */
    public void setPathResolver(PathResolver pathResolver) {
        this.pathResolverReference.set(pathResolver);
    }

    /**
     * Gets service instance of path resolver.
     * 
     * @return the service instance or null, if none has been set (yet).
     */
    private PathResolver getPathResolver() {
        return this.pathResolverReference.get();
    }

    /**
     * Unsets path resolver service.
     * 
     * @param pathResolver the service instance to be unset
     */
    public void unsetPathResolver(PathResolver pathResolver) {
        // Clears only if this exact instance is still bound, so unbinding an old service after a
        // new one was set keeps the new one.
        this.pathResolverReference.compareAndSet(pathResolver, null);
    }

}
