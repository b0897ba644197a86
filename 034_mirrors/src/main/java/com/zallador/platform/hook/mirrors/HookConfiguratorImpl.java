/*
 * Registers the mirror hooks in the framework's hook registry, after logging one INFO message, and
 * hands each hook the container's log services.
 */
package com.zallador.platform.hook.mirrors;

import org.eclipse.osgi.framework.log.FrameworkLogEntry;
import org.eclipse.osgi.internal.hookregistry.HookConfigurator;
import org.eclipse.osgi.internal.hookregistry.HookRegistry;
import org.eclipse.osgi.internal.log.EquinoxLogServices;

public class HookConfiguratorImpl implements HookConfigurator {
	public static final String LOG_TAG = "com.zallador.platform.hook.mirrors";

	public void addHooks(HookRegistry registry) {
		EquinoxLogServices log = registry.getContainer().getLogServices();
		log.log(LOG_TAG, FrameworkLogEntry.INFO,
				"Registering the mirror bundle management hooks.", null);
		MirrorGenerator generator = new MirrorGenerator(log);
		registry.addActivatorHookFactory(generator);
		// One instance acts as both activator and class loader hook, so the BundleContext its
		// activator stores is the one used to build mirror loaders.
		MirrorClassLoaderHook loaderFactory = new MirrorClassLoaderHook(log);
		registry.addActivatorHookFactory(loaderFactory);
		registry.addClassLoaderHook(loaderFactory);
	}
}
