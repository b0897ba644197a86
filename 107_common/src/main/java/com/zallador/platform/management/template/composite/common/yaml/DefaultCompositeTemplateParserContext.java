package com.zallador.platform.management.template.composite.common.yaml;

import java.util.Properties;

/**
 * Context where the required information for parsing and re-evaluating yaml values could be stored.
 */
public class DefaultCompositeTemplateParserContext implements CompositeTemplateParserContext {

	/**
	 * Both scopes return a copy of this one set, so callers cannot change it and both scopes see
	 * the same values.
	 */
	private Properties  properties = new Properties();

	public DefaultCompositeTemplateParserContext() {
	}

	@Override
	public void putProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	@Override
	public Properties getPropertiesForScopeInstance() {
		return (Properties) properties.clone();
	}

	@Override
	public Properties getPropertiesForScopeFiles() {
		return (Properties) properties.clone();
	}

}
