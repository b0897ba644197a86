/*
 * Registers an XML serializer service for COMMON-PROXY-INSTALLATION on every runtime component. It
 * hands the base XmlConfigurationSerializer CommonProxyInstallation as the object class and
 * CommonProxyInstallation.xsd as the validating schema name. The platform variant of this type has
 * its own serializer.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallation.CommonProxyInstallation;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-PROXY-INSTALLATION"})
public class CommonProxyInstallationConfigurationSerializer extends XmlConfigurationSerializer {
    private static final String COMMON_PROXY_INSTALLATION_XSD_NAME = "CommonProxyInstallation.xsd"; //$NON-NLS-1$

    @Override
    public Class<?> getConfigurationObjectClass() {
        return CommonProxyInstallation.class;
    }

    @Override
    protected String getValidatingSchemaName() {
        return COMMON_PROXY_INSTALLATION_XSD_NAME;
    }
}
