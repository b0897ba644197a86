/*
 * Serializes UM-JNDI-DEST destination configurations as XML through XmlConfigurationSerializer,
 * mapping them to JNDIDestinationBean.
 */
package com.zallador.platform.management.nirvana.configuration.custom.jndi;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;

import com.zallador.platform.management.configuration.common.serializer.XmlConfigurationSerializer;

/**
 * JNDI destination serializer
 * 
 */
@Component(service = ConfigurationSerializer.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-JNDI-DEST" })
public class JNDIDestTypeSerializer extends XmlConfigurationSerializer
{

	@Override
	public Class<?> getConfigurationObjectClass() {
		// The first call that finds no class set stores JNDIDestinationBean, and later calls
		// return the stored class.
		if(super.getConfigurationObjectClass() == null) {
		  super.setConfigurationObjectClass(JNDIDestinationBean.class);
		}
		return super.getConfigurationObjectClass();
	}
}
