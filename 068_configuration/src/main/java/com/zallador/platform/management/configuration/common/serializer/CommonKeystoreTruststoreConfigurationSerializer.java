package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.keystore.KeystoreTruststoreSettings;

import java.io.InputStream;

/**
 * Serializes KeystoreTruststoreSettings with an explicit UTF-8 declaration and a schema loaded
 * from the classpath.
 */
// One schema for COMMON-KEYSTORES and COMMON-TRUSTSTORES: OSGI-INF/blueprint/serializers.xml registers it for the truststores.
@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-KEYSTORES"})
public class CommonKeystoreTruststoreConfigurationSerializer extends XmlConfigurationSerializer {

	@Override
	public Class<?> getConfigurationObjectClass() {
		return KeystoreTruststoreSettings.class;
	}

	@Override
	protected String getValidatingSchemaName() {
		return "KeystoreTruststoreSettings.xsd"; //$NON-NLS-1$
	}
	
	@Override
	protected String getXmlDeclaration() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"; //$NON-NLS-1$
	}

	/**
	 * Because of the leading "/", only the loader of the class named here matters, not its
	 * package.
	 */
	@Override
	protected InputStream getValidatingSchemaStream() {
		String schemaName= "/" + getValidatingSchemaName(); //$NON-NLS-1$
		return CommonJDBCConfigurationSerializer.class.getResourceAsStream(schemaName);
	}
}
