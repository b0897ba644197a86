/*
 * Watches started bundles for a Jaas-ModuleClass manifest header and, for each class named there,
 * registers a LoginModuleFactory service under that bundle's context with a "module" property.
 * BundleTracker keeps the list of registrations as the bundle's tracked object and passes it back
 * to removedBundle. removedBundle unregisters them when the bundle stops or tracking closes.
 */
package com.zallador.platform.jaas.extender.internal;

import com.zallador.platform.jaas.LoginModuleFactory;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import javax.security.auth.spi.LoginModule;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.BundleTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LoginModuleBundleTracker tracks bundles with Jaas-ModuleClass manifest header and registers LoginModuleFactory
 * service for each listed LoginModule.
 */
public class LoginModuleBundleTracker extends BundleTracker<List<ServiceRegistration<?>>>
{
	private static final Logger LOG = LoggerFactory.getLogger(LoginModuleBundleTracker.class);

	/**
	 * @param context The Bundle context.
	 */
	public LoginModuleBundleTracker(BundleContext context)
	{
		// Only ACTIVE bundles are offered; the null customizer makes this class its own
		// customizer.
		super(context, Bundle.ACTIVE, null);
	}
	
	@Override
	public List<ServiceRegistration<?>> addingBundle(Bundle bundle, BundleEvent event)
	{
		String moduleClassList = bundle.getHeaders().get("Jaas-ModuleClass");
		if (moduleClassList == null)
		{
			// Returning null leaves the bundle untracked, so removedBundle is never called for it.
			return null;
		}
		LOG.info("Processing bundle " + bundleToString(bundle));
		final List<ServiceRegistration<?>> regList = new ArrayList<>();
		// Separators are comma, semicolon or colon with optional whitespace, so "a.A , b.B;c.C"
		// yields three names.
		for (String moduleClassName: moduleClassList.split("\\s*[,;:]\\s*"))
		{
			try
			{
				regList.add(registerLoginModuleFactory(bundle, moduleClassName));
			}
			catch (Exception e)
			{
				// A failing class is logged and skipped while the rest still register.
				LOG.error("Failed to export LoginModuleFactory for " + moduleClassName, e);
			}
		}
		// An empty list becomes null, so a bundle with no successful registration is not tracked.
		return !regList.isEmpty() ? regList : null;
	}
	
	@Override
	public void removedBundle(Bundle bundle, BundleEvent event, List<ServiceRegistration<?>> regList)
	{
		LOG.info("Unprocessing bundle " + bundleToString(bundle));
		for (ServiceRegistration<?> reg: regList)
		{
			try
			{
				reg.unregister();
			}
			catch (Exception e)
			{
				LOG.debug("Error unexporting LoginModuleFactory " + reg, e);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private static ServiceRegistration<?> registerLoginModuleFactory(Bundle bundle, String moduleClassName) throws ClassNotFoundException
	{
		// Loaded through the bundle's own class loader; the cast is unchecked, so nothing confirms
		// LoginModule here.
		Class<? extends LoginModule> moduleClass = (Class<? extends LoginModule>)bundle.loadClass(moduleClassName);
		BundleContext bc = bundle.getBundleContext();
		LoginModuleFactoryServiceFactory factory = new LoginModuleFactoryServiceFactory(moduleClass);
		Dictionary<String, String> props = new Hashtable<>();
		props.put("module", moduleClassName);
		return bc.registerService(LoginModuleFactory.class.getName(), factory, props);
	}

	/**
	 * Convert bundle to string
	 * @param bundle
	 * @return String
	 */
	private static String bundleToString(Bundle bundle)
	{
		return bundle.getSymbolicName() + "(" + bundle.getVersion() + ")";
	}
}
