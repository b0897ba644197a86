/*
 * Error record for XML output under the root element error. It holds an id, code, message, action,
 * explanation and an optional nested record of the same type. The nested links form a chain that
 * getCause walks to produce plain text. The id is written as an attribute, explanation as
 * description and the nested record as cause.
 */
package com.zallador.platform.management.common.exceptions.dto;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "error")
@XmlType(propOrder = { "message", "code", "explanation", "action", "entity" })
public class ExceptionDTO implements ExceptionEntity {
	// Falls back to CRLF when the line separator property is absent.
	private final static String SYSTEM_LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
	
	private String id;
	private String code;
	private String message;
	private String action;
	private String explanation;
	
	// Next record in the cause chain, where null ends the chain.
	private ExceptionDTO entity;
	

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

	@XmlElement(name = "cause")
	public ExceptionDTO getEntity() {
		return entity;
	}

	public void setEntity(final ExceptionDTO entity) {
		this.entity = entity;
	}

	@Override
	public String getCause() {
		ExceptionDTO tempEntity = entity;
		
		final StringBuilder builder = new StringBuilder();
		
		if (tempEntity != null) {

			while (tempEntity != null) {
				appendString(builder, "Caused By:");
				
				String causeCode = tempEntity.getCode();
				
				if (causeCode != null)
					builder.append(causeCode).append(':');
				
				appendString(builder, tempEntity.getMessage());
				appendString(builder, tempEntity.getExplanation());
				appendString(builder, tempEntity.getAction());
				
				tempEntity = tempEntity.getEntity();
			}
		}
		
		return builder.toString();
	}

	// Skips null, so a missing field adds no blank line.
	private void appendString(StringBuilder builder,String str) {
		if (str != null) {
			builder.append(str);
			builder.append(SYSTEM_LINE_SEPARATOR);
		}
	}
}
