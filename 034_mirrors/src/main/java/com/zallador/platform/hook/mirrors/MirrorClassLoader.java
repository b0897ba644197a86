package com.zallador.platform.hook.mirrors;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;

import org.eclipse.osgi.internal.debug.Debug;
import org.eclipse.osgi.internal.framework.EquinoxConfiguration;
import org.eclipse.osgi.internal.loader.BundleLoader;
import org.eclipse.osgi.internal.loader.ModuleClassLoader;
import org.eclipse.osgi.internal.loader.classpath.ClasspathManager;
import org.eclipse.osgi.storage.BundleInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.wiring.FrameworkWiring;
import org.osgi.util.tracker.ServiceTracker;

/*
 * Class loader of a mirror bundle. Class and resource lookups are delegated to
 * a backing ClassLoader service selected by a service filter.
 */
@SuppressWarnings("restriction")
public class MirrorClassLoader extends ModuleClassLoader {

	public static final String PLATFORM_HOOK = "com.zallador.platform.hook";

	public static boolean DEBUG_LOADER = false;

	/**
	 * Debug option enabling the tracing of this class loader.
	 */
	public static final String OPTION_DEBUG_LOADER = PLATFORM_HOOK + "/debug/loader";

	/**
	 * Framework property suffix for indicating if a bundle using this class
	 * loader can be refreshed as an effect of a resource lookup.
	 */
	public static final String RESOURCE_FIND_REFRESH_ALLOWED_PROP_SUFFIX = ".resourcefind.refresh.allowed";

	/**
	 * Framework property suffix for indicating if a bundle using this class
	 * loader can be refreshed as an effect of a class lookup.
	 */
	public static final String CLASS_FIND_REFRESH_ALLOWED_PROP_SUFFIX = ".classfind.refresh.allowed";

	/**
	 * Whether this class could be registered as parallel capable.
	 */
	private static final boolean MIRROR_REGISTERED_AS_PARALLEL;
	static {
		boolean res;
		try {
			// registerAsParallelCapable is protected and caller-sensitive, so it is called
			// reflectively from this class's static initializer. Any failure, such as denied
			// access, leaves the flag false.
			Method m = ClassLoader.class.getDeclaredMethod("registerAsParallelCapable",
					(Class<?>[]) null);
			m.setAccessible(true);
			res = (Boolean) m.invoke(null, (Object[]) null);
		} catch (Throwable e) { // NOSONAR
			res = false;
		}
		MIRROR_REGISTERED_AS_PARALLEL = res;
	}

	private final EquinoxConfiguration configuration;

	private final BundleLoader delegate;

	private final BundleInfo.Generation generation;

	private final ClasspathManager classpath;

	private final boolean isRegisteredAsParallel;

	/**
	 * To allow refresh of the mirror when an encapsulated ClassLoader appears.
	 */
	private final BackingClassCloaderTracker backingLoaderTracker;

	/**
	 * State of the backing class loader service binding.
	 */
	enum BackingClassLoaderState {
		/**
		 * Initial state. No backing classloder service was received.
		 */
		UNBOUND,

		/**
		 * A classloader service is bound to the classloader, but it hasn't been
		 * used yet to load a class or a resource.
		 */
		BOUND_UNUSED,

		/**
		 * A classloader service is bound to the classloader, and it has been
		 * used at least once to load a class or a resource.
		 */
		BOUND_USED,

		/**
		 * The classloader refresh wasn't done yet. It was requested but will be
		 * performed once a backing service appears.
		 */
		PENDING_REFRESH,

		/**
		 * The classloader was refreshed and therefore recycled.
		 */
		REFRESHED
	}

