package com.zallador.platform.management.nirvana.configuration.channels.impl;

import com.zallador.platform.management.configuration.common.serializer.XmlConfigurationSerializer;
import com.zallador.platform.management.nirvana.channelsandqueues.ChannelBean;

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
