/*
 * Converts in both directions between the Language model and LanguageDTO by copying code, display
 * name and state.
 */
package com.zallador.platform.management.common.repository.dto;

import com.zallador.platform.management.common.repository.Language;

public final class LanguageDTOFactory {

	public static LanguageDTO create(Language language) {
		LanguageDTO languageDto = new LanguageDTO();
		languageDto.setDisplayName(language.getDisplayName());
		languageDto.setCode(language.getCode());
		languageDto.setState(language.getState());
		return languageDto;
	}

	/**
	 * Passes the three values to the Language constructor in code, display name, state order; a
	 * null DTO throws NullPointerException.
	 */
	public static Language create(LanguageDTO languageDto) {
		return new Language(languageDto.getCode(), languageDto.getDisplayName(), languageDto.getState());
	}
}
