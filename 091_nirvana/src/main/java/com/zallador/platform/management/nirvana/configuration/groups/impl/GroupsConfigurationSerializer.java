package com.zallador.platform.management.nirvana.configuration.groups.impl;

import com.zallador.platform.management.configuration.common.serializer.XmlConfigurationSerializer;
import com.zallador.platform.management.nirvana.groups.GroupsBean;

/**
 * Class that acts as a {@code ConfigurationSerializer}.
 */
public class GroupsConfigurationSerializer extends XmlConfigurationSerializer {

	@Override
	public Class<?> getConfigurationObjectClass() {
		// The class is set to GroupsBean only when none is set yet, so a class set beforehand is
		// kept.
		if(super.getConfigurationObjectClass() == null) {
			super.setConfigurationObjectClass(GroupsBean.class);
		}
		return super.getConfigurationObjectClass();
	}

}
