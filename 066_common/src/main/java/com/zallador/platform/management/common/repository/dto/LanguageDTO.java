/*
 * Carries a language's code, display name and state, exposed to JAXB as a "language" element and
 * to the project's CSV/TSV annotations, which tag the three getters with ids 1, 2 and 3. Only code
 * and display name carry @XmlElement; the state getter is annotated for CSV/TSV alone.
 */
package com.zallador.platform.management.common.repository.dto;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.repository.LanguageSate;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "language")
@XmlType(name = "language")
@CsvTsvRootElement
public class LanguageDTO implements Serializable{

	private static final long serialVersionUID = 2696346376543547565L;
	private String code;
	private String displayName;
	private LanguageSate state;

	@XmlElement
	@CsvTsvProperty(id = "1")
	public String getCode() {
		return code;
	}

	public void setCode(String name) {
		this.code = name;
	}

	@XmlElement
	@CsvTsvProperty(id = "2")
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	@CsvTsvProperty(id = "3")
	public LanguageSate getState() {
		return this.state;
	}
	
	public void setState(LanguageSate state)
	{
		this.state = state;
	}
}
