/*
 * Registers an XML serializer service for COMMON-JVM-OPTIONS on every runtime component. It tells
 * the base XmlConfigurationSerializer to map data to JvmOptions and to validate against the schema
 * named JvmOptions.xsd.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.jvmoptions.JvmOptions;

/**
 * Jvm Options configuration serializer class.
 */
@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-JVM-OPTIONS"})
public class CommonJvmOptionsConfigurationSerializer extends XmlConfigurationSerializer {
    @Override
    protected String getValidatingSchemaName() {
        return "JvmOptions.xsd"; //$NON-NLS-1$
    }
    
    @Override
    public Class<?> getConfigurationObjectClass() {
        return JvmOptions.class;
    }
}
