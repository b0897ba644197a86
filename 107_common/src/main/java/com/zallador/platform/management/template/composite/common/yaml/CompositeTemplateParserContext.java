package com.zallador.platform.management.template.composite.common.yaml;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.util.Properties;

/**
 * Context where the required information for parsing and re-evaluating yaml values could be stored.
 */
public interface CompositeTemplateParserContext {

	/**
	 * Add a property to the context
	 * @param key
	 * @param value
	 */
	public void putProperty(String key, String value);	
	
	
	/**
	 * Properties used to substitute variables in a template's configuration subtree before it is
	 * read.
	 */
	public Properties getPropertiesForScopeInstance() throws PlatformManagerException;
	
	public Properties getPropertiesForScopeFiles() throws PlatformManagerException;
}
