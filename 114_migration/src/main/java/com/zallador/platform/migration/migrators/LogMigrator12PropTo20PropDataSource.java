/*
 * Parses a log4j 1.2 properties file in the constructor into a table of kept appenders and a table
 * of loggers. After that, per-name queries return log4j2 property fragments for the root logger,
 * each named logger and each kept appender. Appender and logger names come only from the
 * constructor, and every later method scans the loaded properties again by prefix. The caller
 * supplies each logger's and appender's identifier prefix, and logger migration looks up appender
 * identifiers in a caller-given name-to-identifier configuration.
 */
package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.transform.PathTransformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Reads a log4j 1.2 properties file (log4j.rootLogger, log4j.logger.NAME or log4j.category.NAME,
 * log4j.additivity.NAME, log4j.appender.NAME[.param]) once at construction and returns log4j2
 * property fragments, as LogMigrator12XmlTo20PropDataSource does for the XML form: only
 * RollingFileAppender and ConsoleAppender are kept; filters, static and unknown properties are empty.
 */
public class LogMigrator12PropTo20PropDataSource implements LogMigratorDataSource {

	/**
	 * Used when an appender has no ConversionPattern, and also in place of one exact older default
	 * pattern, so migrated files get this pattern in both cases.
	 */
	private static final String DEFAULT_PATTERN = "%date{DEFAULT} %-5level [%-60.60logger{3.1.}]%notEmpty{[%mdc{osgi.bundleId}]}%notEmpty{[%mdc{osgi.service}]} - %message%n";

	/** log4j 1.2 appender params (lower case) to log4j2 property suffixes. */
	private static final Map<String, String> FILE_APPENDER_PARAMS = new HashMap<>();
	/**
	 * Console parameters. threshold maps to a filter level, and getMigratedAppender then adds a
	 * filter type for it.
	 */
	private static final Map<String, String> CONSOLE_APPENDER_PARAMS = new HashMap<>();
	/**
	 * Console target values, looked up lower-cased, so System.err becomes SYSTEM_ERR. Other values
	 * are passed through unchanged.
	 */
	private static final Map<String, String> CONSOLE_TARGETS = new HashMap<>();
	static {
		FILE_APPENDER_PARAMS.put("file", "fileName");
		FILE_APPENDER_PARAMS.put("maxfilesize", "policies.size.size");
		FILE_APPENDER_PARAMS.put("maxbackupindex", "strategy.max");
		CONSOLE_APPENDER_PARAMS.put("threshold", "filter.threshold.level");
		CONSOLE_APPENDER_PARAMS.put("target", "target");
		CONSOLE_TARGETS.put("system.err", "SYSTEM_ERR");
		CONSOLE_TARGETS.put("system.out", "SYSTEM_OUT");
	}

	private static final String ROLLING_FILE = "org.apache.log4j.RollingFileAppender";
	private static final String CONSOLE = "org.apache.log4j.ConsoleAppender";

	/**
	 * Every key of the source file. It is read again after construction by the appender, root
	 * logger and additivity lookups.
	 */
	private final Properties source = new Properties();
	/** appender name -> class, kept appenders only */
	private final Map<String, String> sourceAppenders = new LinkedHashMap<>();
	/** logger name -> "LEVEL, appender, ..." */
	private final Map<String, String> sourceLoggers = new LinkedHashMap<>();

	private final PathTransformer pathTransformer = new PathTransformer();
	private final File sourceConfigFile;
	private final File targetConfigFile;
	private final String sourceDir;
	private final String targetDir;

	public LogMigrator12PropTo20PropDataSource(File sourceConfigFile, File targetConfigFile, String sourceDir, String targetDir)
			throws IOException {
		LogUtil.debug("Use migrator " + this.getClass().getSimpleName() + " for migrating log4j1 properties file to log4j2 properties file.");
		this.sourceConfigFile = sourceConfigFile;
		this.targetConfigFile = targetConfigFile;
		this.sourceDir = sourceDir;
		this.targetDir = targetDir;
		// Properties.load decodes the stream as ISO-8859-1 with backslash escapes. The stream is
		// closed before the keys are scanned.
		try (InputStream in = new FileInputStream(sourceConfigFile)) {
			source.load(in);
		}
		for (String key : source.stringPropertyNames()) {
			// Only the bare key log4j.appender.NAME defines an appender. Keys with a further dot
			// are that appender's parameters and are read later by getMigratedAppender. An
			// appender of any other class only produces a warning and is left out, so loggers lose
			// references to it.
			if (key.startsWith("log4j.appender.") && key.indexOf('.', "log4j.appender.".length()) < 0) {
				String appenderName = key.substring("log4j.appender.".length());
				String appenderClass = source.getProperty(key).trim();
				if (ROLLING_FILE.equals(appenderClass) || CONSOLE.equals(appenderClass)) {
					sourceAppenders.put(appenderName, appenderClass);
				} else {
					LogUtil.warning("OGIMIGW0139", appenderName, appenderClass);
				}
			} else if (key.startsWith("log4j.logger.")) {
				// The raw value such as "INFO, auditfile, smtp" is stored untrimmed; migrateLogger
				// splits it at commas and trims each part.
				sourceLoggers.put(key.substring("log4j.logger.".length()), source.getProperty(key));
			}
		}
		// categories are read after loggers, so a category replaces a logger of the same name
		for (String key : source.stringPropertyNames()) {
			if (key.startsWith("log4j.category.")) {
				sourceLoggers.put(key.substring("log4j.category.".length()), source.getProperty(key));
			}
		}
	}

