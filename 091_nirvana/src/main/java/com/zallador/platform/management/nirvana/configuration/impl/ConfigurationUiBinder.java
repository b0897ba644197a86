/*
 * Registers the declarative UI binder for the COMMON-PORTS type in every category of
 * Universal-Messaging-* components. It points the binder at /uibinding/COMMON-PORTS.xml, and all
 * its behaviour comes from the superclass.
 */
package com.zallador.platform.management.nirvana.configuration.impl;

import org.osgi.service.component.annotations.Component;

import com.zallador.platform.management.configuration.uibinding.spi.DeclarativeConfigurationUiBinder;

@Component(service = com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBinder.class, property = { "runtimeComponentId=Universal-Messaging-*",
    "configurationTypeId=COMMON-PORTS", "category=*", "uiBindingPath=/uibinding/COMMON-PORTS.xml" })
public class ConfigurationUiBinder extends DeclarativeConfigurationUiBinder {

}
