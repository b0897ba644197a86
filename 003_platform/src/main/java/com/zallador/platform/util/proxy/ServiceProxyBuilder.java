package com.zallador.platform.util.proxy;

import java.io.Closeable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

/**
 * <p>
 * Build a proxy of an OSGi service.
 * </p>
 * 
 * <p>
 * A <em>service proxy</em> can be used in place of its corresponding service. Service invocations
 * are forwarded to the service when it is up. When the service is down, the proxy attempts to wait
 * for the service to come up again. If after a <em>timeout</em> period the service has not come up
 * again, the invocation fails with an {@link IllegalStateException}.
 * </p>
 * 
 * <p>
 * To create service proxies, create a <code>ServiceProxyBuilder</code> and call
 * {@link #proxy(Class,String)}.
 * </p>
 * 
 * <p>
 * Use {@link Closeable#close()} to close a proxy. Closing a proxy means that it will stop tracking
 * the service. Only invocations to the {@link Closeable closeable interface} are guaranteed
 * to be safe after closing. Other invocations fail with an {@link IllegalStateException}.
 * </p>
 * 
 */
public class ServiceProxyBuilder {
	private final BundleContext	bc;
	private final ClassLoader	loader;
	private final long			timeout;

	/**
	 * Create a new service proxy builder.
	 * 
	 * @param bc
	 *            bundle context for tracking services. Must be non-<code>null</code>.
	 * @param loader
	 *            the class loader used to create the proxy object.
	 * @param timeout
	 *            the timeout in milliseconds to use whenever a service is down. Must be positive.
	 */
	public ServiceProxyBuilder(BundleContext bc, ClassLoader loader, long timeout) {
		this.bc = bc;
		this.loader = loader;
		this.timeout = timeout;
		// Zero is rejected as well as negative values.
		if (timeout <= 0)
			throw new IllegalArgumentException("Negative timeout: " + timeout);
	}

	/**
	 * Proxy an OSGi service object.
	 * 
	 * @param type
	 *            the type of proxy object to generate. This must be the OSGi service proxied.
	 * @return the service proxy object.
	 */
	public <T> T proxy(Class<T> type) {
		return proxy(type, null);
	}

	/**
	 * Proxy an OSGi service object.
	 * 
	 * @param type
	 *            the type of proxy object to generate. This must be the OSGi service proxied.
	 * @param filter
	 *            an OSGi filter for restricting the set of candidate services proxied. If an empty
	 *            filter or <code>null</code> is provided, then all services that are instances of
	 *            <code>type</code> are candidates for proxying.
	 * @return the service proxy object.
	 */
	public <T> T proxy(Class<T> type, String filter) {
		// For example, type a.Foo and filter (x=1) give (&(objectClass=a.Foo)(x=1)).
		filter = (filter != null)
					? "(&(objectClass=" + type.getName() + ")" + filter + ")"
					: "(objectClass=" + type.getName() + ")";

		// Closeable is added so callers can cast the proxy to it and close it.
		Class<?>[] ifaces = { type, Closeable.class };
		ServiceInvocationHandler handler = new ServiceInvocationHandler(bc, filter, timeout);
		return type.cast(Proxy.newProxyInstance(loader, ifaces, handler));
	}

	private static class ServiceInvocationHandler implements ServiceListener, InvocationHandler {
		private final BundleContext	bc;
		private final String		filter;
		private final long			timeout;
		private Object				service;
		private ServiceReference<?>	ref;
		private boolean				open;

		public ServiceInvocationHandler(BundleContext bc, String filter, long timeout) {
			this.bc = bc;
			this.filter = filter;
			this.timeout = timeout;
			open();
		}

		private synchronized void open() {
			if (open)
				return;
			try {
				// The listener is registered before the current services are queried, so a
				// registration that happens between the two calls still reaches serviceChanged.
				bc.addServiceListener(this, filter);
				ServiceReference<?>[] refs = bc.getServiceReferences((String) null, filter);
				if (refs != null) {
					// Only the first matching reference is used. If getService returns null, ref
					// stays null and invocations wait for a later registration.
					service = bc.getService(refs[0]);
					if (service != null)
						ref = refs[0];
				}
			}
			catch (InvalidSyntaxException e) {
				// A malformed filter is rejected here, so the proxy is never created and the
				// handler never opens.
				throw new IllegalArgumentException("Invalid service filter: " + filter, e);
			}
			open = true;
		}

		private synchronized void close() {
			if (!open)
				return;
			open = false;
			bc.removeServiceListener(this);
			if (ref != null)
				bc.ungetService(ref);
			ref = null;
			service = null;
			// Wakes waiting invocations so they fail at once as closed instead of running out
			// their timeout.
			notifyAll();
		}

		// ----------------------------------------------------------------------------------------
		// ServiceListener
		// ----------------------------------------------------------------------------------------

		@Override
		public synchronized void serviceChanged(ServiceEvent event) {
			switch (event.getType()) {
				case ServiceEvent.REGISTERED :
					// A new registration is taken only while no service is held.
					if (ref == null) {
						service = bc.getService(event.getServiceReference());
						if (service != null) {
							ref = event.getServiceReference();
							notifyAll();
						}
					}
					break;
				case ServiceEvent.UNREGISTERING :
					// Only the unregistration of the held reference clears it.
					if (ref == event.getServiceReference()) {
						bc.ungetService(ref);
						ref = null;
						service = null;
						try {
							ServiceReference<?>[] refs = bc.getServiceReferences((String) null, filter);
							if (refs != null) {
								for (ServiceReference<?> r : refs) {
									if (r.equals(event.getServiceReference()))
										continue;
									service = bc.getService(r);
									if (service != null) {
										ref = r;
										break;
									}
								}
							}
						}
						catch (InvalidSyntaxException e) {
							// The filter was already accepted in open.
						}
						notifyAll();
					}
					break;
				case ServiceEvent.MODIFIED :
					break;
			}
		}

		// ----------------------------------------------------------------------------------------
		// InvocationHandler
		// ----------------------------------------------------------------------------------------

		@Override
		public Object invoke(Object proxy,
																							Method method,
																							Object[] args) throws Throwable {

			// Calling close on the proxy stops tracking and never waits for the service.
			if (Closeable.class.getMethod("close").equals(method)) {
				close();
				return null;
			}

			Object currentService = null;

			synchronized (this) {

				// The deadline is fixed once per invocation. Each wakeup waits only for the time
				// left, so with a 5000 ms timeout a wakeup after 3000 ms waits 2000 ms more.
				long end = System.currentTimeMillis() + timeout;

				while (ref == null) {
					if (!open)
						throw new IllegalStateException("Service proxy closed: " + filter);

					long remaining = end - System.currentTimeMillis();

					if (remaining <= 0)
						throw new IllegalStateException("Service unavailable: " + filter);

					try {
						wait(remaining);
					}
					catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new IllegalStateException("Interrupted while waiting for service: " + filter, e);
					}
				}

				// The service is read under the lock but invoked outside it, so a slow call does
				// not hold up service events or close.
				currentService = service;
			}

			try {
				return method.invoke(currentService, args);
			}
			catch (InvocationTargetException e) {
				// The service's own exception is rethrown instead of the reflective wrapper.
				throw e.getTargetException();
			}
		}
	}

}
