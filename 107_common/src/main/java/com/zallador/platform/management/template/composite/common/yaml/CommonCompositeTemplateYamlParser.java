/*
 * Reads the common top-level parts of a composite template DSL YAML map: alias, description, node
 * names, provisioning layers, template products and per-template configuration. Key lists come
 * from YamlParserTools using path queries built by CommonCompositeTemplateYamlQueries.
 * Configuration and per-layer template aliases are delegated to ConfigurationYamlParser and
 * TemplateProvisioningYamlParser, each given the map and this parser's copy of the properties.
 */
package com.zallador.platform.management.template.composite.common.yaml;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

/**
 * Base class to parse the common elements of the composite template DSL YAMLs.
 */
public class CommonCompositeTemplateYamlParser {
	
	protected Map<String, ?> yaml = null;
	protected Properties properties = null;

	public CommonCompositeTemplateYamlParser(Map<String, ?> yaml, Properties properties) {
		this.yaml = yaml;
		// The properties are cloned here and again in getProperties, so later changes on either
		// side do not reach the other; null stays null.
		if(null != properties) {
			this.properties = (Properties) properties.clone();
		}
	}
	
	public Properties getProperties() {
		return null == properties ? null : (Properties) properties.clone();
	}
	
	
	public String getAlias() {
		// The cast throws ClassCastException when the value is not a string, for example an
		// unquoted number.
		return (String) yaml.get("alias");
	}
	
	
	public String getDescription() {
		return (String) yaml.get("description");
	}
	
	public Collection<String> getNodes() {
		String nodesQuery = "nodes";
		return YamlParserTools.getKeysForQuery(yaml, nodesQuery);
	}

	
	public Map<ConfigurationInstance, Map<String, ?>> getTemplateConfiguration(CompositeTemplateParserContext context, String templateAlias) throws PlatformManagerException {
		return new ConfigurationYamlParser(yaml, properties, context, templateAlias).parse();
	}
	
	
	/**
	 * The query depends on environment.type, so when that property is missing the keys under
	 * provision/default are listed. This needs non-null properties.
	 */
	public Collection<String> getLayersForProvisioning() {
		String provisionQuery = CommonCompositeTemplateYamlQueries.prepareProvisionQuery(properties);
		return YamlParserTools.getKeysForQuery(yaml, provisionQuery);
	}
	
	
	public Collection<String> getTemplateAliasesForProvisioning(String layerId) {
		return new TemplateProvisioningYamlParser(yaml, properties, layerId).parse();
	}
	
	
	public Collection<String> getTemplateProducts(String templateAlias) {
		String templateProductsQuery = CommonCompositeTemplateYamlQueries.prepareTemplateProductsQuery(templateAlias);
		return YamlParserTools.getKeysForQuery(yaml, templateProductsQuery);
	}
}
