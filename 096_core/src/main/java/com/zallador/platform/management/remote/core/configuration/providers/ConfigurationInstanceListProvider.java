/*
 * Shared base for the CSV and TSV writers of ConfigurationInstanceListDTO. The constructor gives
 * the base provider three things: every instance property name that may be written, the subset
 * used by default, and the DTO class. For each list object, getCollectionToConvert then hands over
 * the inner collection of instances that gets converted. Subclasses add only the media type and
 * the delimiter converter.
 */
package com.zallador.platform.management.remote.core.configuration.providers;

import static com.zallador.platform.management.remote.core.configuration.providers.CommonConfigurationProperties.DESCRIPTION;
import static com.zallador.platform.management.remote.core.configuration.providers.CommonConfigurationProperties.DISPLAY_NAME;
import static com.zallador.platform.management.remote.core.configuration.providers.CommonConfigurationProperties.ID;

import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceListDTO;
import com.zallador.platform.management.remote.core.providers.BaseProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * ConfigurationInstanceListProvider provides adequate filtering of properties
 * of {@link ConfigurationInstanceDTO} applied to each
 * {@link ConfigurationInstanceDTO} item of the
 * {@link ConfigurationInstanceListDTO}
 * 
 */
abstract class ConfigurationInstanceListProvider extends
		BaseProvider<ConfigurationInstanceListDTO> {

	/**
	 * Seven permitted property names. id, displayName and description come from
	 * CommonConfigurationProperties; the rest are local literals.
	 */
	private static final List<String> PROPS = Arrays.asList(new String[] { ID, "configurationTypeId",
			DISPLAY_NAME, DESCRIPTION, "runtimeComponentId", "URL", "encoding" });

	/**
	 * Four of the seven names in PROPS: id, configurationTypeId, displayName and URL. Description,
	 * runtimeComponentId and encoding are left out of the default set.
	 */
	private static final List<String> DEFAULT_PROPERTIES = Arrays.asList(new String[] { ID, "configurationTypeId", DISPLAY_NAME, "URL" });

	public ConfigurationInstanceListProvider() {
		super(PROPS, DEFAULT_PROPERTIES, ConfigurationInstanceListDTO.class);
	}

	/**
	 * Returns collection of {@link ConfigurationInstanceDTO} items from the
	 * {@link ConfigurationInstanceListDTO} object.
	 */
	@Override
	protected Collection<?> getCollectionToConvert(ConfigurationInstanceListDTO object) {
		// The instances collection is returned as the DTO holds it; this method does not check it
		// for null or empty.
		return object.getConfigurationInstancesDTOs();
	}

}
