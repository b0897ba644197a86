/*
 * Builds the slash-separated path strings that the YAML parsers pass to YamlQuery, for example
 * templates/web/products for alias web. All methods are static.
 */
package com.zallador.platform.management.template.composite.common.yaml;

import java.util.Properties;

public class CommonCompositeTemplateYamlQueries {

	protected CommonCompositeTemplateYamlQueries() {

	}
	
	public static String prepareProvisionQuery(Properties properties) {
		return String.format("provision/%s", getEnvironmentType(properties));
	}
	
	public static String prepareTemplateQuery(String templateAlias) {
		return String.format("templates/%s", templateAlias);
	}
	
	public static String prepareTemplateProductsQuery(String templateAlias) {
		return String.format("templates/%s/products", templateAlias);
	}
	
	/**
	 * Falls back to "default" when environment.type is unset, so prepareProvisionQuery then yields
	 * provision/default. A null Properties argument throws NullPointerException.
	 */
	public static String getEnvironmentType(Properties properties) {
		String envType = properties.getProperty("environment.type");
		return envType != null ? envType : "default";
	}
	
	public static String prepareLayerTemplatesQuery(String layerId) {
		return String.format("layers/%s/templates", layerId);
	}

	public static String prepareUiMetadataPrefixQuery() {
		return "uimetadata/prefix";
	}
	
	public static String prepareUiMetadataPropertiesQuery() {
		return "uimetadata/properties";
	}
}
