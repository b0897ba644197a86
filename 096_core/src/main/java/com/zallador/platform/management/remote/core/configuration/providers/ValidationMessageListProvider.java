package com.zallador.platform.management.remote.core.configuration.providers;

import com.zallador.platform.management.common.configuration.dto.ValidationMessageListDTO;
import com.zallador.platform.management.remote.core.providers.BaseProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * ValidationMessageListProvider provides adequate filtering of properties of
 * {@link ValidationMessageListDTO} applied to each
 * {@link ValidationMessageDTO} item of the {@link ValidationMessageListDTO}
 * 
 */
public abstract class ValidationMessageListProvider extends BaseProvider<ValidationMessageListDTO> {

	private static final List<String> PROPS = Arrays.asList(new String[]{"message", "details", "severity"});
	/**
	 * Same three names as PROPS. Unlike the configuration providers, no property is left out of
	 * the defaults.
	 */
	private static final List<String> DEFAULT_PROPERTIES = Arrays.asList(new String[] { "message", "details", "severity"});

	public ValidationMessageListProvider() {
		super(PROPS, DEFAULT_PROPERTIES, ValidationMessageListDTO.class);
	}

	/**
	 * Returns collection of {@link ValidationMessageDTO} items from the
	 * {@link ValidationMessageListDTO} object.
	 */
	@Override
	protected Collection<?> getCollectionToConvert(ValidationMessageListDTO object) {
		// The messages inside the DTO, not the wrapper, are the items handed on for conversion.
		return object.getValidationMessages();
	}

}
