package com.zallador.platform.management.nirvana.configuration.channels.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;

import com.zallador.platform.management.configuration.common.serializer.XmlConfigurationSerializer;
import com.zallador.platform.management.nirvana.channelsandqueues.ChannelBean;

@Component(service = ConfigurationSerializer.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-CHANNELS" })
public class ChannelsConfigurationSerializer extends XmlConfigurationSerializer {

	/**
	 * Returns the specific class type for the provided object to be serialized.
	 * 
	 * @return the ChannelBean Runtime Class type
	 */
	@Override
	public Class<?> getConfigurationObjectClass() {
		// Sets ChannelBean as the object class on the first call, so later calls return the value
		// already held by the superclass.
		if (super.getConfigurationObjectClass() == null) {
			super.setConfigurationObjectClass(ChannelBean.class);
		}
		return super.getConfigurationObjectClass();
	}
}
