package com.zallador.platform.management.nirvana.configuration.impl;

import com.zallador.platform.management.configuration.uibinding.spi.DeclarativeConfigurationUiBinder;

/**
 * All behaviour comes from DeclarativeConfigurationUiBinder, and this subclass adds nothing of its
 * own.
 */
public class ConfigurationUiBinder extends DeclarativeConfigurationUiBinder {

}
