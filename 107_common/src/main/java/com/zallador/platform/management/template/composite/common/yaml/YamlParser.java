/*
 * Defines the single parse operation that every YAML parser implements, returning a T or throwing
 * PlatformManagerException.
 */
package com.zallador.platform.management.template.composite.common.yaml;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

/**
 * Default yaml parser interface
 */
public interface YamlParser<T> {
	
	public abstract T parse() throws PlatformManagerException;

}
