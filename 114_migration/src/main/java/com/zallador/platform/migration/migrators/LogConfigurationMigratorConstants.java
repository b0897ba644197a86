/*
 * Holds the fixed strings for migrating a Log4J 1.x XML logging configuration to a Log4j 2
 * properties file: the 1.x element, attribute and class names to match, the 2.x property keys and
 * type values to write, and default layout patterns. Everything is a public static member, so the
 * class is only a shared lookup table.
 */
package com.zallador.platform.migration.migrators;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Constants for LogConfigurationMigrator to process Log4J 1.x configuration
 * files
 */
public class LogConfigurationMigratorConstants {

	// generic delimiter
	public static final String DELIMITER = ".";

	// identify Appender class values for node migration
	public static final String CONSOLE_APPENDER_CLASS = "org.apache.log4j.ConsoleAppender";
	/**
	 * The fully qualified 1.x class names are matched against an appender's class attribute; they
	 * are the only two appender kinds named here.
	 */
	public static final String ROLLING_FILE_APPENDER_CLASS = "org.apache.log4j.RollingFileAppender";

	// Appender tokens replaced in log4j2 config file
	public static final String CONSOLE_APPENDER_TYPE = "Console";
	/**
	 * These are the Log4j 2 plugin type names that correspond to the two 1.x appender classes
	 * above.
	 */
	public static final String ROLLING_FILE_APPENDER_TYPE = "RollingFile";

	// reserved words in log4j1.x
	public static final String SYSTEM_ERR_LOG4J1 = "System.Err";
	public static final String SYSTEM_OUT_LOG4J1 = "System.Out";
	// replace tokens in log4j2.x
	public static final String SYSTEM_ERR_LOG4J2 = "SYSTEM_ERR";
	/**
	 * Log4j 2 Console appenders take SYSTEM_OUT or SYSTEM_ERR as their target, in place of the 1.x
	 * stream names above.
	 */
	public static final String SYSTEM_OUT_LOG4J2 = "SYSTEM_OUT";

	// locations of config file
	public static final String LOGCONFIG_DIR = "/configuration/logging/";
	/**
	 * The 1.x XML file sits under the logging directory, while the 2.x output file is named
	 * separately further down.
	 */
	public static final String LOGCONFIG_FILE = "log_config.xml";

	// log4j1 tokens
	public static final String NODE_ROOT = "root";
	public static final String NODE_LOGGER = "logger";
	public static final String NODE_CATEGORY = "category";
	public static final String NODE_APPENDER = "appender";
	public static final String NODE_LEVEL = "level";
	/**
	 * In the 1.x XML format, category and priority are the older element names for logger and
	 * level, so both spellings are listed.
	 */
	public static final String NODE_PRIORITY = "priority";
	public static final String NODE_APPREF = "appender-ref";
	public static final String NODE_LAYOUT = "layout";

	public static final String ATTR_REF = "ref";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_VALUE = "value";
	public static final String ATTR_PARAM = "param";
	public static final String ATTR_CLASS = "class";
	/**
	 * Parameter names are the values of a param element's name attribute in 1.x XML, not XML
	 * attributes themselves.
	 */
	public static final String ATTR_CONVERSION_PATERN = "ConversionPattern";
	public static final String ATTR_FILE = "file";
	public static final String ATTR_MAX_FILE_SIZE = "MaxFileSize";
	public static final String ATTR_MAX_BACKUP_INDEX = "MaxBackupIndex";
	public static final String ATTR_THRESHOLD = "threshold";
	public static final String ATTR_TARGET = "target";
	public static final String ATTR_ADDITIVITY = "additivity";

	/**
	 * Log4j 2 properties keys are dot-separated paths, for example rootLogger.level or
	 * rootLogger.appenderRef.
	 */
	public static final String ROOT_LOGGER_APP_REF = "rootLogger.appenderRef";

	// prefix tokens for picking loggers/appenders/filters in log4j2
	public static final String APPENDER_PREFIX = "appender.";
	/**
	 * These prefixes end with a dot, so they match only whole leading key segments such as
	 * appender.console.type.
	 */
	public static final String LOGGGER_PREFIX = "logger.";
	public static final String FILTER_PREFIX = "filter.";
	public static final String ROOT_LOGGER_PREFIX = "rootLogger.";

