package com.zallador.platform.management.nirvana.configuration.custom.jndi;

import com.zallador.platform.management.configuration.common.serializer.XmlConfigurationSerializer;

public  class JNDIConnectionFactoryTypeSerializer extends XmlConfigurationSerializer
{
	
	/**
	 * Sets JNDIConnectionFactoryBean as the bound class on the first call; later calls return the
	 * class already set.
	 */
	@Override
	public Class<?> getConfigurationObjectClass()
	{
		if(super.getConfigurationObjectClass() == null) {
		  super.setConfigurationObjectClass(JNDIConnectionFactoryBean.class);
		}
		return super.getConfigurationObjectClass();
	}
}
