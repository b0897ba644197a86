/*
 * Registers an XML serializer service for COMMON-LICLOC on every runtime component. It binds
 * LicenseLocation as the object class and LicenseLocation.xsd as the schema name for the base
 * class.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.licenselocation.LicenseLocation;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-LICLOC"})
public class CommonLicLocConfigurationSerializer extends XmlConfigurationSerializer {

	@Override
	public Class<?> getConfigurationObjectClass() {
		return LicenseLocation.class;
	}

	@Override
	protected String getValidatingSchemaName() {
		return "LicenseLocation.xsd"; //$NON-NLS-1$
	}
}