	public MirrorClassLoader(ClassLoader parent, EquinoxConfiguration configuration,
			BundleLoader delegate, BundleInfo.Generation generation, BundleContext systemContext,
			Filter backingLoaderFilter) {
		super(parent);
		this.configuration = configuration;
		this.delegate = delegate;
		this.generation = generation;
		this.classpath = new ClasspathManager(generation, this);
		// Parallel when both this class and ModuleClassLoader registered as parallel capable, or
		// when the configuration forces PARALLEL_CAPABLE regardless of registration.
		this.isRegisteredAsParallel = (ModuleClassLoader.REGISTERED_AS_PARALLEL && //
		MIRROR_REGISTERED_AS_PARALLEL)//
				|| configuration.PARALLEL_CAPABLE;

		// couple the lifecycle of this classloader to the backing classloader
		// lifecycle through the appearance/removal of the backing loader
		this.backingLoaderTracker = new BackingClassCloaderTracker(systemContext, backingLoaderFilter);
		// The tracker is opened last, after its state is UNBOUND, because an already-registered
		// matching service reaches addingService during open().
		this.backingLoaderTracker.open();
	}

	@Override
	public void close() {
		// The tracker is closed first so that no later service event schedules a refresh for a
		// loader that is already closed.
		this.backingLoaderTracker.close();
		super.close();
	}

	@Override
	public Class<?> findLocalClass(String clazz) throws ClassNotFoundException {
		if (traceEnabled()) {
			trace(".findLocalClass(" + clazz + ")");
		}

		// Returns null while unbound or waiting for a refresh. This call may move the state from
		// UNBOUND to PENDING_REFRESH.
		final ClassLoader backing = this.backingLoaderTracker.getServiceForResource(clazz,
				ResourceType.CLASS);
		if (backing == null) {
			// Class lookups fail with an exception, while resource lookups below just return null
			// when no backing loader is bound.
			throw new ClassNotFoundException(
					"Backing ClassLoader service is missing "
							+ this.backingLoaderTracker.getFilter());
		}

		// The class is defined by the backing loader, not by this loader.
		Class<?> res = backing.loadClass(clazz);

		if (traceEnabled()) {
			trace(".findLocalClass(" + clazz + "): " + res);
		}
		return res;
	}

	@Override
	public URL findLocalResource(String resource) {
		if (traceEnabled()) {
			trace(".findLocalResource(" + resource + ")");
		}

		URL res = null;
		final ClassLoader backing = this.backingLoaderTracker.getServiceForResource(resource,
				ResourceType.RESOURCE);
		if (backing != null) {
			res = backing.getResource(resource);
		} else {
			if (traceEnabled()) {
				trace(" - Warning: Backing ClassLoader service is missing "
						+ this.backingLoaderTracker.getFilter());
			}
		}

		if (traceEnabled()) {
			trace(".findLocalResource(" + resource + "): " + res);
		}

		return res;
	}

	@Override
	public Enumeration<URL> findLocalResources(String resource) {
		if (traceEnabled()) {
			trace(".findLocalResources(" + resource + ")");
		}

		try {
			Enumeration<URL> res = null;
			final ClassLoader backing = this.backingLoaderTracker.getServiceForResource(resource,
					ResourceType.RESOURCE);
			if (backing != null) {
				res = backing.getResources(resource);
			} else {
				if (traceEnabled()) {
					trace(" - Warning: Backing ClassLoader service is missing "
							+ this.backingLoaderTracker.getFilter());
				}
			}

			if (traceEnabled()) {
				trace(".findLocalResources(" + resource + "): " + res);
			}

			return res;
		} catch (final IOException e) {
			if (traceEnabled()) {
				trace(".findLocalResources(" + resource + ") failed", e);
			}
			// An I/O failure is reported like a missing backing loader: null with an optional
			// trace.
			return null;
		}
	}

	@Override
	public final boolean isRegisteredAsParallel() {
		return isRegisteredAsParallel;
	}

	@Override
	public BundleLoader getBundleLoader() {
		return delegate;
	}

	@Override
	public ClasspathManager getClasspathManager() {
		return classpath;
	}

	@Override
	protected EquinoxConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	protected BundleInfo.Generation getGeneration() {
		return generation;
	}

	@Override
	protected Debug getDebug() {
		return this.configuration.getDebug();
	}

