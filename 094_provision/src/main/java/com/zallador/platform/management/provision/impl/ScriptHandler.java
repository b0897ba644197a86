/*
 * Runs a product install or uninstall script as a separate Java process within a job, reports
 * progress, and fails the job when the process exits with a nonzero code. call asks buildCmd for
 * the command line. buildCmd copies the installer jar next to the script, adds logging options
 * that first rename any older log file, and adds proxy options. It also moves a test property out
 * of the script file and onto the command line. appendLogging stores the log path in a field
 * during buildCmd, and call later puts that path into the failure exception.
 */
package com.zallador.platform.management.provision.impl;

import com.zallador.platform.management.common.JobDataMappings;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.dto.PropertyUtils;
import com.zallador.platform.management.common.util.ProxyCommandLineParameters;
import com.zallador.platform.management.common.util.ProxyInfoBuilder;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.util.FileSystemTools;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.ProcessExecutionResult;
import com.zallador.platform.management.util.ProcessTools;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Properties;

import org.slf4j.Logger;

public class ScriptHandler implements JobCallable<Void>
{
	/**
	 * The launched main class is picked by isInstall: this one for install, the next one for
	 * uninstall.
	 */
	private final static String INSTALL_MAIN = "com.wm.distman.install.DistManInstallMain";
	private final static String UNINSTALL_MAIN = "com.wm.distman.install.DistManUninstallMain";
	/**
	 * The same key is read from the script's properties and passed as the command-line flag.
	 */
	private final static String TEST_PROP = "-testProp";
	private static Logger logger = LoggerFactory.getSlf4jLogger(ScriptHandler.class);
	private File script;
	private File home;
	private boolean isInstall;
	/**
	 * Stays null until appendLogging runs inside buildCmd.
	 */
	private String logfile;
	private String javaPath;
	private Collection<ProxyInfoBuilder> proxyInfos;
	private String installerJarSubDir;

	public ScriptHandler(File script, File home, 
			String javaPath, boolean isInstall, Collection<ProxyInfoBuilder> proxyInfos) {
		// The default jar path is appended to the canonical home path with no separator, so it
		// starts with a slash.
		this(script, home, 
				javaPath, isInstall, proxyInfos, 
				"/install/jars/DistMan.jar");
	}
	
	public ScriptHandler(File script, 
			File home, String javaPath, boolean isInstall, Collection<ProxyInfoBuilder> proxyInfos, String installerJarSubDir)
	{
		this.script = script;
		this.home = home;
		this.isInstall = isInstall;
		this.javaPath = javaPath;
		this.proxyInfos = proxyInfos;
		this.installerJarSubDir = installerJarSubDir;
	}

	@Override
	public Void call(final JobContextEx jobContext) throws PlatformManagerException
	{
		ProcessExecutionResult result = null;
		int exitcode;

		jobContext.setProgressDescription("Initializing");

		try
		{
			// Building the command has side effects on disk: it may copy the jar, rename an old
			// log and rewrite the script file.
			String cmd = isInstall ? buildCmd(jobContext, script, INSTALL_MAIN)
					: buildCmd(jobContext, script, UNINSTALL_MAIN);

			logger.info("Launching script: {}", cmd);
			jobContext.setProgress(10);
			jobContext.setProgressDescription("Spawning install process...");

			logger.info("Executing install script:");

			// The script is logged after buildCmd, so a moved test property no longer shows up in
			// it.
			logger.info(FileSystemTools.readFileToString(script.toURI().toURL()));

			result = ProcessTools.startProcessAndReturnExecutionResult(
					cmd, null);

			jobContext.setProgress(100);
			jobContext.setProgressDescription("Completed");
			exitcode = result.getExitCode();
			logger.info("Script, {}, completed with status {}", script, String.valueOf(exitcode));
		} catch (IOException | InterruptedException e)
		{
			logger.warn("Script failed with exception.", e);
			throw new PlatformManagerException(e);
		}

		// result is non-null here, because both exceptions caught above are rethrown. The error
		// carries the exit code, the process output and the log path.
		if (exitcode != 0)
		{
			logger.warn(result.getStandardOut());
			throw new PlatformManagerException("SPMPROE0024", new Object[] { exitcode,
					result.getStandardOut(), logfile }, ScriptHandler.class);
		}
		return null;
	}

