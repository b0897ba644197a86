/*
 * Error record for XML output whose cause part is a collection of validation message lists.
 * getCause turns the first list into plain text: message, details and severity on separate lines
 * for each entry. It uses the same root name error and element order as the other records.
 */
package com.zallador.platform.management.common.exceptions.dto;

import com.zallador.platform.management.common.configuration.dto.ValidationMessageDTO;
import com.zallador.platform.management.common.configuration.dto.ValidationMessageListDTO;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "error")
@XmlType(propOrder = { "message", "code", "explanation", "action", "entity" })
public class ValidationExceptionDTO implements ExceptionEntity {
	private final static String SYSTEM_LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
	
	private String id;
	private String code;
	private String message;
	private String action;
	private String explanation;
	
	// Each list is written through its own XML element mapping inside a cause wrapper.
	private Collection<ValidationMessageListDTO> entity;
	
	// No-argument constructor used by JAXB when reading XML.
	public ValidationExceptionDTO() {
		
	}
	
	
	// Leaves id unset.
	public ValidationExceptionDTO(String code, String message, String action, String explanation, Collection<ValidationMessageListDTO> entity) {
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
	@XmlElementRef
	public Collection<ValidationMessageListDTO> getEntity() {
		return entity;
	}

	public void setEntity(final Collection<ValidationMessageListDTO> entity) {
		this.entity = entity;
	}

	@Override
	public String getCause() {
		final StringBuilder builder = new StringBuilder();
		
		if (entity != null) {
			builder.append(SYSTEM_LINE_SEPARATOR);
			builder.append("Caused By:");
			builder.append(SYSTEM_LINE_SEPARATOR);
			
			// only the first message list is reported
			ValidationMessageListDTO validationMessageList = entity.iterator().next();
			
			// Each message adds three lines: message, details and severity. Null values appear as
			// the text null. For one message "m" with details "d" and severity ERROR, the body
			// after the heading is "m", "d", "ERROR", each followed by a separator.
			for (ValidationMessageDTO validationMessage : validationMessageList.getValidationMessages()) {
				builder.append(validationMessage.getMessage());
				builder.append(SYSTEM_LINE_SEPARATOR);
				builder.append(validationMessage.getDetails());
				builder.append(SYSTEM_LINE_SEPARATOR);
				builder.append(validationMessage.getSeverity());
				builder.append(SYSTEM_LINE_SEPARATOR);
			}
		} 
		
		return builder.toString();
	}
}
