/*
 * Shared base for parsers that read an already-loaded YAML map together with a set of properties.
 * Subclasses implement parse and use the protected helpers to turn loosely typed YAML values into
 * Integer, String or Boolean; the constructor stores both references as given.
 */
package com.zallador.platform.management.template.composite.common.yaml;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.template.composite.common.DslVersion;

import java.util.Map;
import java.util.Properties;

public abstract class BaseYamlParser <T> implements YamlParser<T> {

	protected Map<String, ?> yaml = null;
	protected Properties properties = null;

	protected BaseYamlParser(Map<String, ?> yaml, Properties properties) {
		this.yaml = yaml;
		this.properties = properties;
	}

	/**
	 * A missing dslVersion key yields the default version. Only a String is accepted, so an
	 * unquoted value such as 1.0, which YAML loads as a number, is rejected with a hint to quote
	 * it.
	 */
	public DslVersion getDslVersion() {
		Object o = yaml.get("dslVersion");
		if(null == o) {
			return DslVersion.getDefault();
		}
		else if( o instanceof String) {
			return DslVersion.parse(o.toString());
		}
		else {
			throw new IllegalArgumentException( String.format("Unexpected value type for dslVersion: %s. "
					+ "Enclose the value in double quotes and try again.", o.getClass()));
		}
	}


	/**
	 * Null passes through. Any non-Integer is parsed from its string form, so "42" gives 42, while
	 * "4.2" or a Double fails with a PlatformManagerException naming the value's type and the
	 * field.
	 */
	protected Integer asInteger(Object o, String field) throws PlatformManagerException {
		if(null == o) {
			return null;
		}
		else if( o instanceof Integer) {
			return (Integer) o;
		}
		else {
			try {
				return Integer.valueOf(o.toString());
			}
			catch(NumberFormatException e) {
				throw new PlatformManagerException("SPMCTCE0000", new String[]{o.getClass().getSimpleName(), field}, e, BaseYamlParser.class);
			}
		}
	}
	
	protected String asString(Object o) {
		if(null == o) {
			return null;
		}
		else {
			return o.toString();
		}
	}
	
	
	/**
	 * Boolean.valueOf is true only for "true", ignoring case, so "yes" or 1 give false; null
	 * returns the given default.
	 */
	protected Boolean asBoolean(Object o, Boolean defaultIfNull) {
		if(null == o) {
			return defaultIfNull;
		}
		else if( o instanceof Boolean) {
			return (Boolean) o;
		}
		else {
			return Boolean.valueOf(o.toString());
		}
	}
}
