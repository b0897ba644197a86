/*
 * Registers an XML serializer for COMMON-SMTP on every runtime component, using EmailSettings as
 * the object class and EmailSettings.xsd as the schema name. It also overrides the XML declaration
 * with an explicit UTF-8 header and loads the schema stream itself from the classpath.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.configuration.common.types.emailsettings.EmailSettings;

import java.io.InputStream;
import java.util.Collection;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-SMTP"})
public class CommonEmailConfigurationSerializer extends XmlConfigurationSerializer {
	Collection<ValidationMessage> errors= null;

	@Override
	public Class<?> getConfigurationObjectClass() {
		return EmailSettings.class;
	}

	@Override
	protected String getValidatingSchemaName() {
		return "EmailSettings.xsd"; //$NON-NLS-1$
	}

	@Override
	protected String getXmlDeclaration() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"; //$NON-NLS-1$
	}

	@Override
	protected InputStream getValidatingSchemaStream() {
		// The leading slash makes getResourceAsStream resolve the name from the classpath root
		// instead of this class's package; if the file is absent the result is null.
		String schemaName= "/" + getValidatingSchemaName(); //$NON-NLS-1$
		return CommonEmailConfigurationSerializer.class.getResourceAsStream(schemaName);
	}
}
