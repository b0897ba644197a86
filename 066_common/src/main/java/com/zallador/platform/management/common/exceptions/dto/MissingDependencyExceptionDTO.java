/*
 * Error record for XML output whose cause part is a list of unsatisfied dependency names rather
 * than a nested error. It shares the root name error and the element order of the other records.
 */
package com.zallador.platform.management.common.exceptions.dto;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "error")
@XmlType(propOrder = { "message", "code", "explanation", "action", "entity" })
public class MissingDependencyExceptionDTO implements ExceptionEntity {
	private final static String SYSTEM_LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
	
	private String id;
	private String code;
	private String message;
	private String action;
	private String explanation;
	
	// Written as a cause wrapper element holding one entity element per string.
	private Collection<String> entity;

	// No-argument constructor used by JAXB when reading XML.
	public MissingDependencyExceptionDTO() {
		
	}
	
	// Leaves id unset.
	public MissingDependencyExceptionDTO(String code, String message, String action, String explanation, Collection<String> entity) {
		this.code = code;
		this.message = message;
		this.action = action;
		this.explanation = explanation;
		this.entity = entity;
	}
	
	@Override
	@XmlAttribute
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	@XmlElement
	public String getCode() {
		return code;
	}

	@Override
	@XmlElement
	public String getMessage() {
		return message;
	}

	@Override
	@XmlElement
	public String getAction() {
		return action;
	}

	@Override
	@XmlElement(name="description")
	public String getExplanation() {
		return explanation;
	}

	@Override
	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public void setExplanation(String description) {
		this.explanation = description;
	}

	@XmlElementWrapper(name = "cause")
	@XmlElement
	public Collection<String> getEntity() {
		return entity;
	}

	public void setEntity(final Collection<String> entity) {
		this.entity = entity;
	}

	@Override
	public String getCause() {
		final StringBuilder builder = new StringBuilder();
		
		if (entity != null) {
			builder.append(SYSTEM_LINE_SEPARATOR);
			builder.append("Unsatisfied dependencies:");
			builder.append(SYSTEM_LINE_SEPARATOR);
			
			for (String dep : entity) {
				builder.append(dep);
				builder.append(SYSTEM_LINE_SEPARATOR);
			}
		} 
		
		return builder.toString();
	}
}
