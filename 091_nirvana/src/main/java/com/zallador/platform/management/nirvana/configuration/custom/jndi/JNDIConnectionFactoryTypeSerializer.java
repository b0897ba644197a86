/*
 * Serializes UM-JNDI-CF configurations as XML through XmlConfigurationSerializer, mapping them to
 * JNDIConnectionFactoryBean.
 */
package com.zallador.platform.management.nirvana.configuration.custom.jndi;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;

import com.zallador.platform.management.configuration.common.serializer.XmlConfigurationSerializer;

@Component(service = ConfigurationSerializer.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-JNDI-CF" })
public  class JNDIConnectionFactoryTypeSerializer extends XmlConfigurationSerializer
{
	
	@Override
	public Class<?> getConfigurationObjectClass()
	{
		// The first call that finds no class set stores the bean class, and later calls return the
		// stored class.
		if(super.getConfigurationObjectClass() == null) {
		  super.setConfigurationObjectClass(JNDIConnectionFactoryBean.class);
		}
		return super.getConfigurationObjectClass();
	}
}
