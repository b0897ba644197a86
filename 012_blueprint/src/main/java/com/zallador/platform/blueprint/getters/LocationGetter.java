/*
 * Resolves a named Location service to a URL, optionally extended by a relative subpath, and
 * getFile turns that URL into a File. Each getUrl call opens its own tracker filtered on the
 * service's type property, waits up to timeout milliseconds, and closes the tracker before
 * returning or throwing.
 */
package com.zallador.platform.blueprint.getters;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.service.blueprint.container.ServiceUnavailableException;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationGetter {
	private static final Logger LOG = LoggerFactory.getLogger(PropertyGetter.class);

	/** Default location service wait timeout */
	public static final long TIMEOUT = 5000;

	private final BundleContext bc;

	private final String name;
	private final String subpath;
	/** Location service wait timeout */
	private final long timeout;

	public LocationGetter(BundleContext bc, String name) {
		this(bc, name, null);
	}

	public LocationGetter(BundleContext bc, String name, String subpath) {
		this(bc, name, subpath, TIMEOUT);
	}

	public LocationGetter(BundleContext bc, String name, String subpath, long timeout) {
		this.bc = bc;
		this.name = name;
		// Backslashes become slashes and one leading slash is dropped, so "\conf\a" becomes
		// "conf/a" and resolves relative to the base instead of replacing its path.
		String temp = subpath != null ? subpath.replace("\\", "/") : null;
		if (temp != null && temp.startsWith("/"))
			temp = temp.substring(1);
		this.subpath = temp;
		this.timeout = timeout;
	}

	public String getName() {
		return name;
	}

	public String getSubpath() {
		return subpath;
	}

	public URL getUrl() throws InterruptedException, IOException, InvalidSyntaxException {
		Location loc = null;
		String filter = "(&(objectClass=" + Location.class.getName() + ")(type=" + name + "))";

		@SuppressWarnings("unchecked")
		ServiceTracker<Location, Location> tracker = new ServiceTracker(bc, bc.createFilter(filter), null);
		tracker.open();
		try {
			loc = tracker.waitForService(timeout);
			if (loc == null)
				throw new ServiceUnavailableException("Location service unavailable", filter);

			URL base = loc.getURL();
			// Standard URL resolution: base "file:/data/" with "conf/a" gives "file:/data/conf/a";
			// without the trailing slash the base's last segment is replaced.
			URL res = subpath != null ? new URL(base, subpath) : base;
			LOG.debug("Resolved location {}:{} to {}", base, subpath, res);
			return res;
		} finally {
			tracker.close();
		}
	}

	public File getFile() throws InterruptedException, IOException, InvalidSyntaxException {
		URL url = getUrl();

		// The File is built from the URL's path, so non-file URLs and URLs with a fragment are
		// rejected.
		if (!"file".equals(url.getProtocol()))
			throw new IllegalArgumentException("Location " + url + " is not a file URL");

		if (url.getRef() != null)
			throw new IllegalArgumentException("Location " + url + " has a fragment part");

		return new File(url.getFile());
	}
}
