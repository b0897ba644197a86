/*
 * Registers the declarative UI binding for the SPM-NODEID configuration type on OSGI-SPM under the
 * PROCESS category; all behaviour is inherited, with the layout path /uibinding/SPM-NODEID.xml.
 */
package com.zallador.platform.management.spm.configuration.impl;

import com.zallador.platform.management.configuration.uibinding.spi.DeclarativeConfigurationUiBinder;

import org.osgi.service.component.annotations.Component;

@Component(service = com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBinder.class, property = { "runtimeComponentId=OSGI-SPM",
    "configurationTypeId=SPM-NODEID", "category=PROCESS", "uiBindingPath=/uibinding/SPM-NODEID.xml" })
public class ConfigurationUiBinder extends DeclarativeConfigurationUiBinder {
}