	/**
	 * Options go in a fixed order: java, classpath, main class, logging flags, script options,
	 * proxy parameters, and then the test property if the script has one.
	 */
	private String buildCmd(JobContextEx jobContext, File scriptFile, String mainClass) throws IOException
	{
		String canonicalPath = scriptFile.getCanonicalPath();

		StringBuilder cmd = new StringBuilder(256);
		cmd.append(nospaces(javaPath));
		cmd.append(" -cp ").append(nospaces(getInstallerPath()));
		cmd.append(' ').append(mainClass);
		appendLogging(jobContext, cmd);
		cmd.append(" -console -scriptErrorInteract no -readScript ").append(nospaces(canonicalPath));
		cmd.append(ProxyCommandLineParameters.getCommandLineParameters(proxyInfos));
		// The script is parsed as a properties file; if it has the test key, the file is rewritten
		// without it, so a later run of the same script no longer sees it.
		Properties installScriptAsProperties = PropertyUtils.readConfiguration(scriptFile.toURI().toURL());
		String testProp = installScriptAsProperties.getProperty(TEST_PROP);
		// move the test property from the script onto the command line
		if(testProp != null){
			cmd.append(' ').append(TEST_PROP).append(' ').append(testProp);
			installScriptAsProperties.remove(TEST_PROP);
			PropertyUtils.writeConfiguration(scriptFile.toURI().toURL(), installScriptAsProperties);
		}
		return cmd.toString();
	}

	/**
	 * Wraps the value in double quotes only when it contains a space, e.g. C:\Program Files\java
	 * becomes "C:\Program Files\java"; anything else is returned unchanged.
	 */
	private String nospaces(final String path) {
		String s = path; 
		if(s.contains(" ")) {
			s = String.format("\"%s\"", s);
		}
		return s;
	}

	private void appendLogging(JobContextEx jobContext, StringBuilder cmd) throws IOException
	{
		final StringBuilder logname = new StringBuilder(100);
		logname.append("profiles/SPM/logs/");
		if (isInstall)
		{
			logname.append("installLog.txt");
			// Registers a match-all pattern for the installer log under the key for the chosen
			// direction.
			jobContext.putData(JobDataMappings.LOG_ACCESS_ENTRY_INSTALLER,".*");
		}else{
			logname.append("uninstallLog.txt");
			jobContext.putData(JobDataMappings.LOG_ACCESS_ENTRY_INSTALLER_UNINSTALL,".*");
		}
		// For example, with home /opt/app an install logs to
		// /opt/app/profiles/SPM/logs/installLog.txt.
		logfile = new File(home, logname.toString()).getPath();
		renameOld(logfile);

		// The child's log level follows whether debug is enabled for this class's logger.
		final String level = logger.isDebugEnabled() ? "debug" : "info";

		cmd.append(" -debugLvl ").append(level);
		cmd.append(" -debugFile ").append(nospaces(logfile));
	}

	private void renameOld(final String log) throws IOException
	{

		File src = new File(log);
		if (!src.exists())
			return;

		// The old log gets the current epoch milliseconds appended, e.g.
		// installLog.txt1700000000000, so each earlier run keeps its own file.
		long val = (new Date()).getTime();

		File dst = new File(log + val);

		FileSystemTools.move(src, dst);
	}

	private String getInstallerPath() throws IOException
	{
		// Plain string concatenation, so installerJarSubDir must begin with a path separator.
		File installer = new File(MessageFormat.format("{0}{1}",home.getCanonicalPath(), installerJarSubDir));

		if (!installer.exists())
		{
			throw new IOException("Introspection jar not found in " + installer.getPath());
		}

		File distman = new File(script.getParent(), "DistMan.jar");
		// The copy beside the script is compared by length only; it is refreshed when it is
		// missing or its size differs.
		if (!distman.exists() || installer.length() != distman.length())
		{
			FileSystemTools.copy(installer, distman);
		}

		return distman.getPath();
	}
	
	public String getDescription()
	{
		return "Run product script";
	}

}
