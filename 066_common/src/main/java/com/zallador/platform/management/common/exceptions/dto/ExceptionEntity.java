/*
 * Shared accessor contract for error records: read and set code, message, action and explanation,
 * and get the cause formatted as text whatever its underlying form.
 */
package com.zallador.platform.management.common.exceptions.dto;

public interface ExceptionEntity {

	String getId();

	String getCode();

	String getMessage();

	String getAction();

	String getExplanation();

	void setCode(String code);

	void setMessage(String message);

	void setAction(String action);

	void setExplanation(String description);

	String getCause();

}
