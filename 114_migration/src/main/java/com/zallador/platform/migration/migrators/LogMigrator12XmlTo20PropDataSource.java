/*
 * Converts a log4j 1.x XML configuration into flat log4j2 properties. The constructor parses the
 * XML into a DOM and indexes appender elements of the two permitted classes, plus logger and
 * category elements, by their name attribute. The getters then turn one indexed node at a time
 * into a PropertiesConfiguration whose keys start with an identifier chosen by the caller. Loggers
 * and the root logger need a map from appender name to that identifier to build their appender
 * references, so appenders are named and given identifiers before loggers are migrated. Filters,
 * static properties and unknown properties have no source here, so those calls return empty
 * results.
 */
package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.transform.PathTransformer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LogMigrator12XmlTo20PropDataSource implements LogMigratorDataSource {

	/**
	 * Maps RollingFileAppender param names to log4j2 keys that follow the appender identifier, so
	 * a MaxBackupIndex value of 5 under identifier appender1 becomes appender1.strategy.max=5; a
	 * param missing from this map is dropped with a warning.
	 */
	private static Map<String, String> fileAppenderAttributeMappings = new HashMap<String, String>() {
		{
			put("file", "fileName");
			put("MaxFileSize", "policies.size.size");
			put("MaxBackupIndex", "strategy.max");
			put("name", "name");
		}
	};

	/**
	 * Console params: a threshold value becomes the level of a ThresholdFilter, and target is
	 * copied and then normalised through the target map below.
	 */
	private static Map<String, String> consoleAppenderAttributeMappings = new HashMap<String, String>() {
		{
			put("threshold", "filter.threshold.level");
			put("target", "target");
		}
	};
	/**
	 * Only these spellings are converted, e.g. System.Out or System.out becomes SYSTEM_OUT. Any other target
	 * value is copied unchanged.
	 */
	private static Map<String, String> consoleAppenderTargetMappings = new HashMap<String, String>() {
		{
			put("System.Err", "SYSTEM_ERR");
			put("System.Out", "SYSTEM_OUT");
			put("System.err", "SYSTEM_ERR");
			put("System.out", "SYSTEM_OUT");
		}
	};

	/**
	 * Appender classes accepted during parsing; any other appender is warned about and never
	 * enters sourceAppenders, so loggers cannot reference it.
	 */
	private static Set<String> permittedAppenders = new HashSet<String>() {
		{
			add("org.apache.log4j.RollingFileAppender");
			add("org.apache.log4j.ConsoleAppender");
		}
	};

	/**
	 * Filled only in initializeMigration and keyed by the appender's name attribute; a later
	 * element with the same name replaces the earlier one.
	 */
	private Map<String, Node> sourceAppenders = new HashMap<>();

	/**
	 * Loggers and categories share this map; categories are inserted after loggers, so a category
	 * wins over a logger with the same name.
	 */
	private Map<String, Node> sourceLoggers = new HashMap<>();

	private PathTransformer pathTransformer = new PathTransformer();

	private File sourceConfigFile;

	private File targetConfigFile;

	private String sourceDir;

	private String targetDir;

	private Document documentSource = null;

	public LogMigrator12XmlTo20PropDataSource(File sourceConfigFile, File targetConfigFile, String sourceDir,
			String targetDir) throws ParserConfigurationException, SAXException, IOException {
		LogUtil.debug("Use migrator " + this.getClass().getSimpleName()
				+ " for migrating log4j1 xml file to log4j2 properties file.");
		this.sourceConfigFile = sourceConfigFile;
		this.targetConfigFile = targetConfigFile;
		this.sourceDir = sourceDir;
		this.targetDir = targetDir;
		// Parsing in the constructor surfaces XML and IO errors as constructor exceptions, and
		// every getter can then rely on the maps and documentSource being filled.
		this.initializeMigration(sourceConfigFile);
	}

	public PropertiesConfiguration getMigratedLogger(String loggerName, String loggerIdentifier,
			PropertiesConfiguration appenderNameToIdentifier) {
		Node loggerDoc = sourceLoggers.get(loggerName);
		return migrateLoggerNode(loggerName, loggerIdentifier, appenderNameToIdentifier, loggerDoc);
	}

	public PropertiesConfiguration getMigratedRootLogger(PropertiesConfiguration appenderNameToIdentifier) {
		// Only the first root element found at any depth is used; without one, an empty
		// configuration is returned instead of null, so the root logger is not treated as skipped.
		Node rootElement = documentSource.getDocumentElement().getElementsByTagName("root").item(0);
		if (rootElement == null) {
			return new PropertiesConfiguration();
		}
		// A null identifier is acceptable here because migrateLoggerNode uses the fixed rootLogger
		// prefix for this name.
		return migrateLoggerNode("rootLogger", null, appenderNameToIdentifier, rootElement);
	}

	public PropertiesConfiguration getMigratedAppender(String appenderName, String appenderIdentifier) {
		Node appenderDoc = sourceAppenders.get(appenderName);
		String appenderClass = getAttributeValue(appenderDoc, "class");
		Map<String, String> attributeMappings = null;
		PropertiesConfiguration result = new PropertiesConfiguration();
		// With delimiter parsing off, values that contain commas, such as conversion patterns,
		// stay single strings instead of being split into lists.
		result.setDelimiterParsingDisabled(true);
		result.setProperty(appenderIdentifier + "." + "name", appenderName);
		// A rolling file gets fixed policy and strategy types, so the mapped MaxFileSize and
		// MaxBackupIndex values land under a declared policy and strategy.
		if ("org.apache.log4j.RollingFileAppender".equals(appenderClass)) {
			attributeMappings = fileAppenderAttributeMappings;
			result.setProperty(appenderIdentifier + "." + "type", "RollingFile");
			result.setProperty(appenderIdentifier + "." + "policies.type", "Policies");
			result.setProperty(appenderIdentifier + "." + "policies.size.type", "SizeBasedTriggeringPolicy");
			result.setProperty(appenderIdentifier + "." + "strategy.type", "DefaultRolloverStrategy");
		} else if ("org.apache.log4j.ConsoleAppender".equals(appenderClass)) {
			attributeMappings = consoleAppenderAttributeMappings;
			result.setProperty(appenderIdentifier + "." + "type", "Console");
			// The filter type is set up front and removed again further down if no threshold param
			// supplied a level.
			result.setProperty(appenderIdentifier + "." + "filter.threshold.type", "ThresholdFilter");
		}
		// This search covers all descendants, so the layout's ConversionPattern param is visited
		// too; it has no mapping and takes the warning branch, while the layout itself is handled
		// below.
		NodeList appenderParams = ((Element) appenderDoc).getElementsByTagName("param");
		Node layout = ((Element) appenderDoc).getElementsByTagName("layout").item(0);
		for (int i = 0; i < appenderParams.getLength(); i++) {
			Node appenderParam = appenderParams.item(i);
			String paramName = getAttributeValue(appenderParam, "name");
			String paramValue = getAttributeValue(appenderParam, "value");
			// The lookup is case-sensitive: maxFileSize does not match MaxFileSize and is reported
			// as unmapped.
			String targetParamName = attributeMappings.get(paramName);
			if (targetParamName != null) {
				result.setProperty(appenderIdentifier + "." + targetParamName, paramValue);
			} else {
				LogUtil.warning("OGIMIGW0138", paramName, appenderName);
			}
		}
		if ("org.apache.log4j.ConsoleAppender".equals(appenderClass)) {
			if (result.getProperty(appenderIdentifier + "." + "filter.threshold.level") == null) {
				result.clearProperty(appenderIdentifier + "." + "filter.threshold.type");
			}
			Object targetProperty = result.getProperty(appenderIdentifier + "." + "target");
			if (targetProperty != null) {
				String target = targetProperty.toString();
				// For example, System.out becomes SYSTEM_OUT; getOrDefault copies any other target
				// value unchanged.
				result.setProperty(appenderIdentifier + "." + "target",
						consoleAppenderTargetMappings.getOrDefault(target, target));
			}
		}

		// A missing layout, or a layout without a ConversionPattern param, falls through to the
		// default pattern and its warning.
		Node conversionPatternNode = layout != null ? getParamByName((Element) layout, "ConversionPattern") : null;
		String conversionPattern;
		if (conversionPatternNode != null) {
			conversionPattern = getAttributeValue(conversionPatternNode, "value");
			// The string must match exactly; only this one known log4j1 pattern is replaced, and
			// any other pattern is copied with no translation of its syntax.
			if (conversionPattern.equals("%d{ISO8601} %-5p [%-60.60c{3.1.}] - %m%n")) {
				LogUtil.info("The ConversionPattern attribute is the default value: "
						+ "%d{ISO8601} %-5p [%-60.60c{3.1.}] - %m%n. It will be migrated with the new default pattern: "
						+ "%date{DEFAULT} %-5level [%-60.60logger{3.1.}]%notEmpty{[%mdc{osgi.bundleId}]}%notEmpty{[%mdc{osgi.service}]} - %message%n");
				conversionPattern = "%date{DEFAULT} %-5level [%-60.60logger{3.1.}]%notEmpty{[%mdc{osgi.bundleId}]}%notEmpty{[%mdc{osgi.service}]} - %message%n";
			}
		} else {
			LogUtil.warning("OGIMIGW0161",
					"%date{DEFAULT} %-5level [%-60.60logger{3.1.}]%notEmpty{[%mdc{osgi.bundleId}]}%notEmpty{[%mdc{osgi.service}]} - %message%n");
			conversionPattern = "%date{DEFAULT} %-5level [%-60.60logger{3.1.}]%notEmpty{[%mdc{osgi.bundleId}]}%notEmpty{[%mdc{osgi.service}]} - %message%n";
		}
		// The layout type is always PatternLayout, whatever layout class the source named.
		result.setProperty(appenderIdentifier + "." + "layout.pattern", conversionPattern);
		result.setProperty(appenderIdentifier + "." + "layout.type", "PatternLayout");
		// This runs after the param loop, so fileName already holds the value mapped from the file
		// param.
		if ("org.apache.log4j.RollingFileAppender".equals(appenderClass)) {
			Object pathProperty = result.getProperty(appenderIdentifier + "." + "fileName");
			String path = pathProperty != null ? pathProperty.toString() : null;
			if (path != null) {
				String transformedPath = transformPath("file", path);
				result.setProperty(appenderIdentifier + "." + "fileName", transformedPath);
				// The rolled-file pattern comes from the transformed path: /logs/app.log gives
				// /logs/app.log.%i.gz, where %i is the rollover index and the .gz suffix makes
				// log4j2 compress the rolled files.
				result.setProperty(appenderIdentifier + "." + "filePattern", transformedPath + ".%i.gz");
			}
		}
		return result;
	}

	public Set<String> getSourceAppenderNames() {
		// Returns the live key set, holding only appenders of permitted classes.
		return sourceAppenders.keySet();
	}

	public PropertiesConfiguration getSourceStaticProperties() {
		return new PropertiesConfiguration();
	}

	public Set<String> getSourceLoggerNames() {
		return sourceLoggers.keySet();
	}

	@Override
	public String getSourceAppenderIdentifier(String appenderName) {
		// For Log4j1 there is no concept of Appender identifier
		return null;
	}

	@Override
	public Set<String> getSourceFilterTypes() {
		return new HashSet<>();
	}

	@Override
	public PropertiesConfiguration getMigratedFilter(String filterName, String filterIdentifier) {
		return new PropertiesConfiguration();
	}

	@Override
	public PropertiesConfiguration getSourceUnknownProperties() {
		return new PropertiesConfiguration();
	}

	/**
	 * Delegates to PathTransformer with the source and target files and directories; a null result
	 * keeps the original path.
	 */
	private String transformPath(String pathKey, String pathValue) {
		String transformed = pathTransformer.transform(pathKey, pathValue, sourceConfigFile, targetConfigFile,
				sourceDir, targetDir, true);
		return transformed != null ? transformed : pathValue;
	}

	private void initializeMigration(File sourceConfigFile)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setIgnoringElementContentWhitespace(true);
		// do not resolve external entities from the parsed file
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// XInclude processing is also off, so the parsed file cannot pull in other documents.
		docBuilderFactory.setXIncludeAware(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		documentSource = docBuilder.parse(sourceConfigFile);
		// getElementsByTagName finds matching elements at any depth, in document order.
		NodeList appenders = documentSource.getDocumentElement().getElementsByTagName("appender");
		for (int i = 0; i < appenders.getLength(); i++) {
			Node appender = appenders.item(i);
			String appenderClass = getAttributeValue(appender, "class");
			String appenderName = getAttributeValue(appender, "name");
			// An appender without a class attribute is treated like an unsupported class.
			if (appenderClass == null || !permittedAppenders.contains(appenderClass)) {
				LogUtil.warning("OGIMIGW0139", appenderName, appenderClass);
			} else {
				sourceAppenders.put(appenderName, appender);
			}
		}
		// Logger or category
		NodeList loggers = documentSource.getDocumentElement().getElementsByTagName("logger");
		for (int i = 0; i < loggers.getLength(); i++) {
			Node logger = loggers.item(i);
			String loggerName = getAttributeValue(logger, "name");
			sourceLoggers.put(loggerName, logger);
		}
		NodeList categories = documentSource.getDocumentElement().getElementsByTagName("category");
		for (int i = 0; i < categories.getLength(); i++) {
			Node category = categories.item(i);
			String categoryName = getAttributeValue(category, "name");
			sourceLoggers.put(categoryName, category);
		}
	}

	/**
	 * Returns the first param, in document order, whose name attribute equals name exactly, or
	 * null if there is none.
	 */
	private Node getParamByName(Element element, String name) {
		NodeList list = element.getElementsByTagName("param");
		if (list == null || list.getLength() == 0)
			return null;
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			String nameAttributeValue = getAttributeValue(node, "name");
			if (name.equals(nameAttributeValue))
				return node;
		}
		return null;
	}

	/**
	 * Returns null when the attribute is absent, so callers can tell a missing attribute from an
	 * empty one.
	 */
	private String getAttributeValue(Node node, String name) {
		Node attribute = node.getAttributes().getNamedItem(name);
		if (attribute == null) {
			return null;
		}
		return attribute.getTextContent();
	}

	/**
	 * If null is returned then the logger should be skipped!
	 */
	private PropertiesConfiguration migrateLoggerNode(String loggerName, String loggerIdentifier,
			PropertiesConfiguration appenderNameToIdentifier, Node node) {
		// The root logger uses the fixed prefix and gets no name key; any other logger uses its
		// identifier, so identifier logger1 with name com.foo yields logger1.name=com.foo.
		String loggerPrefix = ("rootLogger".equals(loggerName))
				? ("rootLogger" + ".")
				: loggerIdentifier + ".";
		PropertiesConfiguration result = new PropertiesConfiguration();
		result.setDelimiterParsingDisabled(true);
		if (!"rootLogger".equals(loggerName)) {
			result.setProperty(loggerPrefix + "name", loggerName);
		}
		NodeList loggerElements = node.getChildNodes();
		ArrayList<Node> appenderRefNodes = new ArrayList<>();
		// Only direct children are scanned, and text or comment nodes match neither branch. level
		// and priority are treated alike, and if both are present the later one wins because
		// setProperty replaces the value.
		for (int i = 0; i < loggerElements.getLength(); i++) {
			Node loggerNode = loggerElements.item(i);
			String loggerNodeName = loggerNode.getNodeName();
			if ("level".equals(loggerNodeName) || "priority".equals(loggerNodeName)) {
				String level = getAttributeValue(loggerNode, "value");
				result.setProperty(loggerPrefix + "level", level);
			} else if ("appender-ref".equals(loggerNodeName)) {
				appenderRefNodes.add(loggerNode);
			}
		}
		String additivity = getAttributeValue(node, "additivity");
		if (additivity != null) {
			result.setProperty(loggerPrefix + "additivity", additivity);
		}

		// A logger with no appender-ref at all is still migrated with just its level and
		// additivity; null comes back only when refs exist but none names an indexed appender.
		if (!appenderRefNodes.isEmpty()) {
			ArrayList<String> supportedAppenderRefs = new ArrayList<String>();
			for (Node appenderRef : appenderRefNodes) {
				String ref = getAttributeValue(appenderRef, "ref");
				// not migrating the logger, if there is no Appender found
				if (sourceAppenders.containsKey(ref)) {
					supportedAppenderRefs.add(ref);
				}
			}

			if (supportedAppenderRefs.isEmpty()) {
				LogUtil.warning("OGIMIGW0140", loggerName);
				return null;
			}

			for (String appenderName : supportedAppenderRefs) {
				// The caller's map must hold every supported appender name; appender FILE with
				// identifier appender1 under prefix logger1. gives
				// logger1.appenderRef.appender1.ref=FILE.
				String appenderIdentifier = appenderNameToIdentifier.getProperty(appenderName).toString();
				result.setProperty(
						String.format("%s%s.%s.%s", loggerPrefix, "appenderRef", appenderIdentifier, "ref"),
						appenderName);
			}
		}
		return result;
	}
}
