/*
 * Wraps LanguageDTO objects as a "provisioning" XML root with languages/language elements, and
 * marks the class for CSV/TSV output with the collection as its element wrapper.
 */
package com.zallador.platform.management.common.repository.dto;

import com.zallador.platform.management.common.annotations.CsvTsvElementWrapper;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="provisioning")
@CsvTsvRootElement
public class LanguageListDTO implements Serializable {

	private static final long 		serialVersionUID	= 264465640119726718L;
	private Collection<LanguageDTO> languages;
	

	@XmlElementWrapper(name = "languages")
    @XmlElement(name = "language")
    @CsvTsvElementWrapper
	public Collection<LanguageDTO> getLanguageDTOs() {
		return languages;
	}

	public void setLanguageDTOs(Collection<LanguageDTO> languages) {
		this.languages = languages;
	}
	
	/**
	 * The collection starts null and is never created on demand, so a modifiable collection must
	 * be set through setLanguageDTOs before adding; otherwise this throws NullPointerException.
	 */
	public void addLanguageDTO(LanguageDTO language) {
		languages.add(language);
	}
}
