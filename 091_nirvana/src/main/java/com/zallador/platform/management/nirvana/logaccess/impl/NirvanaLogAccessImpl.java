package com.zallador.platform.management.nirvana.logaccess.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.diagnostics.logretrieval.spi.LogAccessProvider;

import com.zallador.platform.management.common.logretrieval.LogSource;
import com.zallador.platform.management.diagnostics.logretrieval.DefaultLogAccess;
import com.zallador.platform.management.diagnostics.logretrieval.LogSourceFactory;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.util.CommonUtil;
import com.zallador.platform.management.util.MathTools;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for retrieving log files from the Nirvana Realm Server. The following log files are retrieved:
 * 1) The log files in the directory of the log file configured with the property "wrapper.logfile" in the wrapper configuration.
 * 2) The log files in the directory of the log file configured with the property -DLOGFILE in the wrapper configuration.
 * 3) All log files in the data directory of the realm server, except those whose names start with "nirvana".
 * 4) All log files in the bin (run) directory of the realm server, except those whose names start with "UMRealmService".
 * 5) All log files in the plugins log directory of the realm server.
 */
@Component(service = LogAccessProvider.class, property = { "runtimeComponentId=Universal-Messaging-*" })
public class NirvanaLogAccessImpl extends DefaultLogAccess {
	
	/**
	 * The logger used for message and error logging.
	 */
	private static final Logger _logger = LoggerFactory.getLogger(NirvanaLogAccessImpl.class);
	
	/**
	 * The name of the plugins directory.
	 */
	private static final String PLUGINS_DIR = "plugins"; 
	
	/**
	 * The name of the log directory.
	 */
	private static final String LOG_DIR = "log";
	
	/**
	 * The extension for log files.
	 */
	private static final String LOG_EXT = ".log";

	/**
	 * The name of the log files in the data directory.
	 */
	private static final String NIRVANA_LOGFILE_DEFAULT_NAME = "nirvana";
	
	/**
	 * The name of the log files in the bin (run) directory.
	 */
	private static final String WRAPPER_LOGFILE_DEFAULT_NAME = "UMRealmService";
	
	/**
	 * Retrieves the <code>LogSource</code> instances which represent and grant access to the log file(s) belonging to the 
	 * specified <code>runtimeComponent</code>.
	 * 
	 * @param runtimeComponent
	 *             the <code>RuntimeComponent</code> for which the <code>LogSource</code> instance(s) - 
	 *             representing the component's log files - shall be retrieved.
	 * @return an unmodifiable collection of <code>LogSource</code> instances that represent the log file(s)
	 *             owned by the specified <code>runtimeComponent</code>; empty if the component is not a
	 *             Nirvana realm server.
	 */
	public Collection<LogSource> getLogSources(RuntimeComponentEx runtimeComponent) {
		
		// Calling getId() here means a null component throws before the type check below.
		_logger.debug("NirvanaLogAccessImpl.getLogSources() method called. runtime component: " +  runtimeComponent.getId());
		
		Collection<LogSource> logSources = new ArrayList<LogSource>();
		
		// Any component that is not a realm server gets an empty collection, not an error.
		if (runtimeComponent instanceof NirvanaRealmServer) {
			
			NirvanaRealmServer nirvanaRealmServer;
			nirvanaRealmServer = (NirvanaRealmServer) runtimeComponent;

			File dataDir = new File(nirvanaRealmServer.getDataDir());
			File binDir = new File(nirvanaRealmServer.getBinDir());
			// The plugin logs live under <realmDir>/plugins/log, e.g. "/opt/realm/plugins/log".
			File pluginLogsDir = new File(nirvanaRealmServer.getRealmDir() + File.separator + PLUGINS_DIR + File.separator + LOG_DIR);

			// The data and bin directories drop files whose names start with "nirvana" and
			// "UMRealmService". Those are left to the configured-location lookups below.
			logSources.addAll(getNonConfigurableLogs(dataDir, NIRVANA_LOGFILE_DEFAULT_NAME));
			logSources.addAll(getNonConfigurableLogs(binDir, WRAPPER_LOGFILE_DEFAULT_NAME));
			logSources.addAll(getLogSources(pluginLogsDir));
			// A configured directory that resolves to the bin directory lists its files again,
			// this time including the "UMRealmService" ones. Repeated ids are dropped below.
			logSources.addAll(getConfigurableLogFiles(binDir.toString(), "-DLOGFILE"));
			logSources.addAll(getConfigurableLogFiles(binDir.toString(), "wrapper.logfile"));
		}
		
		Collection<LogSource> uniqueLogSources = new ArrayList<LogSource>();
		Set<Object> ids = new HashSet<Object>();
		for (LogSource logSource : logSources) {
			if (ids.add(logSource.getId())) {
				uniqueLogSources.add(logSource);
			}
		}
		
		return Collections.unmodifiableCollection(uniqueLogSources);
	}
	
