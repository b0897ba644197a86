/*
 * Provides the shared, synchronized front end for property-file configuration stores: the public
 * create, read, update, delete and list methods validate their input and hand the storage work to
 * abstract hook methods. list() refreshes sourceCache, the map from each source URI to its
 * timestamp, and read and update rely on it. assertOwned calls list() when a URI is missing, so
 * callers need not list first. read loads the file, adds marker entries and derives the PID from
 * the file name. An update whose timestamp property is zero or less is parked in
 * suppressedUpdates, so later listings keep reporting the previous timestamp until the source
 * changes again or disappears.
 */
package com.zallador.platform.config.store.props.internal;

import com.zallador.platform.config.store.ConfigurationStore;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractConfigurationStore implements ConfigurationStore {
	private static final Logger LOG = LoggerFactory.getLogger(AbstractConfigurationStore.class);
	/**
	 * Matches a last path segment ending in .properties: group 1 is the text before the first '-',
	 * and group 2 is the rest from that '-'. For example, /cfg/web-171.properties gives web and
	 * -171, while /cfg/db.properties gives db and no group 2.
	 */
	private static final Pattern NAME_SPLIT = Pattern.compile("^(?:.*/)?([^/-]+)(-.*)?\\.properties$");
	/**
	 * Keys the store adds or interprets itself; read does not resolve them, and
	 * FileConfigurationStore drops them when writing.
	 */
	protected static final Set<String> MARKER_PROPERTIES
			= new HashSet<>(Arrays.asList("service.pid", "service.factoryPid",
					"com.zallador.config.loader.pid", "com.zallador.config.source", "com.zallador.config.timestamp"));

	private final String pid;
	/**
	 * Starts as an immutable empty map; list() replaces it with the map returned by listImpl, so
	 * owned-URI lookups reflect the latest listing.
	 */
	private Map<URI, Long> sourceCache;
	/**
	 * Maps a URI to the timestamp of an update that asked not to change the reported timestamp;
	 * entries are cleared by list() or delete.
	 */
	private final Map<URI, Long> suppressedUpdates;

	public AbstractConfigurationStore(String pid) {
		this.pid = pid;
		this.sourceCache = Collections.emptyMap();
		this.suppressedUpdates = new HashMap<>();
	}

	@Override
	public final synchronized URI create(Map<String, Object> config) throws IOException {
		// The XOR passes only when exactly one of the two keys is present, and the key that is
		// present must then map to a non-blank String.
		if (config.containsKey("service.pid") ^ config.containsKey("service.factoryPid")) {
			Object pid = config.get("service.pid");
			if (pid == null) {
				pid = config.get("service.factoryPid");
			}
			if (!(pid instanceof String) || (((String)pid).trim().length() == 0)) {
				throw new IllegalArgumentException("Invalid configuration PID: not a String or an empty String");
			}
		} else {
			throw new IllegalArgumentException("The configuration must contain exactly one of " + "service.pid" + " or " + "service.factoryPid");
		}

		return createImpl(config);
	}

	protected abstract URI createImpl(Map<String, Object> config) throws IOException;

	@Override
	public final synchronized Map<String, Object> read(URI id) throws IOException {
		assertOwned(id);
		Properties props;
		try (InputStream in = id.toURL().openStream()) {
			props = new Properties();
			props.load(in);
		}

		// Markers are put after loading, so they override any same-named keys in the file.
		props.put("com.zallador.config.loader.pid", this.pid);
		props.put("com.zallador.config.source", id.toString());
		// assertOwned has ensured the URI is in sourceCache, so this finds the timestamp from the
		// last listing or update.
		props.put("com.zallador.config.timestamp", Long.toString(sourceCache.get(id)));

		Matcher split = NAME_SPLIT.matcher(id.getPath());
		if (!split.matches()) {
			throw new IOException("Bad property file name " + id.getPath());
		}

		String pid = split.group(1);
		boolean factoryPid = split.group(2) != null;
		// A '-' in the file name marks a factory configuration: web-171.properties yields
		// service.factoryPid=web, while db.properties yields service.pid=db.
		props.put(factoryPid ? "service.factoryPid" : "service.pid", pid);

		return resolveConfiguration(id, props);
	}

	private Map<String, Object> resolveConfiguration(URI id, Properties props) {
		Map<String, Object> res = new HashMap<>();
		for (Map.Entry<Object, Object> e : props.entrySet()) {
			String key = (String) e.getKey();
			Object val = e.getValue();
			try {
				// Marker values are stored unchanged. All other values are trimmed and passed to
				// resolveProperty, and a property whose resolution throws IOException is left out
				// of the result rather than failing the read.
				if (!MARKER_PROPERTIES.contains(key)) {
					val = resolveProperty(id, key, ((String) val).trim());
				}
				res.put(key, val);
			} catch (IOException exc) {
				LOG.debug("Failed to resolve property " + key + "=" + val
						+ " of source " + id, exc);
			}
		}
		return res;
	}

	/**
	 * Hook for subclasses to rewrite a trimmed value; by default the value is returned as is.
	 */
	protected Object resolveProperty(URI src, String key, String val) throws IOException {
		return val;
	}

	@Override
	public final synchronized long update(URI id, Map<String, Object> config) throws IOException {
		assertOwned(id);
		long newTimestamp = updateImpl(id, config);
		try {
			// A timestamp property of zero or less means the write should not count as a change:
			// the new timestamp is parked in suppressedUpdates while sourceCache keeps the old
			// one, so the old value is returned. If the property is not a number, nothing is
			// recorded and the old timestamp is also returned.
			String stampProp = (String) config.get("com.zallador.config.timestamp");
			if (stampProp != null && Long.parseLong(stampProp) <= 0) {
				LOG.trace("Suppressing timestamp update {}->{}", id, newTimestamp);
				suppressedUpdates.put(id, newTimestamp);
			} else {
				LOG.trace("Recording update {}->{}", id, newTimestamp);
				sourceCache.put(id, newTimestamp);
			}
		} catch(Exception e) {
			LOG.debug("Invalid timestamp property " + config.get("com.zallador.config.timestamp"), e);
		}
		return sourceCache.get(id);
	}

	protected abstract long updateImpl(URI id, Map<String, Object> config) throws IOException;

	@Override
	public final synchronized void delete(URI id) {
		assertOwned(id);
		sourceCache.remove(id);
		suppressedUpdates.remove(id);
		deleteImpl(id);
	}

	protected abstract void deleteImpl(URI id);

	@Override
	public final synchronized Map<URI, Long> list() {
		// listImpl's map is modified here and then kept as sourceCache, so it must be a fresh,
		// mutable map.
		Map<URI, Long> cache = listImpl();

		Iterator<Map.Entry<URI, Long>> iter = cache.entrySet().iterator();
		while (iter.hasNext()) {
			URI key = iter.next().getKey();
			// Names that NAME_SPLIT rejects are removed here, so read never sees them and
			// assertOwned treats them as not owned.
			if(!NAME_SPLIT.matcher(key.getPath()).matches()) {
				iter.remove();
				LOG.info("Configuration file {} has an invalid name. Ignoring.", key);
			}
		}

		Iterator<Map.Entry<URI, Long>> iter1 = suppressedUpdates.entrySet().iterator();
		while(iter1.hasNext()) {
			Map.Entry<URI, Long> next = iter1.next();
			URI suppresedKey = next.getKey();
			Long suppressedTimestamp = next.getValue();
			Long currentTimestamp = cache.get(suppresedKey);
			if(currentTimestamp == null) {
				LOG.trace("Clearing timestamp suppression {}->{}: source is gone", suppresedKey, suppressedTimestamp);
				iter1.remove();
			} else if (currentTimestamp.equals(suppressedTimestamp)) {
				long oldTimestamp = sourceCache.get(suppresedKey);
				LOG.trace("Suppressing timestamp {}->{}: rolling back to {}", suppresedKey, suppressedTimestamp, oldTimestamp);
				cache.put(suppresedKey, oldTimestamp);
			} else {
				LOG.trace("Clearing timestamp suppression {}->{}: source is updated to {}",
						suppresedKey, suppressedTimestamp, currentTimestamp);
				iter1.remove();
			}
		}

		sourceCache = cache;
		return sourceCache;
	}

	protected abstract Map<URI, Long> listImpl();

	/**
	 * Refreshes the listing at most once before rejecting a URI, so read, update and delete accept
	 * sources that appeared after the last list() call.
	 */
	private void assertOwned(URI src) {
		if (!sourceCache.containsKey(src)) {
			// may have become stale
			list();
		}
		if (!sourceCache.containsKey(src)) {
			throw new IllegalArgumentException("Source " + src + " cannot be found. "
					+ "Either it doesn't exist or isn't owned by this " + ConfigurationStore.class.getSimpleName());
		}
	}
}
