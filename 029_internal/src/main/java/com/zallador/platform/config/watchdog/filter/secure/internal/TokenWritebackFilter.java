package com.zallador.platform.config.watchdog.filter.secure.internal;

import com.zallador.platform.config.filter.TokenResolver;
import com.zallador.platform.config.store.ConfigurationFilter;
import com.zallador.platform.config.store.ConfigurationStore;

import java.io.IOException;
import java.net.URI;
import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Interacts with the actual configuration files on disk (or wherever
 * {@link ConfigurationStore} sets it) to modify tokens that are found within.
 * It receives its instructions from the supplied Resolver instance.
 * </p>
 * 
 * <p>
 * A {@link ConfigurationStore} service should be added up via
 * {@link #addStore(ConfigurationStore, Map)} before the first call to
 * {@link #modifyConfiguration(Map)}.
 * </p>
 */
public abstract class TokenWritebackFilter implements ConfigurationFilter {

	private static final Logger LOG = LoggerFactory.getLogger(TokenWritebackFilter.class);

	protected final ConcurrentHashMap<String, ConfigurationStore> stores;

	private final TokenResolver resolver;

	/**
	 * Constructs an instance that delegates token extraction to
	 * {@link #resolver}.
	 * 
	 * @param resolver token resolver instance.
	 */
	public TokenWritebackFilter(TokenResolver resolver) {
		this.resolver = resolver;

		stores = new ConcurrentHashMap<>();
	}

	/**
	 * Adds up a {@link ConfigurationStore} service so tokens can be stored
	 * appropriately.
	 * 
	 * @param store
	 * @param props
	 */
	public void addStore(ConfigurationStore store, Map<String, Object> props) {
		// Stores are keyed by service.pid, and one without it is ignored. A later store with the
		// same pid replaces the earlier one.
		if (props.containsKey("service.pid")) {
			stores.put((String) props.get("service.pid"), store);
		}
	}

	/**
	 * Removes a {@link ConfigurationStore} service so that tokens cannot be
	 * stored appropriately.
	 * 
	 * @param store
	 * @param props
	 */
	public void removeStore(ConfigurationStore store, Map<String, Object> props) {
		if (store != null && props != null && props.containsKey("service.pid")) {
			// Removal goes by pid alone, whichever store instance is passed.
			stores.remove(props.get("service.pid"));
		}
	}

	public TokenResolver getResolver() {
		return resolver;
	}

	/**
	 * Determines if the configuration has tokens that need changing, then
	 * extracts them, writes the replacements back to the configuration source
	 * and finally replaces them in the given configuration.
	 * 
	 * @param configuration the configuration to modify in place
	 */
	@Override
	public synchronized void modifyConfiguration(Map<String, Object> configuration) {

		if (!resolver.canResolve(configuration)) {
			return;
		}

		Map<String, Entry<String, Object>> replacements = resolver.resolve(configuration);

		LOG.info("Replacing {} properties in {}", replacements.size(), Activator.configToString(configuration));

		Iterator<Entry<String, Entry<String, Object>>> iter = replacements.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, Entry<String, Object>> e = iter.next();
			Object key = e.getKey();
			Entry<String, Object> rep = e.getValue();
			// Failed resolutions are dropped here, before the writeback, so neither the source nor
			// the in-memory configuration receives them. Removing through the iterator avoids a
			// ConcurrentModificationException.
			if (rep.getValue() instanceof Exception) {
				LOG.warn("Replacement of " + key + " in "
						+ Activator.configToString(configuration) + " failed", (Exception) rep.getValue());
				iter.remove();
			}
		}

		// The source is written before the in-memory configuration changes. If the write fails,
		// the method returns with the configuration untouched, so the two never disagree.
		try {
			updateSource(configuration, replacements);
		} catch (Exception exc) {
			LOG.error("Failed to write " + replacements.keySet() + ", back to configuration "
					+ configuration.get("com.zallador.config.loader.pid") + ": "
					+ configuration.get("com.zallador.config.source"), exc);
			LOG.error("Will not secure tokens in " + Activator.configToString(configuration));
			return;
		}

		for (Entry<String, Entry<String, Object>> e : replacements.entrySet()) {
			Object key = e.getKey();
			Entry<String, Object> rep = e.getValue();
			LOG.info("Replacing {} with {}", key, rep.getKey());
			// Remove comes before put so that a replacement keeping the same key still ends up
			// with the new value. Putting first would delete it again.
			configuration.remove(key);
			configuration.put(rep.getKey(), rep.getValue());
		}
	}

	/**
	 * Writes the replacements back to the configuration store the
	 * configuration was loaded from.
	 *
	 * @param config the overall configuration where the original token resides
	 * @param replacements key-value pairs (once obtained) and their replacement
	 *                     values
	 * @throws IOException in case updating of the source fails
	 */
	protected void updateSource(Map<String, Object> config, Map<String, Map.Entry<String, Object>> replacements)
			throws IOException {

		String storePid = (String) config.get("com.zallador.config.loader.pid");
		ConfigurationStore store = stores.get(storePid);
		// This exception is caught in modifyConfiguration, which then leaves the configuration
		// unchanged.
		if (store == null) {
			throw new IllegalStateException(
					ConfigurationStore.class + " service " + storePid + " unavailable");
		}

		String configSrc = (String) config.get("com.zallador.config.source");
		URI id = URI.create(configSrc);
		Map<String, Object> original = store.read(id);

		boolean replaced = false;

		for (Entry<String, Entry<String, Object>> e : replacements.entrySet()) {

			Entry<String, Object> rep = e.getValue();

			String oldKey = e.getKey();
			Object oldVal = original.get(oldKey);

			String newKey = rep.getKey();
			String newVal = (String) rep.getValue();

			// A pair already in the source with the same key and value is skipped, so repeated
			// runs do not rewrite it. A key absent from the source has a null value and is always
			// written.
			if (newKey.equals(oldKey) && newVal.equals(oldVal)) {
				LOG.info("Replacement of {} with {} already made. Skipping.", oldKey, newKey);
				continue;
			}

			// The hook runs before the source map changes and gets the value read from the source,
			// which may be null.
			processWriteback(new AbstractMap.SimpleImmutableEntry<>(oldKey, oldVal), rep);

			// Remove before put, for the same reason: the new key may equal the old one.
			original.remove(oldKey);
			original.put(newKey, newVal);

			replaced = true;
		}

		boolean removed = removeDuplicates(original);

		// The store is only updated when a replacement or a removal actually changed the map.
		if (!replaced && !removed) {
			LOG.info("All replacements to {} are already made. Will not update source.", id);
			return;
		}

		original.put("com.zallador.config.timestamp", String.valueOf(-1)); // timestamp
		store.update(id, original);
	}

	/**
	 * Removes duplicate or obsolete properties. Does nothing by default;
	 * override for more sophisticated methods.
	 * 
	 * @param original
	 * @return true if any properties were removed, false otherwise.
	 */
	protected boolean removeDuplicates(Map<String, Object> original) {
		return false;
	}

	protected void processWriteback(Entry<String, Object> original, Entry<String, Object> replacement)
			throws IOException {
	}

}