	// prefix token for adding loggers/appenders/filters to log4j2 config
	public static final String LOGGER_MIGRATED_PREFIX = "logger-migrated";
	/**
	 * Unlike the lookup prefixes above, the migrated prefixes carry no trailing dot.
	 */
	public static final String FILTER_MIGRATED_PREFIX = "filter-migrated";
	public static final String APPENDER_MIGRATED_PREFIX = "appender-migrated";

	// log4j2 tokens
	public static final String LOGCONFIG_FILE_LOG4J2 = "log4j2.properties";
	public static final String ROOT_NODE_LEVEL_LOG4J2 = "rootLogger.level";
	public static final String ATTR_TYPE = "type";
	/**
	 * These are key suffixes that follow an appender's own prefix, for example
	 * appender.x.policies.size.type.
	 */
	public static final String ATTR_POLICIES_TYPE = "policies.type";
	public static final String ATTR_POLICIES_SIZE_TYPE = "policies.size.type";
	public static final String ATTR_STRATEGY_TYPE = "strategy.type";
	public static final String ATTR_FILE_NAME = "fileName";
	public static final String ATTR_FILE_PATTERN = "filePattern";
	public static final String ATTR_POLICIES_SIZE_SIZE = "policies.size.size";
	public static final String ATTR_STRATEGY_MAX = "strategy.max";
	public static final String ATTR_FILTER_THRESHOLD_LEVEL = "filter.threshold.level";
	public static final String ATTR_FILTER_THRESHOLD_TYPE = "filter.threshold.type";
	public static final String ATTR_LAYOUT_PATTERN = "layout.pattern";
	public static final String ATTR_LAYOUT_TYPE = "layout.type";
	public static final String ATTR_APP_REF = "appenderRef";

	// values of static properties that appear in config
	public static final String ATTR_STATUS = "status";
	public static final String ATTR_ROOT_LOGGER = "rootLogger";
	public static final String ATTR_STDOUT = "stdout";
	/**
	 * These are the fixed Log4j 2 type values paired with the type keys above.
	 */
	public static final String ATTR_POLICIES_TYPE_DEFAULT_VAL = "Policies";
	public static final String ATTR_POLICIES_SIZE_TYPE_DEFAULT_VAL = "SizeBasedTriggeringPolicy";
	public static final String ATTR_STRATEGY_TYPE_DEFAULT_VAL = "DefaultRolloverStrategy";
	public static final String ATTR_FILTER_THRESHOLD_TYPE_DEFAULT_VAL = "ThresholdFilter";
	public static final String ATTR_LAYOUT_TYPE_DEFAULT_VAL = "PatternLayout";

	// default values
	public static final String DEFAULT_CONVERSION_PATERN = "%date{DEFAULT} %-5level [%-60.60logger{3.1.}]%notEmpty{[%mdc{osgi.bundleId}]}%notEmpty{[%mdc{osgi.service}]} - %message%n";

	/**
	 * This is the 1.x pattern with the same date, level, logger and message columns, written with
	 * short converter names and without the MDC segments of the 2.x default.
	 */
	public static final String DEFAULT_LOG4J1_CONVERSION_PATTERN = "%d{ISO8601} %-5p [%-60.60c{3.1.}] - %m%n";

	// preserve only these static properties on migration
	public static List<String> LOG4J2_STATIC_CONFIG_PROPERTIES = new ArrayList<String>() {
		{
			// The list is filled by an instance initializer block when the class loads and holds
			// nine top-level Log4j 2 configuration property names.
			add(ATTR_STATUS);
			add(ATTR_NAME);
			// Names such as packages, monitorInterval and dest are literals here because they have
			// no constant of their own.
			add("packages");
			add("shutdownHook");
			add("shutdownTimeout");
			add("verbose");
			add("advertiser");
			add("dest");
			add("monitorInterval");
		}
	};
}
