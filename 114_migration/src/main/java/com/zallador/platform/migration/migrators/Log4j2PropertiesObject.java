/*
 * Splits a flat log4j2 properties configuration into one table per appender, logger and filter,
 * plus root-logger, static and leftover tables. collectConfigurations makes two passes over the
 * keys. The first maps each identifier in appender.X.name, logger.X.name and filter.X.type to its
 * name or type. The second files every property under that name, with the prefix and identifier
 * stripped. The keys placed this way, and the static keys collected afterwards, are then cleared
 * from the input object. That same object becomes unknownProperties, so the caller's configuration
 * is changed.
 */
package com.zallador.platform.migration.migrators;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.configuration.PropertiesConfiguration;

public class Log4j2PropertiesObject {
	// options indexed with appender name, each appender has properties table (including its name and type), which is one PropertiesConfiguration in the map
	public Map<String, PropertiesConfiguration> appenders = new HashMap<>();

	// options indexed with logger name, each logger has properties table (including its name and type), which is one PropertiesConfiguration in the map
	public Map<String, PropertiesConfiguration> loggers = new HashMap<>();

	// options indexed with filter type, each filter has properties table, which is one PropertiesConfiguration in the map
	public Map<String, PropertiesConfiguration> filters = new HashMap<>();

	/**
	 * Keys here are what follows "rootLogger.", so rootLogger.level is stored as level.
	 */
	public PropertiesConfiguration rootLogger = newTable();

	// indexed with appender identifier, value is appender name
	public PropertiesConfiguration appenderNameToIdentifier = new PropertiesConfiguration();
	public PropertiesConfiguration unknownProperties = new PropertiesConfiguration();

	private static final Pattern APPENDER_NAME_PATTERN = Pattern.compile("^appender.([\\w-_]*).name$");
	private static final Pattern LOGGER_NAME_PATTERN = Pattern.compile("^logger.([\\w-_]*).name$");
	private static final Pattern FILTER_TYPE_PATTERN = Pattern.compile("^filter.([\\w-_]*).type$");

	/**
	 * These also match the .name and .type keys, so each table holds its own name or type as well.
	 */
	private static final Pattern APPENDER_PROPERTY_PATTERN = Pattern.compile("^appender.([\\w-_]*).([\\w-_.]*)$");
	private static final Pattern LOGGER_PROPERTY_PATTERN = Pattern.compile("^logger.([\\w-_]*).([\\w-_.]*)$");
	private static final Pattern FILTER_PROPERTY_PATTERN = Pattern.compile("^filter.([\\w-_]*).([\\w-_.]*)$");
	private static final Pattern ROOT_LOGGER_PROPERTY_PATTERN = Pattern.compile("^rootLogger.([\\w-_.]*)$");

	public PropertiesConfiguration staticProperties = new PropertiesConfiguration();

