/*
 * Migrates a log4j2 properties file to another log4j2 properties file. The constructor loads the
 * source with delimiter parsing off and hands it to Log4j2PropertiesObject.collectConfigurations,
 * whose grouped results (appenders, loggers, filters, root logger, static and unknown properties)
 * back every getter. The migrate methods copy one group's keys with the caller's identifier put in
 * front. Appenders also get their fileName and filePattern values rewritten, and the root logger's
 * appenderRef keys are renamed to the identifiers in the caller's map.
 */
package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.transform.PathTransformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class LogMigrator20To20DataSource implements LogMigratorDataSource {

	/**
	 * Only these exact attribute keys are passed through PathTransformer; every other appender
	 * attribute is copied unchanged.
	 */
	private static final Set<String> PATH_LIKE_ATTRIBUTES = new HashSet<>(Arrays.asList("filePattern", "fileName"));
	/**
	 * find() matches a ${...} substitution anywhere in the value, such as ${sys:logdir}/app.log,
	 * and such paths are left untouched.
	 */
	private static final Pattern PROP_SUBSTITUTION = Pattern.compile("\\$\\{.+\\}");

	private final File sourceConfigFile;
	private final File targetConfigFile;
	private final String sourceDir;
	private final String targetDir;
	private final Log4j2PropertiesObject propertiesObject;
	private final PathTransformer pathTransformer = new PathTransformer();

	public LogMigrator20To20DataSource(File sourceConfigFile, File targetConfigFile, String sourceDir, String targetDir)
			throws FileNotFoundException, IOException, ConfigurationException {
		LogUtil.debug("Use migrator " + this.getClass().getSimpleName()
				+ " for migrating log4j2 properties file to log4j2 properties file.");
		this.sourceConfigFile = sourceConfigFile;
		this.targetConfigFile = targetConfigFile;
		this.sourceDir = sourceDir;
		this.targetDir = targetDir;
		PropertiesConfiguration sourceProperties = new PropertiesConfiguration();
		// Delimiter parsing is turned off before load so that values containing commas are read as
		// single strings.
		sourceProperties.setDelimiterParsingDisabled(true);
		try (InputStream isSource = new FileInputStream(sourceConfigFile.toPath().toFile())) {
			sourceProperties.load(isSource);
		}
		propertiesObject = Log4j2PropertiesObject.collectConfigurations(sourceProperties);
	}

	public Set<String> getSourceAppenderNames() {
		return propertiesObject.appenders.keySet();
	}

	@Override
	public String getSourceAppenderIdentifier(String appenderName) {
		// Precondition: appenderName must have an entry in the source's name-to-identifier map,
		// since the result of getProperty is dereferenced.
		return propertiesObject.appenderNameToIdentifier.getProperty(appenderName).toString();
	}

	public Set<String> getSourceLoggerNames() {
		return propertiesObject.loggers.keySet();
	}

	public PropertiesConfiguration getSourceStaticProperties() {
		return propertiesObject.staticProperties;
	}

	public PropertiesConfiguration getMigratedRootLogger(PropertiesConfiguration appenderNameToIdentifier) {
		PropertiesConfiguration result = new PropertiesConfiguration();
		result.setDelimiterParsingDisabled(true);
		// The stored root logger keys are relative, and the rootLogger prefix is added back when
		// each entry is written.
		Iterator<String> rootLoggerAttributes = propertiesObject.rootLogger.getKeys();
		while (rootLoggerAttributes.hasNext()) {
			String attribute = rootLoggerAttributes.next();
			String value = propertiesObject.rootLogger.getProperty(attribute).toString();

			// keep a variable for the appenderRef
			final String appenderRef = "appenderRef.";
			// get the ID from the attribute key e.g. appenderRef.[ID].ref
			final String appenderRefID = getAppenderRefIdentifier(attribute);
			// get the Object of the corresponding property
			final Object appenderID = appenderRefID == null ? null
					: appenderNameToIdentifier.getProperty(String.valueOf(
							propertiesObject.rootLogger.getProperty(appenderRef + appenderRefID + ".ref")));

			// Sample:
			// rootLogger.appenderRef.[appenderID].ref = [appenderName]
			if (appenderRefID != null && appenderID != null && !attribute.contains("stdout")
					&& !appenderRefID.equals(appenderID)) {
				attribute = appenderRef + appenderID + attribute.substring((appenderRef + appenderRefID).length());
			}
			result.setProperty("rootLogger" + "." + attribute, value);
		}
		return result;
	}

	public PropertiesConfiguration getMigratedLogger(String loggerName, String loggerIdentifier,
			PropertiesConfiguration appenderNameToIdentifier) {
		PropertiesConfiguration sourceLoggerProperties = new PropertiesConfiguration();
		sourceLoggerProperties.setDelimiterParsingDisabled(true);
		sourceLoggerProperties = propertiesObject.loggers.get(loggerName);
		PropertiesConfiguration migratedLoggerProperties = new PropertiesConfiguration();
		migratedLoggerProperties.setDelimiterParsingDisabled(true);
		Iterator<String> sourceLoggerAttributes = sourceLoggerProperties.getKeys();
		while (sourceLoggerAttributes.hasNext()) {
			String attribute = sourceLoggerAttributes.next();
			// Each relative key gets the new identifier in front, so level under identifier
			// logger1 becomes logger1.level; values are converted to strings.
			migratedLoggerProperties.setProperty(loggerIdentifier + "." + attribute,
					sourceLoggerProperties.getProperty(attribute).toString());
		}
		return migratedLoggerProperties;
	}

	public PropertiesConfiguration getMigratedAppender(String appenderName, String appenderIdentifier) {
		PropertiesConfiguration sourceAppenderProperties = new PropertiesConfiguration();
		sourceAppenderProperties.setDelimiterParsingDisabled(true);
		sourceAppenderProperties = propertiesObject.appenders.get(appenderName);
		PropertiesConfiguration migratedAppenderProperties = new PropertiesConfiguration();
		migratedAppenderProperties.setDelimiterParsingDisabled(true);
		Iterator<String> sourceAppendersAttributes = sourceAppenderProperties.getKeys();
		while (sourceAppendersAttributes.hasNext()) {
			String attribute = sourceAppendersAttributes.next();
			String value = sourceAppenderProperties.getProperty(attribute).toString();
			// The path is rewritten only for an exact fileName or filePattern key whose value
			// holds no substitution.
			if (PATH_LIKE_ATTRIBUTES.contains(attribute) && !PROP_SUBSTITUTION.matcher(value).find()) {
				value = transformPath(attribute, value);
			}
			migratedAppenderProperties.setProperty(appenderIdentifier + "." + attribute, value);
		}
		return migratedAppenderProperties;
	}

	public Set<String> getSourceFilterTypes() {
		return propertiesObject.filters.keySet();
	}

	public PropertiesConfiguration getMigratedFilter(String filterType, String filterIdentifier) {
		PropertiesConfiguration sourceFilterProperties = new PropertiesConfiguration();
		sourceFilterProperties.setDelimiterParsingDisabled(true);
		sourceFilterProperties = propertiesObject.filters.get(filterType);
		PropertiesConfiguration migratedFilterProperties = new PropertiesConfiguration();
		migratedFilterProperties.setDelimiterParsingDisabled(true);
		Iterator<String> sourceFilterAttributes = sourceFilterProperties.getKeys();
		while (sourceFilterAttributes.hasNext()) {
			String attribute = sourceFilterAttributes.next();
			// Filter values are copied as the stored objects, without toString conversion.
			migratedFilterProperties.setProperty(filterIdentifier + "." + attribute,
					sourceFilterProperties.getProperty(attribute));
		}
		return migratedFilterProperties;
	}

	@Override
	public PropertiesConfiguration getSourceUnknownProperties() {
		return propertiesObject.unknownProperties;
	}

	private String transformPath(String pathKey, String pathValue) {
		String transformed = pathTransformer.transform(pathKey, pathValue, sourceConfigFile, targetConfigFile,
				sourceDir, targetDir, true);
		return transformed != null ? transformed : pathValue;
	}

	// E.g. rootLogger.appenderRef.[appenderID].ref = [appenderName]
	private String getAppenderRefIdentifier(String appenderRefKey) {
		String appenderRef = "appenderRef.";
		// For appenderRef.file.ref, removing the prefix leaves file.ref and the identifier is
		// file; a key with no dot after the identifier, such as appenderRef.file, yields null.
		if (appenderRefKey.contains(appenderRef)) {
			// get the substring appenderID.ref
			String value = appenderRefKey.substring(appenderRef.length());
			// find the end position of the appenderID identifier
			int identifierEnd = value.indexOf(".");
			if (identifierEnd == -1)
				return null;

			// get the appenderID up to the identifier end
			return value.substring(0, identifierEnd);
		}
		return null;
	}

}
