/*
 * Serializes UM-ZONE configurations to and from XML through the inherited
 * XmlConfigurationSerializer, binding them to ZoneBean. The bound class is set lazily on the first
 * call to getConfigurationObjectClass and reused afterwards.
 */
package com.zallador.platform.management.nirvana.configuration.zones;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;

import com.zallador.platform.management.configuration.common.serializer.XmlConfigurationSerializer;
import com.zallador.platform.management.nirvana.zones.ZoneBean;

/**
 * 
 * Zones Configuration Serializer
 *
 */
@Component(service = ConfigurationSerializer.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-ZONE" })
public class ZonesConfigurationSerializer extends XmlConfigurationSerializer {
		
	@Override
	public Class<?> getConfigurationObjectClass() {
        // The null check keeps any class already set on the superclass instead of overwriting it
        // with ZoneBean.
        if ( super.getConfigurationObjectClass() == null ) {
        	super.setConfigurationObjectClass(ZoneBean.class);
        }
        return super.getConfigurationObjectClass();
    }

	
}
