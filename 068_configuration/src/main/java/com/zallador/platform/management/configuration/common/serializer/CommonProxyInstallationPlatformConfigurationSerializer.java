/*
 * Registers an XML serializer service for COMMON-PROXY-INSTALLATION-PLATFORM on every runtime
 * component. It hands the base XmlConfigurationSerializer CommonProxyInstallationPlatform as the
 * object class and CommonProxyInstallationPlatform.xsd as the validating schema name. It is
 * separate from the COMMON-PROXY-INSTALLATION serializer.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallationplatform.CommonProxyInstallationPlatform;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-PROXY-INSTALLATION-PLATFORM"})
public class CommonProxyInstallationPlatformConfigurationSerializer extends XmlConfigurationSerializer {
    private static final String COMMON_PROXY_INSTALLATION_PLATFORM_XSD_NAME = "CommonProxyInstallationPlatform.xsd"; //$NON-NLS-1$

    @Override
    public Class<?> getConfigurationObjectClass() {
        return CommonProxyInstallationPlatform.class;
    }

    @Override
    protected String getValidatingSchemaName() {
        return COMMON_PROXY_INSTALLATION_PLATFORM_XSD_NAME;
    }
}