	/**
	 * Returns the <code>LogSource</code> instances which represent and grant access to the log file(s).
	 * The log file is in the location or directory defined for the property "wrapper.logfile" or "-DLOGFILE" 
	 * in the wrapper configuration file. 
	 * 
	 * @param binDir
	 * 				the bin directory related to the realm server.
	 * @param configProperty
	 * 				the property name in the wrapper configuration file.
	 * @return a collection of <code>LogSource</code> instances that represent the required log file(s).
	 */
	private Collection<LogSource> getConfigurableLogFiles(String binDir, String configProperty) {
		// A null value means the property is absent, and yields an empty collection.
		String logFilePath = CommonUtil.readPropertyFromConfig(binDir, configProperty);
		
		Collection<LogSource> logSources = new ArrayList<LogSource>();
		File logDir = null;
		
		if (logFilePath != null){
			
			// Only a trailing quote is stripped, e.g. `logs/nirvana.log"` becomes
			// `logs/nirvana.log`. A leading quote stays part of the path.
			if (logFilePath.endsWith("\"")) {
				logFilePath = logFilePath.substring(0, logFilePath.length()-1);
			}
			
			// Only the parent directory is used, so every log file in it is collected, not just
			// the configured one.
			logDir = new File(logFilePath).getParentFile();
			
			// A bare file name has no parent and falls back to the bin directory. A relative
			// parent is resolved against it, e.g. bin "/opt/um/bin" with "../data/x.log" gives
			// "/opt/um/bin/../data".
			if (logDir == null){
				// default location
				logDir = new File(binDir);
			} else if (!logDir.isAbsolute()){
				// resolve the relative location
				logDir = new File(binDir + File.separator + logDir.toString());
			}

			logSources.addAll(getLogSources(logDir));
		}

		return logSources;
	}
	
	/**
	 * Returns the log sources of the given directory whose names do not start with the given prefix.
	 */
	private Collection<LogSource> getNonConfigurableLogs(File logDir, String prefix) {
		
		Collection<LogSource> logs = getLogSources(logDir);
		Collection<LogSource> filteredLogs = new ArrayList<LogSource>();

		LogSource logFile;
		
		Iterator<LogSource> iterator = logs.iterator();

		while(iterator.hasNext()){
			logFile = iterator.next();
			// The prefix is compared literally against the alias, not as a regular expression, and
			// the comparison is case-sensitive.
			if (!logFile.getAlias().startsWith(prefix)) {
				filteredLogs.add(logFile);
			}
		}

		return filteredLogs;
	}

	/**
	 * Retrieves the <code>LogSource</code> instances which represent and grant access to the log file(s) for the specified 
	 * <code>logDir</code>.
	 * 
	 * @param logDir
	 *             the directory whose log files shall be retrieved.
	 * @return a collection of <code>LogSource</code> instances that represent the log file(s)
	 *             in the specified <code>logDir</code>.
	 */
	private Collection<LogSource> getLogSources(File logDir) {

		_logger.debug("NirvanaLogAccessImpl.getLogSources() method called. log directory: " +  logDir);
		
		Collection<LogSource> logSources = new ArrayList<LogSource>();

		LogSource logSource;
		File logFiles[];
				
		// A missing or non-directory path yields an empty collection rather than an error.
		if (logDir != null && logDir.isDirectory()){
			
			// all the files whose names contain ".log" ...
			logFiles = logDir.listFiles(new FilenameFilter(){
				@Override
				public boolean accept(File dir, String name){
					 // This is a substring test, so rotated names such as "server.log.1" also
					 // match.
					 return name.contains(LOG_EXT);
				}});
			
			// listFiles returns null on an I/O error, which is treated like an empty directory.
			if (logFiles != null) {
				// ... get a log source for each one
				for(File log : logFiles){
					
					logSource = this.getLogSource(log);

					// create a log source for each log and return it
					if (logSource != null){
						logSources.add(logSource);
					}
				}
			}
		}
		
		return logSources;
	}
	
	/**
	 * Returns the <code>LogSource</code> instance which represents and grants access to the log file.
	 * 
	 * @param log
	 *              the log file.
	 * @return the log source, or <code>null</code> if the file does not exist or is not a normal file.
	 */
	private LogSource getLogSource(File log){
		_logger.debug("NirvanaLogAccessImpl.getLogSources() method called. log file: " +  log);

		LogSource logSource = null;
		
		// Entries that vanished after listing, or are directories named like "x.log", are skipped.
		if (log.exists() && log.isFile()){
			// the log file is an accessible and normal file
			String absolutePath = log.getAbsolutePath();
			// The id is derived only from the absolute path, so the same file gets the same id on
			// every call.
			int hash = absolutePath.hashCode();
			int id = MathTools.safeAbs(hash);
			
			logSource = LogSourceFactory.createLogSource(id, log.getName(), absolutePath, log.lastModified(), log.length());
		}
		
		return logSource;
	}
}
