/*
 * Registers an XML serializer for COMMON-JDBC on every runtime component, binding JDBCSettings and
 * JDBCSettings.xsd. It writes an explicit UTF-8 XML declaration and opens the schema itself from
 * the classpath.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.JDBCSettings;

import java.io.InputStream;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-JDBC"})
public class CommonJDBCConfigurationSerializer extends XmlConfigurationSerializer {

	@Override
	public Class<?> getConfigurationObjectClass() {
		return JDBCSettings.class;
	}

	@Override
	protected String getValidatingSchemaName() {
		return "JDBCSettings.xsd"; //$NON-NLS-1$
	}

	@Override
	protected String getXmlDeclaration() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"; //$NON-NLS-1$
	}

	@Override
	protected InputStream getValidatingSchemaStream() {
		// With the slash prefix, the name JDBCSettings.xsd becomes /JDBCSettings.xsd, which is
		// looked up from the classpath root; a missing resource gives a null stream rather than an
		// exception.
		String schemaName= "/" + getValidatingSchemaName(); //$NON-NLS-1$
		return CommonJDBCConfigurationSerializer.class.getResourceAsStream(schemaName);
	}
}
