/*
 * Registers an XML serializer as an OSGi service for COMMON-CLUSTER on every runtime component,
 * matched by the wildcard id. It gives the base XmlConfigurationSerializer ClusterSettings as the
 * object class and ClusterSettings.xsd as the validating schema name.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.clustersettings.ClusterSettings;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-CLUSTER"})
public class CommonClusterConfigurationSerializer extends XmlConfigurationSerializer {
	private static final String CLUSTER_SETTINGS_XSD_NAME = "ClusterSettings.xsd"; //$NON-NLS-1$

	@Override
	public Class<?> getConfigurationObjectClass() {
		return ClusterSettings.class;
	}

	@Override
	protected String getValidatingSchemaName() {
		return CLUSTER_SETTINGS_XSD_NAME;
	}
}
