package com.zallador.platform.management.nirvana.configuration.realms.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;

import com.zallador.platform.management.configuration.common.serializer.XmlConfigurationSerializer;
import com.zallador.platform.management.nirvana.realms.RealmACLsBean;

/**
 * This class defines a set of methods used to serialize and UN-marshall java object representation of a Realm ACL.
 * 
 * 
 */
@Component(service = ConfigurationSerializer.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-REALM-ACL" })
public class RealmsAclConfigurationSerializer extends XmlConfigurationSerializer
{
	@Override	
	public  Class<?> getConfigurationObjectClass()
	{
		// The class is set lazily on first use, so a class already set through the superclass is
		// kept rather than overwritten.
		if (super.getConfigurationObjectClass()==null)
        {
            super.setConfigurationObjectClass(RealmACLsBean.class);
        }

		return super.getConfigurationObjectClass();
	}
}
