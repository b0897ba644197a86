/*
 * Replaces the class loader of any bundle whose manifest has a Bundle-ClassLoader header holding a
 * valid LDAP filter with a MirrorClassLoader. The object is its own bundle activator: start stores
 * the BundleContext, and both createClassLoader and resolveClassLoaderOverride use it to build the
 * loader and parse the filter. So start must have run before any bundle carrying the header gets
 * its loader created. Returning null declines the override for that bundle.
 */
package com.zallador.platform.hook.mirrors;

import org.eclipse.osgi.framework.log.FrameworkLogEntry;
import org.eclipse.osgi.internal.framework.EquinoxConfiguration;
import org.eclipse.osgi.internal.hookregistry.ActivatorHookFactory;
import org.eclipse.osgi.internal.hookregistry.ClassLoaderHook;
import org.eclipse.osgi.internal.loader.BundleLoader;
import org.eclipse.osgi.internal.loader.ModuleClassLoader;
import org.eclipse.osgi.internal.log.EquinoxLogServices;
import org.eclipse.osgi.storage.BundleInfo;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;

/**
 * Replaces the class loader of bundles carrying a Bundle-ClassLoader manifest
 * header with a {@link MirrorClassLoader}.
 */
public class MirrorClassLoaderHook extends ClassLoaderHook implements BundleActivator,
		ActivatorHookFactory {

	public static final String BUNDLE_CLASSLOADER = "Bundle-ClassLoader";

	private final EquinoxLogServices log;

	/**
	 * Assigned by start and stays null until then; the mirror loaders' trackers are opened on this
	 * context.
	 */
	private BundleContext bc;

	public MirrorClassLoaderHook(EquinoxLogServices log) {
		this.log = log;
	}

	@Override
	public BundleActivator createActivator() {
		// we are our own activator
		return this;
	}

	@Override
	public void start(BundleContext bc) {
		this.bc = bc;
	}

	@Override
	public void stop(BundleContext bc) {
	}

	@Override
	public ModuleClassLoader createClassLoader(ClassLoader parent,
			EquinoxConfiguration configuration, BundleLoader delegate,
			BundleInfo.Generation generation) {
		// Null covers both a missing header and one that fails to parse.
		Filter backingLoader = resolveClassLoaderOverride(generation);
		if (backingLoader == null) {
			return null;
		} else {
			// mirror bundles must not carry headers that need real bundle
			// content
			checkIllegalHeader(generation, backingLoader, Constants.BUNDLE_ACTIVATOR);
			// Each check throws IllegalArgumentException at the first header found, so this order
			// decides which header is reported.
			checkIllegalHeader(generation, backingLoader, Constants.IMPORT_PACKAGE);
			checkIllegalHeader(generation, backingLoader, Constants.FRAGMENT_HOST);
			checkIllegalHeader(generation, backingLoader, Constants.REQUIRE_BUNDLE);
			checkIllegalHeader(generation, backingLoader, Constants.BUNDLE_CLASSPATH);
			checkIllegalHeader(generation, backingLoader, Constants.BUNDLE_NATIVECODE);

			// The loader opens its service tracker with this filter at construction, so the
			// backing service may bind immediately.
			MirrorClassLoader mirrorClassLoader = new MirrorClassLoader(parent, configuration,
					delegate, generation, this.bc, backingLoader);
			log.log(HookConfiguratorImpl.LOG_TAG, FrameworkLogEntry.INFO, "Overriding ClassLoader of "
					+ delegate + " with tracker " + backingLoader, null);
			return mirrorClassLoader;
		}
	}

	/**
	 * @param bundle
	 *            cannot be null
	 * @return the filter of the Bundle-ClassLoader manifest header or null if
	 *         it isn't set or is invalid
	 */
	protected Filter resolveClassLoaderOverride(BundleInfo.Generation bundle) {
		String header = bundle.getHeaders().get(BUNDLE_CLASSLOADER);
		if (header == null) {
			// no manifest header, nothing to do
			return null;
		}

		try {
			// For a header of (service.id=42), the mirror is backed only by the ClassLoader
			// service with that id. A syntax error logs a warning and yields no override instead
			// of failing the bundle.
			return bc.createFilter(header);
		} catch (final InvalidSyntaxException e) {
			log.log(HookConfiguratorImpl.LOG_TAG, FrameworkLogEntry.WARNING,
					"Bad LDAP syntax of the " + BUNDLE_CLASSLOADER
							+ " manifest header of bundle " + bundle, e);
			return null;
		}
	}

	private static void checkIllegalHeader(BundleInfo.Generation bundle, Filter backingLoader, String header) {
		// A header counts as present whenever the lookup returns non-null.
		if (bundle.getHeaders().get(header) != null) {
			throw new IllegalArgumentException("Mirror bundles can't have a " + header
					+ " manifest header. " + "Will not overwite ClassLoader of " + bundle + " with "
					+ backingLoader);
		}
	}
}
