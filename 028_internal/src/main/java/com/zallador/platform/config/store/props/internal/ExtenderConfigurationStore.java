/*
 * Serves read-only configurations packaged in active bundles. A BundleTracker records, for each
 * ACTIVE bundle with .properties files directly under OSGI-INF/configuration, the URIs of those
 * files stamped with the bundle's last-modified time. listImpl merges these per-bundle maps into
 * the listing that the base class caches and filters. Values starting with the bundle-path token
 * become URLs inside the same bundle, and the create, update and delete hooks throw
 * UnsupportedOperationException.
 */
package com.zallador.platform.config.store.props.internal;

import com.zallador.platform.config.store.ConfigurationStore;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.Constants;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.util.tracker.BundleTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = ConfigurationStore.class, immediate = true,
	property= { "service.pid=extender.property.loader", "service.description=Loads configurations from Bundle resources" })
public class ExtenderConfigurationStore extends AbstractConfigurationStore {
	private static final Logger LOG = LoggerFactory.getLogger(ExtenderConfigurationStore.class);
	public static final String PID = "extender.property.loader";
	public static final String DESCR = "Loads configurations from Bundle resources";
	public static final String BUNDLE_PATH_TOKEN = "@url:osgi.bundle/";

	private BundleTracker<Map<URI, Long>> tracker;

	public ExtenderConfigurationStore() {
		super(PID);
	}

	@Activate
	public void activate(final BundleContext bc) {
		// Only bundles in the ACTIVE state are tracked; the map from processBundle becomes the
		// tracked object, and a null return leaves the bundle untracked.
		tracker = new BundleTracker<Map<URI, Long>>(bc, Bundle.ACTIVE, null) {
			@Override
			public Map<URI, Long> addingBundle(Bundle bundle, BundleEvent event) {
				return processBundle(bundle);
			}
		};
		tracker.open();
	}

	@Deactivate
	public void deactivate() {
		tracker.close();
	}

	@Override
	protected URI createImpl(Map<String, Object> config) throws IOException {
		throw new UnsupportedOperationException(PID + " is a read-only configuration store");
	}

	@Override
	protected long updateImpl(URI id, Map<String, Object> config) throws IOException {
		throw new UnsupportedOperationException(PID + " is a read-only configuration store");
	}

	@Override
	protected void deleteImpl(URI id) {
		throw new UnsupportedOperationException(PID + " is a read-only configuration store");
	}

	@Override
	protected Map<URI, Long> listImpl() {
		Map<URI, Long> res = new HashMap<>();
		// getBundles returns null when no bundle is tracked, which yields an empty listing.
		Bundle[] bundles = tracker.getBundles();
		if (bundles != null) {
			for (Bundle bnd : bundles) {
				Map<URI, Long> bndConfigs = tracker.getObject(bnd);
				if (bndConfigs != null) {
					res.putAll(bndConfigs);
				}
			}
		}

		return res;
	}

	@Override
	protected Object resolveProperty(URI src, String key, String val) throws IOException {
		// The token is cut except for its final '/', so the rest is an absolute path resolved
		// against the source file's URL. For example, @url:osgi.bundle/img/a.png becomes
		// /img/a.png, with the same scheme and authority as the properties file.
		return (val.startsWith(BUNDLE_PATH_TOKEN)
				? new URL(src.toURL(), val.substring(BUNDLE_PATH_TOKEN.length() - 1)).toString()
				: val);
	}

	private static Map<URI, Long> processBundle(Bundle bundle) {
		Enumeration<URL> entries = bundle.findEntries("OSGI-INF/configuration",
				"*.properties", false);
		if (entries == null) {
			// no configurations, so the bundle is not tracked
			return null;
		}

		LOG.info("Processing bundle {}", toString(bundle));
		Map<URI, Long> res = new HashMap<>();
		while (entries.hasMoreElements()) {
			URL source = entries.nextElement();
			try {
				// All files from one bundle share the bundle's last-modified time, so their
				// timestamps change only when the bundle's does.
				res.put(source.toURI(), bundle.getLastModified());
			} catch (URISyntaxException e) {
				// A URL that is not a valid URI is skipped, and the bundle's other files are still
				// recorded.
				LOG.warn("Failed to process source " + source, e);
			}
		}

		return res;
	}

	// Formats the bundle as name;bundle-version="version" for log messages.
	private static String toString(Bundle bundle) {
		return new StringBuilder()
				.append(bundle.getSymbolicName()).append(";")
				.append(Constants.BUNDLE_VERSION_ATTRIBUTE).append("=\"").append(bundle.getVersion()).append("\"")
				.toString();
	}

}
