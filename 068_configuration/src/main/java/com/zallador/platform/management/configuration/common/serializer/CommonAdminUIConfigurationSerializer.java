/*
 * Registers a plain-text serializer as an OSGi ConfigurationSerializer service for COMMON-ADMINUI
 * on any runtime component, adding nothing to PlainTextConfigurationSerializer.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-ADMINUI"})
public class CommonAdminUIConfigurationSerializer extends PlainTextConfigurationSerializer {

}
