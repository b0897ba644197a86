/*
 * Opens a LoginModuleBundleTracker on bundle start and closes it on stop, tying tracking to this
 * bundle's lifecycle.
 */
package com.zallador.platform.jaas.extender.internal;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator
 */
public class Activator implements BundleActivator
{
	private LoginModuleBundleTracker extender;
	
	@Override
	public void start(BundleContext bc)
	{
		extender = new LoginModuleBundleTracker(bc);
		extender.open();
	}

	@Override
	public void stop(BundleContext bc)
	{
		// Closing the tracker untracks every bundle, unregistering its services.
		extender.close();
	}
}
