/*
 * Picks the sub resource kind for a configuration request from its type's model class and creates
 * it through one of four abstract methods that subclasses implement. The type id is resolved first
 * and the model second. If either lookup fails, or the model is null, the JAXB kind is used.
 * Otherwise models are tested in a fixed order: JAXB root element, then properties, then plain
 * string, with an error for anything else.
 */
package com.zallador.platform.management.configuration.rest;

import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.jvmoptions.JvmOptions;

import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import javax.ws.rs.core.Request;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Factory for sub resources
 */
abstract class ConfigurationSubResourceFactory {
    /**
     * Create a new sub resource dependent on the configuration identified in the uriInfo
     * @param configurationService
     * @param uriInfo
     * @param request
     * @param runtimeComponentId
     * @throws PlatformManagerException
     * @throws IOException
     */
    Object createSubResource(ConfigurationService configurationService,
                             UriInfo uriInfo,
                             Request request, String runtimeComponentId) throws IOException, PlatformManagerException {
        ConfigurationModelHelper configurationModelHelper =
            new ConfigurationModelHelper(configurationService, uriInfo, request);
        String configurationTypeId ;
        try
        {
            configurationTypeId = configurationModelHelper.getConfigurationTypeId(runtimeComponentId);
        } catch (Exception ex) {
            // Any exception from the id lookup, checked or not, ends here with a JAXB sub
            // resource.
            return createJaxbSubResource();
        }
        Class<?> configurationModel = configurationModelHelper.getConfigurationModel();
        if (configurationModel == null)
        {
            return createJaxbSubResource();
        }
        
        // Checked before the type ids below, so an annotated model with id REPOSITORY still gets
        // the JAXB or JVM options kind.
        if (configurationModel.isAnnotationPresent(XmlRootElement.class))
        {
        	// JvmOptions and its subclasses get their own kind.
        	if(JvmOptions.class.isAssignableFrom(configurationModel)) {
        		return createJvmOptionsSubResource();
        	}
        	else return createJaxbSubResource();
        }
        // Either listed type id selects properties even when the model is not a Properties type.
        if (Properties.class.isAssignableFrom(configurationModel) ||
        	"COMMON-SYSPROPS".equals(configurationTypeId) || "REPOSITORY".equals(configurationTypeId))
        {
            return createPropertiesSubResource();
        }
        if (String.class.isAssignableFrom(configurationModel))
        {
            return createStringSubResource();
        }
        // Reached for a model such as Integer; the error carries the model, the three supported
        // kinds and the type id.
        throw new PlatformManagerException("SPMCFRE0006", new Object[] {
                                               configurationModel,
                                               Arrays.asList(XmlRootElement.class, Properties.class,
                                                             String.class), configurationTypeId
                                           }, ConfigurationSubResourceFactory.class);
    }
    
    /**
     * Create a JVM options sub resource
     * @return
     */
    protected abstract Object createJvmOptionsSubResource();
    
    /**
     * Create a JAXB sub resource
     * @return
     */
    protected abstract Object createJaxbSubResource();

    /**
     * Create a properties sub resource
     * @return
     */
    protected abstract Object createPropertiesSubResource();

    /**
     * Create a string sub resource
     * @return
     */
    protected abstract Object createStringSubResource();
}