	/**
	 * Parse log4j2.properties into configuration object which is tree (map of configurations)
	 * @param properties
	 * @return configuration
	 */
	public static Log4j2PropertiesObject collectConfigurations(PropertiesConfiguration properties) {

		final Log4j2PropertiesObject result = new Log4j2PropertiesObject();

		// Delimiter parsing is off so that a comma in a value is stored as one string rather than
		// split into a list.
		final PropertiesConfiguration appendersIdentifier2Name = new PropertiesConfiguration();
		appendersIdentifier2Name.setDelimiterParsingDisabled(true);
		final PropertiesConfiguration loggersIdentifier2Name = new PropertiesConfiguration();
		loggersIdentifier2Name.setDelimiterParsingDisabled(true);
		final PropertiesConfiguration filtersIdentifier2Type = new PropertiesConfiguration();
		filtersIdentifier2Type.setDelimiterParsingDisabled(true);
		PropertiesConfiguration log4jProperties = new PropertiesConfiguration();
		log4jProperties.setDelimiterParsingDisabled(true);

		log4jProperties = properties;

		final Set<String> knownPropertyKeys = new HashSet<>();
		String key;
		Matcher matcher;

		// 1st collect all appenders, loggers and filters name - identifier correspondence
		for (Iterator<String> keys = log4jProperties.getKeys(); keys.hasNext(); ) {
			key = keys.next();
			String value = log4jProperties.getProperty(key).toString();

			matcher = APPENDER_NAME_PATTERN.matcher(key);
			if (matcher.matches()) {
				appendersIdentifier2Name.setProperty(matcher.group(1), value);
				continue;
			}

			matcher = LOGGER_NAME_PATTERN.matcher(key);
			if (matcher.matches()) {
				loggersIdentifier2Name.setProperty(matcher.group(1), value);
				continue;
			}

			matcher = FILTER_TYPE_PATTERN.matcher(key);
			if (matcher.matches()) {
				filtersIdentifier2Type.setProperty(matcher.group(1), value);
			}
		}

		// 2nd collect properties
		for (Iterator<String> keys = log4jProperties.getKeys(); keys.hasNext(); ) {
			key = keys.next();
			String value = log4jProperties.getProperty(key).toString();

			// Keys that contain the marker but fail the full pattern are skipped by continue and
			// never recorded as known, so they end up in unknownProperties.
			if (key.contains("rootLogger.")) {
				matcher = ROOT_LOGGER_PROPERTY_PATTERN.matcher(key);
				if (matcher.matches()) {
					result.rootLogger.setProperty(matcher.group(1), value);
					knownPropertyKeys.add(key);
				}
				continue;
			}

			if (key.contains("appender.")) {
				matcher = APPENDER_PROPERTY_PATTERN.matcher(key);
				if (matcher.matches()) {
					// Example: appender.out.name=STDOUT and appender.out.layout.type=PatternLayout
					// give appenders["STDOUT"] holding name=STDOUT and layout.type=PatternLayout.
					// The identifier group stops at the first dot, and the rest goes to group 2.
					final String identifier = matcher.group(1);
					// Relies on an appender.<identifier>.name key having been seen in the first
					// pass, which is the only source of names.
					final String name = appendersIdentifier2Name.getProperty(identifier).toString();

					// Tables are keyed by name, so two identifiers sharing a name merge into one
					// table.
					final PropertiesConfiguration appenderMap = result.appenders.computeIfAbsent(name,
							ignore -> newTable());
					appenderMap.setProperty(matcher.group(2), value);
					knownPropertyKeys.add(key);
				}
				continue;
			}

			if (key.contains("logger.")) {
				matcher = LOGGER_PROPERTY_PATTERN.matcher(key);
				if (matcher.matches()) {
					final String identifier = matcher.group(1);
					final String name = loggersIdentifier2Name.getProperty(identifier).toString();

					final PropertiesConfiguration loggersMap = result.loggers.computeIfAbsent(name,
							ignore -> newTable());
					loggersMap.setProperty(matcher.group(2), value);
					knownPropertyKeys.add(key);
				}
				continue;
			}

			if (key.contains("filter.")) {
				matcher = FILTER_PROPERTY_PATTERN.matcher(key);
				if (matcher.matches()) {
					final String identifier = matcher.group(1);
					// Filters are keyed by type, so two filters of the same type share one table,
					// and a later key overwrites an earlier one with the same suffix.
					final String name = filtersIdentifier2Type.getProperty(identifier).toString();

					final PropertiesConfiguration filtersMap = result.filters.computeIfAbsent(name, ignore -> newTable());
					filtersMap.setProperty(matcher.group(2), value);
					knownPropertyKeys.add(key);
				}
			}
		}

		if (result.appenderNameToIdentifier != null) {
			for (Iterator<String> keys = appendersIdentifier2Name.getKeys(); keys.hasNext(); ) {
				key = keys.next();
				result.appenderNameToIdentifier.setProperty(key, appendersIdentifier2Name.getProperty(key));
			}
		}

		// 3rd collect static properties
		result.collectStaticProperties(log4jProperties, knownPropertyKeys);

		// 4th collect unknown properties
		result.unknownProperties = log4jProperties;
		// collectStaticProperties has just added the static keys to knownPropertyKeys, so they are
		// cleared too; only keys no step claimed remain.
		for (String key1 : knownPropertyKeys) {
			result.unknownProperties.clearProperty(key1);
		}

		return result;
	}

	/**
	 * Collect static properties which are at global level in configuration file, not within appender/logger/filter
	 *
	 * @param sourceProperties
	 * @param knownPropertyKeys
	 */
	private void collectStaticProperties(final PropertiesConfiguration sourceProperties, final Set<String> knownPropertyKeys) {
		this.staticProperties.setDelimiterParsingDisabled(true);
		for (String staticPropertyName : LogConfigurationMigratorConstants.LOG4J2_STATIC_CONFIG_PROPERTIES) {
			Object value = sourceProperties.getProperty(staticPropertyName);
			// Null or empty values are neither copied nor recorded here, so they stay in
			// unknownProperties.
			if (value != null && !value.toString().isEmpty()) {
				this.staticProperties.setProperty(staticPropertyName, value);
				knownPropertyKeys.add(staticPropertyName);
			}
		}
	}

	/**
	 * Every per-item table comes from here, so comma-containing values stay whole in all of them.
	 */
	private static PropertiesConfiguration newTable() {
		final PropertiesConfiguration table = new PropertiesConfiguration();
		table.setDelimiterParsingDisabled(true);
		return table;
	}
}
