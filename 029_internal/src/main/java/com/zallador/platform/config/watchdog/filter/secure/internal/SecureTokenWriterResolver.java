package com.zallador.platform.config.watchdog.filter.secure.internal;

import com.zallador.platform.config.filter.TokenResolver;

import java.io.IOException;
import java.net.URI;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link TokenResolver} for dealing with tokens formatted with an at sign, following by the word "secure" before
 * key names. The purpose of this class is to generate a @secure token and format and write it back into the configuration.
 *
 */
public class SecureTokenWriterResolver implements TokenResolver {
    private static final Logger LOG = LoggerFactory.getLogger(SecureTokenWriterResolver.class);

    @Override
    public String toString(){
        return getClass().getSimpleName();
    }

    /* (non-Javadoc)
     * @see com.zallador.platform.config.filter.TokenResolver#canResolve(java.util.Map)
     */
    public boolean canResolve(Map<String,Object> props) {
        // Handle only full configurations.
        if (!props.containsKey("com.zallador.config.loader.pid") || !props.containsKey("com.zallador.config.source")) {
            return false;
        }

        // Does this resolver has any tokens to resolve.
        for(final Entry<String,Object> oldEntry : props.entrySet()) {
            if(canResolve(oldEntry) == true) {
                return true;
            }
        }
        return false;
    }

    public Map<String,Entry<String,Object>> resolve(Map<String, Object> config) {
        Map<String,Entry<String,Object>> res = new HashMap<String,Entry<String,Object>>();

        // Handle only full configurations.
        if (!config.containsKey("com.zallador.config.loader.pid") || !config.containsKey("com.zallador.config.source")) {
            return res;
        }

        // The keys in this iteration will not be modified immediately, but within a replacement
        // map that is returned to the caller. Thus, we can safely iterate the entry set.
        for (Entry<String, ?> e : config.entrySet()) {
            String key = e.getKey();
            Matcher keyMatcher = Constants.SECURE_KEY_TOKEN.matcher(key);

            // If the key doesn't match the pattern @secure.<key_name>
            if (keyMatcher.matches() == false) {
                continue;
            } else {
                Entry<String, Object> rep = null;
                try {
                    // Get the current handle
                    String oldVal = (String) e.getValue();
                    Matcher valMatcher = Constants.SECURE_VAL_TOKEN.matcher(oldVal);
                    // Derive the handle to use from the source URI and the key basename.
                    String alias = resolveAlias(keyMatcher.group(1), config);
                    if (valMatcher.matches()) {
                        // If the handle matches, do nothing
                        if (valMatcher.group(1).equals(alias)) {
                            // A handle that already matches yields no entry, so an already
                            // converted configuration resolves to an empty map.
                            continue;
                        }
                        LOG.info("Found missmatching secure handle {} should be {}. Adding it for replacing.",
                                valMatcher.group(1), alias);
                    }
                    // The key stays the same; only the value becomes a handle. Both plain values
                    // and mismatching handles are replaced.
                    rep = new SimpleImmutableEntry<String, Object>(key, "@secure:" + alias);
                } catch (Exception exc) {
                    // Failure is recorded with a null key, which replaceProperties logs and skips.
                    rep = new SimpleImmutableEntry<String, Object>(null, exc);
                }
                res.put(key, rep);
            }
        }

        return res;
    }

    private static String resolveAlias(String key, Map<String, ?> config) throws IOException {
        // Get the source PID URI
        URI srcUri = URI.create((String) config.get("com.zallador.config.source"));
        // Keep only the file name part of the path
        String path = srcUri.getPath();
        // Opaque URIs such as "mailto:x" have a null path.
        if (path == null) {
            LOG.error("Invalid source URI in configuration {}. Can't resolve the alias without that.", config.get("com.zallador.config.source"));
            throw new IOException("Source URI has no path. Can't generate secure store alias");
        }
        int idx = path.lastIndexOf('/');
        // idx > 0 keeps a path whose only slash is leading: "/app" stays "/app", giving
        // "/app-password".
        if (idx > 0) {
            path = path.substring(idx + 1);
        }
        String fragment = srcUri.getFragment();
        if (fragment != null) {
            path += "#" + fragment;
        }
        return path + "-" + key;
    }

    /**
     * Looks at the key only; values are checked in resolve().
     */
    public boolean canResolve(final Entry<String,Object> entry) {
        return Constants.SECURE_KEY_TOKEN.matcher(entry.getKey()).matches();
    }
}
