/*
 * Holds metadata for a configuration type for XML binding, as a two-dimensional array of parameter
 * strings written under a "parameters" wrapper plus a map of named string attributes.
 */
package com.zallador.platform.management.configuration.common.types.configurationtypemetadata;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ConfigurationTypeMetadata {
	private String[][] parameters;
	
	/**
	 * Created once and final, so getAttributes never returns null; entries are added through the
	 * returned map, as there is no setter.
	 */
	private final Map<String, String> attributes = new HashMap<String, String>();

	@XmlElementWrapper(name="parameters")
	@XmlElement(name="property")
	public String[][] getParameters() {
		return parameters;
	}
	
	@XmlElement
	public Map<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * Stores the array reference as given; getParameters returns null until this is called.
	 */
	public void setParameters(String[][] parameters) {
		this.parameters = parameters;
	}
}