	/**
	 * The returned set is the map's key view, not a copy.
	 */
	@Override
	public Set<String> getSourceAppenderNames() {
		return sourceAppenders.keySet();
	}

	@Override
	public String getSourceAppenderIdentifier(String appenderName) {
		// For Log4j1 there is no concept of Appender identifier
		return null;
	}

	@Override
	public Set<String> getSourceLoggerNames() {
		return sourceLoggers.keySet();
	}

	/**
	 * The properties form carries no filters, so this method and the filter, static and unknown
	 * property queries below all answer empty.
	 */
	@Override
	public Set<String> getSourceFilterTypes() {
		return new HashSet<>();
	}

	@Override
	public PropertiesConfiguration getSourceStaticProperties() {
		return new PropertiesConfiguration();
	}

	@Override
	public PropertiesConfiguration getSourceUnknownProperties() {
		return new PropertiesConfiguration();
	}

	@Override
	public PropertiesConfiguration getMigratedFilter(String filterName, String filterIdentifier) {
		return new PropertiesConfiguration();
	}

	@Override
	public PropertiesConfiguration getMigratedRootLogger(PropertiesConfiguration appenderNameToIdentifier) {
		// log4j.rootCategory is used only when log4j.rootLogger is absent.
		String value = source.getProperty("log4j.rootLogger", source.getProperty("log4j.rootCategory"));
		// a file without a root logger (an audit configuration) leaves the target's root logger as it is
		return value == null ? new PropertiesConfiguration() : migrateLogger("rootLogger", null, value, appenderNameToIdentifier);
	}

	@Override
	public PropertiesConfiguration getMigratedLogger(String loggerName, String loggerIdentifier,
			PropertiesConfiguration appenderNameToIdentifier) {
		// A name with no stored value passes null. migrateLogger then returns a fragment with only
		// the name, plus additivity if one is set.
		return migrateLogger(loggerName, loggerIdentifier, sourceLoggers.get(loggerName), appenderNameToIdentifier);
	}

