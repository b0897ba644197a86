/*
 * Resolves tokens in configuration properties like TokenFilter, but first writes the resolved
 * values back to the configuration's stored source. Sources are reached through ConfigurationStore
 * services kept in stores by service.pid; a configuration names its store in
 * com.zallador.config.loader.pid and its source URI in com.zallador.config.source. If the
 * write-back throws, the dispatched properties keep their tokens. processWriteback and
 * removeDuplicates are protected hooks called from updateSource.
 */
package com.zallador.platform.blueprint.ca.plugins;

import com.zallador.platform.config.filter.TokenResolver;
import com.zallador.platform.config.store.ConfigurationStore;

import java.io.IOException;
import java.net.URI;
import java.util.AbstractMap;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.ConfigurationPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenWritebackFilter implements ConfigurationPlugin {
	private static final Logger LOG = LoggerFactory.getLogger(TokenWritebackFilter.class);

	/**
	 * Keyed by each store's service.pid; a concurrent map lets addStore and removeStore run
	 * alongside lookups in updateSource.
	 */
	private final ConcurrentHashMap<String, ConfigurationStore> stores;
	private final TokenResolver resolver;

	public TokenWritebackFilter(TokenResolver resolver) {
		this.resolver = resolver;
		this.stores = new ConcurrentHashMap<String, ConfigurationStore>();
	}

	/**
	 * Registers a {@link ConfigurationStore} service under its service.pid
	 * @param store
	 * @param props
	 */
	public void addStore(ConfigurationStore store, Map<String, Object> props) {
		// Properties without service.pid are ignored; a later store with the same pid replaces the
		// earlier one.
		if (props.containsKey("service.pid"))
			stores.put((String) props.get("service.pid"), store);
	}

	/**
	 * Unregisters a {@link ConfigurationStore} service by its service.pid
     * @param props
	 * @param store
	 */
	public void removeStore(ConfigurationStore store, Map<String, Object> props) {
		if (store != null && props != null && props.containsKey("service.pid"))
			stores.remove(props.get("service.pid"));
	}

	public TokenResolver getResolver() {
		return resolver;
	}

	@SuppressWarnings("unchecked")
    public synchronized void modifyConfiguration(ServiceReference target, Dictionary props) {
		Map<String, Object> config = DictionaryAdaptor.asMap(props);
		if (!resolver.canResolve(config)) {
            return;
        }
        Map<String, Map.Entry<String, Object>> replacements = resolver.resolve(config);
		LOG.debug("Replacing {} properties in {} of {}", replacements.size(), TokenFilter.configToString(config), target.getBundle());

		for (Iterator<Map.Entry<String, Map.Entry<String, Object>>> iter = replacements.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, Map.Entry<String, Object>> e = iter.next();
			Object key = e.getKey();
			Map.Entry<String, Object> rep = e.getValue();

			if (rep.getValue() instanceof Exception) {
				LOG.warn("Replacement " + key + "->" + config.get(key) + " in " + TokenFilter.configToString(config) + " of " + target.getBundle() + " failed",
                        (Exception) rep.getValue());
				// Failed replacements are dropped from the map itself, so they are neither written
				// back nor applied below.
				iter.remove();
				continue;
			}
		}

		try {
			// Write-back runs before the in-memory edit; on failure the method returns with config
			// untouched.
			updateSource(config, replacements);
		} catch (Exception exc) {
			LOG.error("Failed to write " + replacements + ", back to configuration " + config.get("com.zallador.config.loader.pid") + ": "
					+ config.get("com.zallador.config.source"), exc);
			LOG.error("Will not secure tokens in " + TokenFilter.configToString(config) + " of " + target.getBundle());
			return;
		}

		for (Map.Entry<String, Map.Entry<String, Object>> e : replacements.entrySet()) {
			Object key = e.getKey();
			Map.Entry<String, Object> rep = e.getValue();

			LOG.debug("Replacing {}->{} with {}->{}", key, config.get(key), rep.getKey(), rep.getValue());

			// Remove before put, so a replacement that keeps its key is not lost.
			config.remove(key);
			config.put(rep.getKey(), rep.getValue());
			
		}
	}

	/**
     * Load, modify and store config source
	 * @param config
     * @param replacements
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	protected void updateSource(Map<String, Object> config, Map<String, Map.Entry<String, Object>> replacements) throws IOException {
		String storePid = (String) config.get("com.zallador.config.loader.pid");
		ConfigurationStore store = stores.get(storePid);
		if (store == null)
			throw new IllegalStateException(ConfigurationStore.class + " service " + storePid + " unavailable");

		String configSrc = (String) config.get("com.zallador.config.source");
		URI id = URI.create(configSrc);
		Map<String, Object> original = store.read(id);

		boolean replaced = false;
		// apply replacements to the stored source
        for (Map.Entry<String, Map.Entry<String, Object>> e : replacements.entrySet()) {
            Map.Entry<String, Object> rep = e.getValue();
            String oldKey = e.getKey();
            Object oldVal = original.get(oldKey);
            String newKey = rep.getKey();
            // Replacement values are cast to String, so a non-String value throws
            // ClassCastException, which modifyConfiguration catches and logs.
            String newVal = (String) rep.getValue();

            // Skips replacements the source already holds, e.g. old key "a" with stored value "x"
            // and replacement ("a", "x"); a missing old key gives a null oldVal, which never
            // matches.
            if (newKey.equals(oldKey) && newVal.equals(oldVal)) {
                LOG.debug("Replacement {}->{} with {}->{} already made. Skipping.", oldKey, oldVal, newKey, newVal);
                continue;
            }

            processWriteback(new AbstractMap.SimpleImmutableEntry<String, Object>(oldKey, oldVal), rep);

            original.remove(oldKey);
            original.put(newKey, newVal);
            replaced = true;
        }
		
		boolean removed = removeDuplicates(original);
        // The source is written only if a replacement was applied or removeDuplicates reported a
        // change.
        if (!replaced && !removed) {
            LOG.debug("All replacements to {} are already made. Will not update source.", id);
            return;
        }

        original.put("com.zallador.config.timestamp", String.valueOf(-1));

        store.update(id, original);
	}

    protected boolean removeDuplicates(Map<String, Object> original) {
        // Default hook reports that nothing was removed.
        return false;
    }

    /**
     * Default hook does nothing; it receives the stored old key and value and the new key and
     * value before each replacement is applied, and an IOException aborts the write-back.
     */
    protected void processWriteback(Map.Entry<String, Object> from, Map.Entry<String, Object> to) throws IOException{
    }
}
