package com.zallador.platform.blueprint.ca;

import com.zallador.platform.blueprint.ca.internal.AbstractManagedService;

import java.util.Dictionary;

import org.osgi.service.blueprint.container.BlueprintContainer;
import org.osgi.service.cm.ConfigurationException;

/**
 * Same as {@link ManagedService}, but for service-factories. There might be more than one
 * instances of a service created at particular moment of time. The service is identified by a string key provided by
 * the user in the Configuration Admin.
 * 
 */
public class ManagedServiceFactory extends AbstractManagedService implements
		org.osgi.service.cm.ManagedServiceFactory {

	public ManagedServiceFactory(BlueprintContainer container) {
		super(container, org.osgi.service.cm.ManagedServiceFactory.class
				.getName());
	}

	// ==========================================================================
	// org.osgi.service.cm.ManagedServiceFactory
	// ==========================================================================

	@Override
	public String getName() {
		// Built from the PID passed to setPid, which is the factory PID here.
		return "Service factory for " + getPid();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updated(String pid, @SuppressWarnings("rawtypes") Dictionary props)
			throws ConfigurationException {
		// Each factory PID owns its own bean, so an update replaces only the bean with this PID.
		create(pid, props);
	}

	@Override
	public void deleted(String pid) {
		// Disposes only this PID's bean; an unknown PID does nothing.
		destroy(pid);
	}
}
