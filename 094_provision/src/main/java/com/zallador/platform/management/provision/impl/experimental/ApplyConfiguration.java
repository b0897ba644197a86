/*
 * An experimental operation that asks the Equinox Configurator service to apply configuration
 * without a restart. The service is bound and unbound through the set and unset methods into an
 * AtomicReference. An IOException from applying is logged and not rethrown.
 */
package com.zallador.platform.management.provision.impl.experimental;

import com.zallador.platform.management.provision.ext.Operation;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.equinox.internal.provisional.configurator.Configurator;
import org.slf4j.Logger;

public class ApplyConfiguration implements Operation {
	private static Logger logger = LoggerFactory.getSlf4jLogger(ApplyConfiguration.class);

	private AtomicReference<Configurator> configurator = new AtomicReference<Configurator>();
	
	public void apply() {
		try {
			configurator.get().applyConfiguration();
		} catch (IOException e) {
			logger.error("Error while applying the configuration.", e);
		}
	}

	@Override
	public String getDescription() {
		return "WARNING! " +Configurator.class.getName()+ " apply configuration without restart. WARNING! Experimental feature!";
	}
	
	public void setConfigurator(Configurator configuratorService) {
		this.configurator.set(configuratorService);
	}
	
	public void unsetConfigurator(Configurator configuratorService) {
		// Clears the reference only if it still holds the service being unbound, so a newer
		// service bound in between is kept.
		this.configurator.compareAndSet(configuratorService, null);
	}
}