	private boolean traceEnabled() {
		// Read on every call, so switching the debug option at runtime takes effect immediately.
		return configuration.getDebugOptions().getBooleanOption(OPTION_DEBUG_LOADER, false);
	}

	private void trace(String msg) {
		trace(msg, null);
	}

	private void trace(String msg, Throwable e) {
		if (traceEnabled()) {
			// Checked again here, so the callers' checks only spare building the message.
			Debug.println("MirrorClassLoader[" + delegate + "]" + msg);
			if (e != null) {
				Debug.printStackTrace(e);
			}
		}
	}

	BackingClassCloaderTracker getBackingLoaderTracker() {
		return backingLoaderTracker;
	}

	/**
	 * The resource type of a request.
	 */
	enum ResourceType {
		/**
		 * Used for resource lookups.
		 */
		RESOURCE,

		/**
		 * Used for class lookups.
		 */
		CLASS
	}

	/**
	 * Refreshes the classloader when the backing loader with the specified
	 * service filter appears. The refreshes are delayed and done once using the
	 * system bundle. So not every backing class loader appearance causes a
	 * refresh.
	 */
	class BackingClassCloaderTracker extends ServiceTracker<ClassLoader, ClassLoader> {
		/**
		 * Contains the resource type thread current request type - resource or
		 * class request.
		 */
		private final ClassLoaderRequestContext requestContext;
		/**
		 * Indicates if refresh of the bundle utilizing {@code this} classloader
		 * is allowed as an effect of a resource lookup. This value is loaded
		 * once initially.
		 */
		private boolean allowsRefreshForResourceLookup = true;
		/**
		 * Indicates if refresh of the bundle utilizing {@code this} classloader
		 * is allowed as an effect of a class lookup. This value is loaded once
		 * initially.
		 */
		private boolean allowsRefreshForClassLookup = true;
		/**
		 * The current state of the backing classloader.
		 */
		private BackingClassLoaderState state;

		public BackingClassCloaderTracker(BundleContext context, Filter filter) {
			super(context, filter, null);
			requestContext = new ClassLoaderRequestContext();
			// getBundle() and getConfiguration() are the enclosing loader's, so the properties are
			// keyed by the mirror bundle's symbolic name.
			initAllowRefresh();
			this.state = BackingClassLoaderState.UNBOUND;
		}

		private void initAllowRefresh() {
			final String symbolicName = getBundle().getSymbolicName();
			// load refresh on resource lookup permission
			String allowRefreshForResourceLookupProp = symbolicName
					+ RESOURCE_FIND_REFRESH_ALLOWED_PROP_SUFFIX;
			String allowRefreshForResourceLookup = getConfiguration().getProperty(
					allowRefreshForResourceLookupProp);
			// An absent property keeps the default true. Any value other than "true"
			// (case-insensitive) disables refresh, e.g.
			// "<symbolicName>.classfind.refresh.allowed=no" gives false.
			if (allowRefreshForResourceLookup != null) {
				this.allowsRefreshForResourceLookup = Boolean
						.parseBoolean(allowRefreshForResourceLookup);

				trace(String
						.format(" - Found '%s' framework property with a value of '%s', configured bundle refresh on resource lookups to: %b",
								allowRefreshForResourceLookupProp, allowRefreshForResourceLookup,
								allowsRefreshForResourceLookup));
			} else {
				trace(String
						.format(" - No '%s' framework property found, using default value for bundle refresh on resource lookups: %b",
								allowRefreshForResourceLookupProp, allowsRefreshForResourceLookup));
			}

			// load refresh on class lookup permission
			String allowRefreshForClassLookupProp = symbolicName
					+ CLASS_FIND_REFRESH_ALLOWED_PROP_SUFFIX;
			String allowRefreshForClassLookup = getConfiguration().getProperty(
					allowRefreshForClassLookupProp);
			if (allowRefreshForClassLookup != null) {
				this.allowsRefreshForClassLookup = Boolean.parseBoolean(allowRefreshForClassLookup);

				trace(String
						.format(" - Found '%s' framework property with a value of '%s', configured bundle refresh on class lookups to: %b",
								allowRefreshForClassLookupProp, allowRefreshForClassLookup,
								allowsRefreshForClassLookup));
			} else {
				trace(String
						.format(" - No '%s' framework property found, using default value for bundle refresh on class lookups: %b",
								allowRefreshForClassLookupProp, allowsRefreshForClassLookup));
			}
		}

