/*
 * Builds a ConfigurationTypeDTO from any ConfigurationType by copying its values through setters.
 */
package com.zallador.platform.management.common.configuration.dto;

import com.zallador.platform.management.common.configuration.ConfigurationType;

public final class ConfigurationTypeDTOFactory {

    private ConfigurationTypeDTOFactory() {
    }

    /**
     * restartRequired is never set here, so it stays false. Unlike the DTO's copying constructor,
     * a null category is not replaced with OTHER but passed to CategoryDTO as it is.
     */
    public static ConfigurationTypeDTO createConfigurationType(ConfigurationType configurationType) {
        ConfigurationTypeDTO configurationTypeDTO = new ConfigurationTypeDTO();
        configurationTypeDTO.setId(configurationType.getId());
        configurationTypeDTO.setDisplayName(configurationType.getDisplayName());
        configurationTypeDTO.setDescription(configurationType.getDescription());
        // setCategory wraps its argument in another CategoryDTO, so two wrappers are built.
        CategoryDTO categroyDto = new CategoryDTO(configurationType.getCategory());
        configurationTypeDTO.setCategory(categroyDto);
        configurationTypeDTO.setContentType(configurationType.getContentType());
        return configurationTypeDTO;
    }

}
