package com.zallador.platform.management.spm.configuration.impl;

import com.zallador.platform.management.configuration.uibinding.spi.DeclarativeConfigurationUiBinder;

/**
 * Has no members of its own; all behaviour comes from DeclarativeConfigurationUiBinder.
 */
public class ConfigurationUiBinder extends DeclarativeConfigurationUiBinder {
}
