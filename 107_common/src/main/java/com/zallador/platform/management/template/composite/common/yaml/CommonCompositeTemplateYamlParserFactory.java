package com.zallador.platform.management.template.composite.common.yaml;

import java.util.Map;
import java.util.Properties;

/**
 * Factory for the base class to parse the common elements of the composite template YAMLs.
 */
public final class CommonCompositeTemplateYamlParserFactory {

	/**
	 * No instances of this class
	 */
	private CommonCompositeTemplateYamlParserFactory() {
	}

	/**
	 * Each call builds a new parser that holds its own copy of the properties.
	 */
	public static CommonCompositeTemplateYamlParser createParser(Map<String, ?> yaml, Properties properties) {
		return new CommonCompositeTemplateYamlParser(yaml, properties);
	}

}
