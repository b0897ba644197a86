/*
 * Declares a configuration UI binder that inherits all its behaviour from the declarative binder
 * base class.
 */
package com.zallador.platform.management.osgi.configuration.uibinding;

import com.zallador.platform.management.configuration.uibinding.spi.DeclarativeConfigurationUiBinder;

public class ConfigurationUiBinder extends DeclarativeConfigurationUiBinder {

}
