/*
 * Forces Config Admin to redeliver each stored configuration that holds resolvable tokens, so
 * those configurations pass through the configuration plugins again. init waits first for Config
 * Admin and then for the TokenResolver, each for up to TIMEOUT milliseconds, and throws if either
 * is missing. Only configurations the resolver reports as resolvable are updated, and their stored
 * properties are not changed here.
 */
package com.zallador.platform.blueprint.ca.plugins;

import com.zallador.platform.config.filter.TokenResolver;

import java.io.IOException;
import java.util.Map;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenFilterInitializer {
    private static final Logger LOG = LoggerFactory.getLogger(TokenFilterInitializer.class);

    /**
     * Wait limit in milliseconds for each of the two service lookups in init.
     */
    private static final long TIMEOUT = 20000;

    private final ServiceTracker<ConfigurationAdmin, ConfigurationAdmin> configAdminTracker;
    private final ServiceTracker<TokenResolver, TokenResolver> locationResolverTracker;

    /** The trackers are raw types so that a Blueprint XML can hand in ServiceTracker beans. */
    @SuppressWarnings("unchecked")
    public TokenFilterInitializer(ServiceTracker resolverTracker, ServiceTracker configAdminTracker) {
        locationResolverTracker = resolverTracker;
        this.configAdminTracker = configAdminTracker;
    }

    @SuppressWarnings("unchecked")
    public void init() throws Exception {
        @SuppressWarnings("unchecked")
        ConfigurationAdmin admin = configAdminTracker.waitForService(TIMEOUT);
        if (admin == null)
            throw new IllegalStateException("Initialization of LocationTokenFilter service failed - ConfigAdmin not available");

        // A null filter lists all configurations; Config Admin returns null rather than an empty
        // array when none exist, and then the resolver is never awaited.
        Configuration[] configs = admin.listConfigurations(null);
        if (configs == null) return;

        //We have some configurations, check if any properties need replacement
        TokenResolver resolver = locationResolverTracker.waitForService(TIMEOUT);
        if (resolver == null)
            throw new IllegalStateException("Initialization of LocationTokenFilter service failed - LocationTokenResolver not available");

        for (Configuration conf : configs) {

            Map<String, Object> configProps = DictionaryAdaptor.asMap(conf.getProperties());
            try {
                if (resolver.canResolve(configProps)) {
                    LOG.debug("Found resolvable tokens by resolver {} in configuration {}. Forcing update.",
                            resolver, TokenFilter.configToString(configProps));
                    // update() with no arguments keeps the current properties and triggers a new
                    // dispatch, during which configuration plugins can rewrite the tokens.
                    conf.update();
                }
            } catch (IOException e) {
                // A failed update is only logged, and the loop moves on to the next configuration.
                LOG.debug("Failed to force update for configuration " + TokenFilter.configToString(configProps), e);
            }
        }
    }
}
