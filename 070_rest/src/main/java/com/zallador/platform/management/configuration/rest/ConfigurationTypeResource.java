/*
 * Serves the configuration types of a runtime component through the GET endpoints inherited from
 * ConfigurationResource under /configuration/types. The inherited request handling asks
 * getConfigurationElements for one or all types. convertToListDto then turns each type into a DTO
 * inside one list DTO, which becomes the response body.
 */
package com.zallador.platform.management.configuration.rest;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.configuration.dto.ConfigurationTypeDTO;
import com.zallador.platform.management.common.configuration.dto.ConfigurationTypeDTOFactory;
import com.zallador.platform.management.common.configuration.dto.ConfigurationTypeListDTO;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.ws.rs.Path;
import org.osgi.service.component.annotations.Component;

/**
 * Resource to provide Configuration information
 * 
 */
/*
 * The component only hands the services to the static fields of BaseConfiguration, which every
 * resource of this package reads.
 */
@Component(service = {})
@Path("/configuration/types")
public class ConfigurationTypeResource extends ConfigurationResource<ConfigurationType, ConfigurationTypeListDTO> {
    
    @Override
    protected Collection<ConfigurationType> getConfigurationElements(String runtimeComponentId, String configurationTypeId)
        throws IOException, PlatformManagerException {
        
        Collection<ConfigurationType> configurationTypes;
        // A null id comes from the endpoint without an id segment and means every type of the
        // component.
        if (configurationTypeId == null) {
            configurationTypes = getConfigurationService().getConfigurationTypes(runtimeComponentId);
        } else {
            // A single lookup is wrapped in a one-element list so both cases share the same
            // conversion.
            configurationTypes = new ArrayList<ConfigurationType>();
            configurationTypes.add(getConfigurationService().getConfigurationType(runtimeComponentId, configurationTypeId));
        }
        return configurationTypes;
    }
    
    @Override
    protected ConfigurationTypeListDTO convertToListDto(Collection<ConfigurationType> configurationTypes) {
        
        ConfigurationTypeListDTO dto = new ConfigurationTypeListDTO();
        // DTOs are added in the collection's iteration order; an empty collection yields an empty
        // list DTO.
        for (ConfigurationType configurationType: configurationTypes) {
            ConfigurationTypeDTO configurationTypeDTO =
                ConfigurationTypeDTOFactory.createConfigurationType(configurationType);
            
            dto.addConfigurationType(configurationTypeDTO);
        }
        return dto;
    }
}
