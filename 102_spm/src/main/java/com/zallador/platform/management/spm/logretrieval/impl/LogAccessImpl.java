package com.zallador.platform.management.spm.logretrieval.impl;

import com.zallador.platform.management.common.SumLogs;
import com.zallador.platform.management.common.logretrieval.LogContents;
import com.zallador.platform.management.common.logretrieval.LogFilter;
import com.zallador.platform.management.common.logretrieval.LogSource;
import com.zallador.platform.management.diagnostics.logretrieval.LogContentsFactory;
import com.zallador.platform.management.diagnostics.logretrieval.LogSourceFactory;
import com.zallador.platform.management.diagnostics.logretrieval.filter.LogFilterBuilder;
import com.zallador.platform.management.diagnostics.logretrieval.spi.LogAccessProvider;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.MathTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import org.osgi.service.component.annotations.Component;

/**
 * <p>
 * Provides the standard implementation of the {@link LogAccessProvider} interface.
 * </p>
 * 
 */

// The update manager's logs among the log sources of the management server's own runtime component.
@Component(service = LogAccessProvider.class, property = "runtimeComponentId=OSGI-SPM")
public class LogAccessImpl implements LogAccessProvider
{

    /**
     * Provides the list of SUM log sources.
     */
    @Override
    public Collection<LogSource> getLogSources(RuntimeComponentEx runtimeComponent)
    {
        // Rebuilt on each call, so files added or removed since the last call are reflected.
        // Callers get a read-only view.
        Collection<LogSource> logSources = new ArrayList<LogSource>();
        logSources.addAll(getSumLogSources());
        return Collections.unmodifiableCollection(logSources);
    }

    /**
     * Adds a log source to a collection.
     * 
     * @param logSources
     *            The collection to which to add the log source. Must be
     *            non-null.
     * @param log
     *            The underlying file object. Must be non-null.
     * @param aliasPrefix
     *            An optional prefix for the alias. If this is null, no prefix
     *            is added.
     */
    private void addLogSource(Collection<LogSource> logSources, File log, String aliasPrefix)
    {
        LogSource logSource = getLogSource(log, aliasPrefix);
        // getLogSource returns null for missing files and installer logs; these are skipped rather
        // than added as nulls.
        if (null != logSource)
        {
            logSources.add(logSource);
        }
    }

    /**
     * Provides the list of log sources from SUM.
     */
    private Collection<LogSource> getSumLogSources()
    {
        // Get log files
        Collection<File> logs = new ArrayList<File>();
        Collection<File> sumDebugLogs = getLogFiles(SumLogs.SUM_DEBUG_LOG_DIR);
        logs.addAll(sumDebugLogs);

        // Add log sources
        Collection<LogSource> logSources = new ArrayList<LogSource>(logs.size());
        for (File log : logs)
        {
            // Aliases become "sum_" plus the file name, for example "sum_launcher.log".
            // retrieveLog matches on this alias.
            addLogSource(logSources, log, "sum_");
        }

        // Handle the launcher.log as a special case
        File sumLauncherLog = new File(SumLogs.SUM_LAUNCHER_LOG_DIR, "launcher.log");
        // launcher.log lives in a separate directory, so it is added on its own. Like every
        // source, it is included only if the file exists.
        addLogSource(logSources, sumLauncherLog, "sum_");

        return logSources;
    }

    /**
     * Returns all files in directory {@code dir}.
     * 
     * @param dir
     *            the diretcory path
     * @return the files
     */
    private Collection<File> getLogFiles(String dir)
    {
        File directory = new File(dir);
        if (directory.exists())
        {
            File[] files = directory.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read; that case
            // yields an empty list.
            if (files != null)
            {
                // Arrays.asList is fixed-size; callers here only read it.
                return Arrays.asList(files);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Returns a {@link LogSource} representing the given log {@code file}.
     * 
     * @param file
     *            the log file
     * @param aliasPrefix
     *            a prefix to be prepended to the alias
     * @return the log source
     */
    private LogSource getLogSource(File file, String aliasPrefix)
    {
        // installer logs are excluded
        if (file.exists() && !file.getName().contains("installer"))
        {
            String absolutePath = file.getAbsolutePath();
            // String.hashCode depends only on the path, so the same file keeps the same id across
            // calls. Different paths can still share an id.
            int hash = absolutePath.hashCode();
            int id = MathTools.safeAbs(hash);
            return LogSourceFactory.createLogSource(id, (null != aliasPrefix ? aliasPrefix + file.getName()
                    : file.getName()), absolutePath, file.lastModified(), file.length());
        }
        return null;
    }

    /**
     * Retrieves the {@link LogContents} for a {@link LogSource}.
     * 
     * @param runtimeComponent
     *            The runtime component from which to retrieve log contents.
     *            Must be non-null.
     * @param alias
     *            The alias for the required log file. It is a computer-friendly
     *            string, and in some circumstances can be used as an
     *            identifier. Must be non-null.
     * @param logFilter
     *            An optional log criteria object used to select range of log
     *            entries for the required log file. If this value is null, by
     *            default only the last {@link LogFilter#DEFAULT_TAIL_LOG_ENTRY_NUMBER}
     *            log entries are returned.
     * @return The log contents, including contents of the log file and meta data
     *         returned by the method {@code LogSource.getDisplayName()}.
     * 
     */

    @Override
    public LogContents retrieveLog(RuntimeComponentEx runtimeComponent, String alias, LogFilter logFilter)
    {
        Collection<LogSource> logSources = getLogSources(runtimeComponent);
        for (LogSource logSource : logSources)
        {
            // The match is exact and case-sensitive, and the first matching source wins. A null
            // alias never matches.
            if (logSource.getAlias().equals(alias))
            {
                if (null == logFilter)
                {
                    // With no filter, only the last DEFAULT_TAIL_LOG_ENTRY_NUMBER entries are
                    // requested.
                    return LogContentsFactory.createLogContents(logSource.getDisplayName(),
                            LogFilterBuilder.tailLogEntryNumber(LogFilter.DEFAULT_TAIL_LOG_ENTRY_NUMBER));
                }
                else
                {
                    return LogContentsFactory.createLogContents(logSource.getDisplayName(), logFilter);
                }
            }
        }
        // Returns null, not an exception, when no source has the given alias.
        return null;
    }

}
