/*
 * Declares a binder that adds nothing to the declarative configuration UI binder it extends.
 */
package com.zallador.platform.management.osgi.configuration.ui;

import com.zallador.platform.management.configuration.uibinding.spi.DeclarativeConfigurationUiBinder;

public class JvmOptionsUiBinder extends DeclarativeConfigurationUiBinder   {

}
