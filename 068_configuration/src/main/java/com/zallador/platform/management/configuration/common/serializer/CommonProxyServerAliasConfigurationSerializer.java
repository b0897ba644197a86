/*
 * Registers an XML serializer service for COMMON-PROXY on every runtime component. It binds the
 * object class to Proxy and the validating schema name to ProxyServerAliasSettings.xsd for the
 * base XmlConfigurationSerializer.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.proxyserversettings.Proxy;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-PROXY"})
public class CommonProxyServerAliasConfigurationSerializer extends XmlConfigurationSerializer {
    private static final String PROXY_ALIAS_SETTINGS_XSD_NAME = "ProxyServerAliasSettings.xsd"; //$NON-NLS-1$

    @Override
    public Class<?> getConfigurationObjectClass() {
        return Proxy.class;
    }

    @Override
    protected String getValidatingSchemaName() {
        return PROXY_ALIAS_SETTINGS_XSD_NAME;
    }
}