		/**
		 * @return the filter
		 */
		public Filter getFilter() {
			return this.filter;
		}

		boolean isAllowRefreshForResourceLookup() {
			return this.allowsRefreshForResourceLookup;
		}

		boolean isAllowRefreshForClassLookup() {
			return this.allowsRefreshForClassLookup;
		}

		/**
		 * For testing
		 * 
		 * @return the current state
		 */
		BackingClassLoaderState getState() {
			return state;
		}

		/**
		 * @return whether a request while unbound should trigger a refresh
		 */
		private boolean isRefreshOnUnboundRequest() {
			// Null means getService() was called directly rather than through
			// getServiceForResource. A refresh is then allowed if either lookup kind allows it.
			if (requestContext.resourceType == null) {
				// wasn't used during resource lookups, decide depending on
				// permissions
				if (isAllowRefreshForResourceLookup() || isAllowRefreshForClassLookup()) {
					trace(".isRefreshOnUnboundRequest(): Request context not available, refresh is allowed by default.");
					return true;
				}

				trace(".isRefreshOnUnboundRequest(): Request context not available, but refresh is denied for both "
						+ "class and resource lookups, assuming value of false.");
				return false;
			} else if (requestContext.resourceType == ResourceType.RESOURCE) {
				// was used for resource lookup
				if (isAllowRefreshForResourceLookup()) {
					trace(String
							.format(".isRefreshOnUnboundRequest(): Will schedule refresh due to resource lookup request for '%s' (refresh on resource lookup is allowed).",
									requestContext.resource));
					return true;
				}

				trace(String
						.format(".isRefreshOnUnboundRequest(): Skipping refresh for resource lookup request: %s (refresh on resource lookup is NOT allowed).",
								requestContext.resource));
				return false;
			} else if (requestContext.resourceType == ResourceType.CLASS) {
				// was used for class lookup
				if (isAllowRefreshForClassLookup()) {
					trace(String
							.format(".isRefreshOnUnboundRequest(): Will schedule refresh due to class lookup request for '%s' (refresh on class lookup is allowed).",
									requestContext.resource));
					return true;
				}

				trace(String
						.format(".isRefreshOnUnboundRequest(): Skipping refresh for class lookup request: %s (refresh on class lookup is NOT allowed).",
								requestContext.resource));
				return false;
			}

			// Only reachable if ResourceType gains a constant without a branch here.
			throw new IllegalStateException("Only resource and class requet types are supported");
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.osgi.util.tracker.ServiceTracker#getService()
		 */
		@Override
		public synchronized ClassLoader getService() {
			ClassLoader res = null;
			// Transitions: adding in UNBOUND gives BOUND_UNUSED. The first lookup gives
			// BOUND_USED. Removal after use gives PENDING_REFRESH, and the next added service then
			// schedules the refresh (REFRESHED). A permitted lookup while UNBOUND also gives
			// PENDING_REFRESH.
			switch (this.state) {
			case UNBOUND:
				// currently unbound, check if this request has to
				// trigger refresh.
				if (isRefreshOnUnboundRequest()) {
					state = BackingClassLoaderState.PENDING_REFRESH;
				}
				break;
			case BOUND_UNUSED:
				// Intentional fall-through: the first use both marks the binding used and returns
				// the service.
				state = BackingClassLoaderState.BOUND_USED;
				// fall through to get the backing class loader.
			case BOUND_USED:
				res = super.getService();
				break;
			// Both remaining states return null, so lookups fail until the refresh replaces this
			// loader.
			case PENDING_REFRESH:
				// pending refresh as a result of new bound service.
				// do nothing as the pending refresh will soon recycle
				// this bundle/classloader.
			case REFRESHED:
				// refreshed. do nothing as the pending refresh will
				// soon recycle this bundle/classloader.
			}

			return res;
		}

		/**
		 * @see org.osgi.util.tracker.ServiceTracker#getService()
		 */
		public synchronized ClassLoader getServiceForResource(final String resource,
				final ResourceType resourceType) {
			try {
				// Set and cleared under the tracker lock, which getService re-enters. The finally
				// block ensures a later direct getService() sees no stale request.
				requestContext.setResource(resource, resourceType);
				return getService();
			} finally {
				requestContext.clear();
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.osgi.util.tracker.ServiceTracker#addingService(org.osgi.framework
		 * .ServiceReference)
		 */
		@Override
		public synchronized ClassLoader addingService(ServiceReference<ClassLoader> ref) {
			ClassLoader res = null;
			switch (this.state) {
			case UNBOUND: {
				// expected behavior, set the backing service reference
				res = super.addingService(ref);
				state = BackingClassLoaderState.BOUND_UNUSED;
				break;
			}
			case BOUND_UNUSED:
			case BOUND_USED:
				// refuse because there's another class loader bound.
				trace(" - Already bound. Rejecting ClassLoader " + ref);
				break;
			case PENDING_REFRESH:
				// A service arriving after a used loader was lost is not bound. The bundle is
				// refreshed instead, so classes from the old loader are discarded.
				scheduleRefresh();
				state = BackingClassLoaderState.REFRESHED;
				break;
			case REFRESHED:
				// do nothing as the pending refresh will soon recycle
				// this bundle/classloader.
				break;
			}

			return res;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.osgi.util.tracker.ServiceTracker#modifiedService(org.osgi.framework
		 * .ServiceReference, java.lang.Object)
		 */
		@Override
		public synchronized void modifiedService(ServiceReference<ClassLoader> ref,
				ClassLoader service) {
			// Changes matter only once classes or resources were served. A change that stops the
			// service matching the filter arrives as removedService instead.
			if (this.state == BackingClassLoaderState.BOUND_USED) {
				scheduleRefresh();
				state = BackingClassLoaderState.REFRESHED;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.osgi.util.tracker.ServiceTracker#removedService(org.osgi.framework
		 * .ServiceReference, java.lang.Object)
		 */
		@Override
		public synchronized void removedService(ServiceReference<ClassLoader> ref,
				ClassLoader service) {
			super.removedService(ref, service);
			switch (this.state) {
			case UNBOUND:
			case PENDING_REFRESH:
				// should never happen
				throw new IllegalStateException("Impossible");
			case REFRESHED:
				// the service was modified after use; the scheduled refresh will
				// soon recycle this bundle/classloader.
				break;
			case BOUND_UNUSED:
				// no refresh required - the loader was never used
				this.state = BackingClassLoaderState.UNBOUND;
				break;
			case BOUND_USED:
				this.state = BackingClassLoaderState.PENDING_REFRESH;
				break;
			}
		}

		private void scheduleRefresh() {
			final Bundle thisBundle = getBundle();
			// The context is the system bundle's. refreshBundles returns before the refresh runs,
			// which is why other states expect the recycling to come "soon".
			final FrameworkWiring framework = context.getBundle().adapt(
					FrameworkWiring.class);
			trace(" - Scheduling ClassLoader refresh");
			framework.refreshBundles(Collections.singleton(thisBundle), new FrameworkListener[0]);
		}

		/**
		 * Manages the context of class loader requests. Used to capture
		 * details on executed requests in order to apply specific logic on a
		 * per-request basis (like respecting refresh permissions on class vs
		 * resource lookups)
		 */
		private class ClassLoaderRequestContext {
			/**
			 * Accessed only from the tracker's synchronized methods.
			 */
			private ResourceType resourceType;
			private String resource;

			public void setResource(final String resource, final ResourceType resourceType) {
				this.resource = resource;
				this.resourceType = resourceType;
			}

			public void clear() {
				this.resource = null;
				this.resourceType = null;
			}
		}
	}
}
