/*
 * Rewrites configuration properties as Config Admin dispatches them, swapping each token the
 * tracked TokenResolver can resolve for its resolved key and value. The resolver is fetched from
 * the tracker on every call, so properties pass through unchanged while none is available. The
 * Dictionary is edited in place through DictionaryAdaptor, and configToString gives the short
 * label used in log lines.
 */
package com.zallador.platform.blueprint.ca.plugins;

import com.zallador.platform.config.filter.TokenResolver;

import java.util.Dictionary;
import java.util.Map;

import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.ConfigurationPlugin;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration plugin that replaces resolvable tokens in configuration properties
 * using the {@link TokenResolver} obtained from the given tracker.
 */
public class TokenFilter implements ConfigurationPlugin {
    private static final Logger LOG = LoggerFactory.getLogger(TokenFilter.class);

    private final ServiceTracker<TokenResolver, TokenResolver> locationResolverTracker;

    /** The tracker is a raw type so that a Blueprint XML can hand in a ServiceTracker bean. */
    @SuppressWarnings("unchecked")
    public TokenFilter(ServiceTracker resolverTracker) {
        locationResolverTracker = resolverTracker;
    }

    @SuppressWarnings("unchecked")
    public void modifyConfiguration(ServiceReference target, Dictionary props) {
        // getService returns at once without waiting; a null result skips the update rather than
        // blocking the dispatch.
        TokenResolver resolver = locationResolverTracker.getService();
        if (resolver == null) {
            LOG.debug("Location Token Resolver is not available, skipping configuration update");
            return;
        }

        Map<String, Object> config = DictionaryAdaptor.asMap(props);
        if (!resolver.canResolve(config)) {
            return;
        }

        // Each entry maps an existing property key to its replacement key and value; a replacement
        // value that is an Exception marks a failed resolution, and that property is left as it
        // was.
        Map<String, Map.Entry<String, Object>> replacements = resolver.resolve(config);
        LOG.debug("Replacing {} properties in {} of {}", replacements.size(), configToString(config), target.getBundle());

        for (Map.Entry<String, Map.Entry<String, Object>> e : replacements.entrySet()) {
            Object key = e.getKey();
            Map.Entry<String, Object> rep = e.getValue();

            if (rep.getValue() instanceof Exception) {
                LOG.warn("Replacement " + key + "->" + config.get(key) + " in " + configToString(config) + " of " + target.getBundle() + " failed", (Exception) rep.getValue());
                continue;
            }

            LOG.debug("Replacing {}->{} with {}->{}", key, config.get(key), rep.getKey(), rep.getValue());

            // Removing before putting matters when the replacement keeps the same key: put
            // followed by remove would drop the property.
            config.remove(key);
            config.put(rep.getKey(), rep.getValue());
        }
    }

    static public String configToString(Map<String, Object> config) {
        Object pid = config.get("service.pid");
        Object factPid = config.get("service.factoryPid");
        // With factory pid "a" and pid "a.1" the label is "a:a.1"; without a factory pid it is the
        // pid alone.
        return (factPid != null) ? factPid + ":" + pid : pid.toString();
    }
}
