/*
 * Shared base for the CSV and TSV writers of ConfigurationTypeListDTO. The constructor gives the
 * base provider three things: the allowed type property names, the default subset, and the DTO
 * class. For each list object, getCollectionToConvert then supplies the inner collection of types
 * that gets converted. Subclasses add only the media type and the delimiter converter.
 */
package com.zallador.platform.management.remote.core.configuration.providers;

import static com.zallador.platform.management.remote.core.configuration.providers.CommonConfigurationProperties.DESCRIPTION;
import static com.zallador.platform.management.remote.core.configuration.providers.CommonConfigurationProperties.DISPLAY_NAME;
import static com.zallador.platform.management.remote.core.configuration.providers.CommonConfigurationProperties.ID;

import com.zallador.platform.management.common.configuration.dto.ConfigurationTypeListDTO;
import com.zallador.platform.management.remote.core.providers.BaseProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * ConfigurationTypeListProvider provides adequate filtering of properties of
 * {@link ConfigurationTypeDTO} applied to each {@link ConfigurationTypeDTO}
 * item of the {@link ConfigurationTypeListDTO}
 * 
 */
abstract class ConfigurationTypeListProvider extends BaseProvider<ConfigurationTypeListDTO> {

	/**
	 * Kept in a constant because the name appears in both PROPS and DEFAULT_PROPERTIES.
	 */
	private static final String CATEGORY_DISPLAY_NAME = "category.displayName";

	/**
	 * Kept in a constant because the name appears in both PROPS and DEFAULT_PROPERTIES.
	 */
	private static final String CONTENT_TYPE = "contentType";

	/**
	 * Seven permitted names. id, displayName and description are the shared constants;
	 * 'category.id' and 'restartRequired' appear only here.
	 */
	private static final List<String> PROPS = Arrays.asList(new String[] { ID, DISPLAY_NAME,
			DESCRIPTION, "category.id", CATEGORY_DISPLAY_NAME, "restartRequired", CONTENT_TYPE });

	/**
	 * Four of the seven names: id, displayName, category.displayName and contentType. Description,
	 * category.id and restartRequired are left out of the default set.
	 */
	private static final List<String> DEFAULT_PROPERTIES = Arrays.asList(new String[] { ID, DISPLAY_NAME,
			CATEGORY_DISPLAY_NAME, CONTENT_TYPE });

	public ConfigurationTypeListProvider() {
		super(PROPS, DEFAULT_PROPERTIES, ConfigurationTypeListDTO.class);
	}

	/**
	 * Returns collection of {@link ConfigurationTypeDTO} items from the
	 * {@link ConfigurationTypeListDTO} object.
	 */
	@Override
	protected Collection<?> getCollectionToConvert(ConfigurationTypeListDTO object) {
		// The types collection is returned as the DTO holds it; this method does not check it for
		// null or empty.
		return object.getConfigurationTypeDTOs();
	}

}
