/*
 * Serializes UM-GROUPS configuration objects as XML for Universal Messaging runtime components,
 * using the inherited XML handling and telling the base class that the objects it reads and writes
 * are GroupsBean instances.
 */
package com.zallador.platform.management.nirvana.configuration.groups.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;

import com.zallador.platform.management.configuration.common.serializer.XmlConfigurationSerializer;
import com.zallador.platform.management.nirvana.groups.GroupsBean;

/**
 * Class that acts as a {@code ConfigurationSerializer}.
 */
@Component(service = ConfigurationSerializer.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-GROUPS" })
public class GroupsConfigurationSerializer extends XmlConfigurationSerializer {

	// Sets the class on first call only; later calls return whatever the base class already holds.
	@Override
	public Class<?> getConfigurationObjectClass() {
		if(super.getConfigurationObjectClass() == null) {
			super.setConfigurationObjectClass(GroupsBean.class);
		}
		return super.getConfigurationObjectClass();
	}

}
