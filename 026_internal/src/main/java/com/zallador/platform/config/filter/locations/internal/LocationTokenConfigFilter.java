/*
 * Rewrites a configuration map in place using the wrapped TokenResolver. Maps the resolver rejects
 * through canResolve stay untouched. Otherwise resolve returns, per existing key, a replacement
 * entry of new key and new value, and each one is applied unless its value is an Exception, in
 * which case the original property stays.
 */
package com.zallador.platform.config.filter.locations.internal;

import com.zallador.platform.config.filter.TokenResolver;
import com.zallador.platform.config.store.ConfigurationFilter;

import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationTokenConfigFilter implements ConfigurationFilter {
    private static final Logger LOG = LoggerFactory.getLogger(LocationTokenConfigFilter.class);
    public static final String LOCATION_TOKEN_RESOLVER_VALUE = "location.token.resolver";
    private final TokenResolver locationTokenResolver;

    public LocationTokenConfigFilter(final TokenResolver locationTokenResolver) {
        this.locationTokenResolver = locationTokenResolver;
    }

    @Override
    public void modifyConfiguration(final Map<String, Object> config) {
        // canResolve gates resolve, so resolve is only called on maps the resolver accepts.
        if (!this.locationTokenResolver.canResolve(config)) {
            LOG.debug("The configuration {} can't be processed by the location token resolver", config);
            return;
        }
        final Map<String, Entry<String, Object>> replacements = this.locationTokenResolver.resolve(config);
        LOG.debug("Replacing {} properties in {}", replacements.size(), config.toString());

        for (final Entry<String, Entry<String, Object>> e : replacements.entrySet()) {
            final Object key = e.getKey();
            final Entry<String, Object> rep = e.getValue();

            // An Exception as the replacement value marks a failed replacement; it is only logged
            // and the original property is kept.
            if (rep.getValue() instanceof Exception) {
                LOG.warn("Replacement " + key + "->" + config.get(key) + " in " + config.toString() + " failed", (Exception) rep.getValue());
            } else {
                LOG.debug("Replacing {}->{} with {}->{}", key, config.get(key), rep.getKey(), rep.getValue());
                // Removing first matters when the key changes: replacement a -> (b, 5) leaves b=5
                // and no a; when the key stays the same, put simply overwrites.
                config.remove(key);
                config.put(rep.getKey(), rep.getValue());
            }
        }
    }
}