	@Override
	public PropertiesConfiguration getMigratedAppender(String appenderName, String appenderIdentifier) {
		String appenderClass = sourceAppenders.get(appenderName);
		String prefix = "log4j.appender." + appenderName + ".";
		PropertiesConfiguration result = new PropertiesConfiguration();
		// With delimiter parsing off, a value containing commas, such as a pattern with
		// "HH:mm:ss,SSS", stays one value instead of becoming a list.
		result.setDelimiterParsingDisabled(true);
		// Every key is built on the caller's identifier. With identifier "appender.f", keys become
		// appender.f.name, appender.f.type and so on.
		result.setProperty(appenderIdentifier + ".name", appenderName);
		Map<String, String> params;
		if (ROLLING_FILE.equals(appenderClass)) {
			params = FILE_APPENDER_PARAMS;
			result.setProperty(appenderIdentifier + ".type", "RollingFile");
			result.setProperty(appenderIdentifier + ".policies.type", "Policies");
			result.setProperty(appenderIdentifier + ".policies.size.type", "SizeBasedTriggeringPolicy");
			result.setProperty(appenderIdentifier + ".strategy.type", "DefaultRolloverStrategy");
		} else {
			// Every class other than RollingFileAppender takes this branch and is written as a
			// console appender.
			params = CONSOLE_APPENDER_PARAMS;
			result.setProperty(appenderIdentifier + ".type", "Console");
		}
		String conversionPattern = null;
		for (String key : source.stringPropertyNames()) {
			if (!key.startsWith(prefix)) {
				continue;
			}
			String param = key.substring(prefix.length());
			String value = source.getProperty(key).trim();
			// Layout keys never go through the parameter maps. Only layout.ConversionPattern is
			// kept, and the layout class is dropped because PatternLayout is always written below.
			if (param.startsWith("layout")) {
				if ("layout.ConversionPattern".equals(param)) {
					conversionPattern = value;
				}
				continue;
			}
			// Parameter names are matched lower-cased, so MaxBackupIndex finds strategy.max. A
			// name that is not in this appender kind's map only produces a warning.
			String target = params.get(param.toLowerCase(Locale.ROOT));
			if (target == null) {
				LogUtil.warning("OGIMIGW0138", param, appenderName);
			} else if ("target".equals(target)) {
				// The value is translated through CONSOLE_TARGETS; for example, System.Out gives
				// SYSTEM_OUT.
				result.setProperty(appenderIdentifier + ".target", CONSOLE_TARGETS.getOrDefault(value.toLowerCase(Locale.ROOT), value));
			} else {
				result.setProperty(appenderIdentifier + "." + target, value);
			}
		}
		// The filter type is added only when a threshold level was copied. A console appender
		// without Threshold therefore gets no filter entries at all.
		if (result.containsKey(appenderIdentifier + ".filter.threshold.level")) {
			result.setProperty(appenderIdentifier + ".filter.threshold.type", "ThresholdFilter");
		}
		if (conversionPattern == null) {
			LogUtil.warning("OGIMIGW0161", DEFAULT_PATTERN);
			conversionPattern = DEFAULT_PATTERN;
		} else if (conversionPattern.equals("%d{ISO8601} %-5p [%-60.60c{3.1.}] - %m%n")) {
			conversionPattern = DEFAULT_PATTERN;
		}
		result.setProperty(appenderIdentifier + ".layout.type", "PatternLayout");
		result.setProperty(appenderIdentifier + ".layout.pattern", conversionPattern);
		// Only a file appender can have fileName here, because "file" appears only in
		// FILE_APPENDER_PARAMS.
		Object path = result.getProperty(appenderIdentifier + ".fileName");
		if (path != null) {
			// The path is rewritten for the target installation, and the original is kept when the
			// transformer returns null. Rolled files are named after the result, so logs/a.log
			// gives logs/a.log.%i.gz.
			String transformed = pathTransformer.transform("file", path.toString(), sourceConfigFile, targetConfigFile, sourceDir,
					targetDir, true);
			transformed = transformed != null ? transformed : path.toString();
			result.setProperty(appenderIdentifier + ".fileName", transformed);
			result.setProperty(appenderIdentifier + ".filePattern", transformed + ".%i.gz");
		}
		return result;
	}

	/**
	 * "LEVEL, appender, ..." into log4j2 properties; null (the logger is skipped) when it names
	 * appenders but none of the kept ones.
	 */
	private PropertiesConfiguration migrateLogger(String loggerName, String loggerIdentifier, String value,
			PropertiesConfiguration appenderNameToIdentifier) {
		// The root logger uses the fixed rootLogger prefix and gets neither a name nor additivity.
		// Every other logger is keyed under its caller-given identifier.
		String loggerPrefix = "rootLogger".equals(loggerName) ? "rootLogger." : loggerIdentifier + ".";
		PropertiesConfiguration result = new PropertiesConfiguration();
		result.setDelimiterParsingDisabled(true);
		if (!"rootLogger".equals(loggerName)) {
			result.setProperty(loggerPrefix + "name", loggerName);
		}
		// "INFO, file, smtp" splits into level INFO and references file and smtp. An empty first
		// part, as in ", file", sets no level.
		String[] parts = value == null ? new String[0] : value.split(",");
		if (parts.length > 0 && !parts[0].trim().isEmpty()) {
			result.setProperty(loggerPrefix + "level", parts[0].trim());
		}
		String additivity = "rootLogger".equals(loggerName) ? null : source.getProperty("log4j.additivity." + loggerName);
		if (additivity != null) {
			result.setProperty(loggerPrefix + "additivity", additivity.trim());
		}
		List<String> refs = new ArrayList<>();
		for (int i = 1; i < parts.length; i++) {
			if (!parts[i].trim().isEmpty()) {
				refs.add(parts[i].trim());
			}
		}
		if (!refs.isEmpty()) {
			// References to appenders that were not kept are dropped. With file kept and smtp not,
			// only file is written. If no reference remains, the whole logger is skipped by
			// returning null. A logger that named no appenders at all keeps its level.
			refs.removeIf(ref -> !sourceAppenders.containsKey(ref));
			if (refs.isEmpty()) {
				LogUtil.warning("OGIMIGW0140", loggerName);
				return null;
			}
			for (String appenderName : refs) {
				// Each remaining appender name must have an entry in appenderNameToIdentifier,
				// since its value is read here without a null check.
				String appenderIdentifier = appenderNameToIdentifier.getProperty(appenderName).toString();
				// Produces one key per remaining appender, e.g.
				// rootLogger.appenderRef.ID.ref=file, where ID is that appender's identifier.
				result.setProperty(String.format("%s%s.%s.%s", loggerPrefix, "appenderRef", appenderIdentifier, "ref"), appenderName);
			}
		}
		return result;
	}
}
