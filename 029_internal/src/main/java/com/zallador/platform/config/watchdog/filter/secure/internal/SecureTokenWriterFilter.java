package com.zallador.platform.config.watchdog.filter.secure.internal;

import com.zallador.platform.config.filter.TokenResolver;
import com.zallador.platform.config.store.ConfigurationStore;
import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.passman.PasswordAdministrator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A TokenWriterFilter to handle the Passman integration. 
 *
 */
public class SecureTokenWriterFilter extends TokenWritebackFilter {
 
    private static final Logger LOG = LoggerFactory.getLogger(SecureTokenWriterFilter.class);

    private final SecureTokenReaderResolver readerResolver;
    private final SecurePrefixElidingResolver securePrefixElidingResolver;
    
    private PasswordAdministrator passman;

    public SecureTokenWriterFilter(TokenResolver resolver, SecureTokenReaderResolver readerResolver, SecurePrefixElidingResolver securePrefixElidingResolver) {
        super(resolver);
        this.readerResolver = readerResolver;
        this.securePrefixElidingResolver = securePrefixElidingResolver;
    }

    public TokenResolver getSecurePrefixElidingResolver() {
        return securePrefixElidingResolver;
    }

    synchronized void setPassman(PasswordAdministrator passman) {
        this.passman = passman;
    }

    public ConfigurationStore getStore(String storePid) {
        return stores.get(storePid);
    }

    @Override
    public synchronized void modifyConfiguration(Map<String, Object> config) {
        // canResolve() tells whether the config still contains unresolved tokens; if not,
        // the config is left as it is.

        LOG.info("Modify configuration {} ", config.keySet());

        Map<String, Entry<String, Object>> replacements = null;
        if (passman != null) {
            // Invoke the TokenWritebackFilter on the configuration.
            super.modifyConfiguration(config);
            try {
                // The reader gets passman only for this call. The finally block clears it even
                // when resolve throws.
                readerResolver.setPassman(passman);
                // Check if there are any @secure tokens in passed map
                if (!readerResolver.canResolve(config)) {
                    // No "@secure.*" keys means the config is left as the writeback produced it.
                    return;
                }
                // There should be @secure tokens to be resolved in the map.
                replacements = readerResolver.resolve(config);
            } finally {
                readerResolver.setPassman(null);
            }
        } else if (passman == null) {
            LOG.warn("Passman is null");
            // Sync the configuration to its source.
            try {
                // A failed sync is logged and the config is returned unmodified.
                updateSource(config, new HashMap<String, Entry<String, Object>>());
            } catch (Exception exc) {
                LOG.error("Failed to write configuration " + config.get("com.zallador.config.loader.pid") + ": " + config.get("com.zallador.config.source"), exc);
                return;
            }
            // Check if there are any resolvable tokens (in this case non-secure value which requires the removal of @secure prefix from a key)
            if (!securePrefixElidingResolver.canResolve(config)) {
                return;
            }
            // config now has needs resolution of tokens
            replacements = securePrefixElidingResolver.resolve(config);
        }

        // Reached only after a branch assigned replacements, so it is never null here.
        replaceProperties(config, replacements);

    }

    /**
     * Runs only the writeback stage, storing plain passwords and rewriting handles; nothing is
     * resolved back. Throws IllegalStateException without passman.
     */
    public synchronized void replacePlainTextPasswords(Map<String,Object> configuration){
        if(passman == null) {
            throw new IllegalStateException("Plain text passwords cannot be replaced since the passman service is null");
        }
        super.modifyConfiguration(configuration);
    }

    @Override
    protected void processWriteback(Entry<String, Object> from, Entry<String, Object> to) throws IOException {
        // Without passman the writeback is silently skipped.
        if(passman == null) {
            return;
        }

        // Get the value from the original configuration map i.e. plain text password
        String oldVal = (String) from.getValue();
        // Retrieve the password from the modified config. It is of the format @secure:alias.
        String newVal = (String) to.getValue();
        Matcher valMatcher = Constants.SECURE_VAL_TOKEN.matcher(newVal);
        // The replacement must be "@secure:<alias>", otherwise IOException.
        if (!valMatcher.matches()) {
            LOG.debug("Replacement value for key '" + from.getKey() + "' is not a secure token alias.");
            throw new IOException("Replacement value for key '" + from.getKey() + "' is not a secure token alias.");
        }
        String alias = valMatcher.group(1);

        // Store it in the passman.
        Matcher oldValMatcher = Constants.SECURE_VAL_TOKEN.matcher(oldVal);
        WmSecureString tokenVal = null;
        try {
            // Example: old "@secure:a" and new "@secure:b" copy the password stored at "a" to "b".
            // "a" must exist, or IOException is thrown.
            if (oldValMatcher.matches()) {
                // The old value is itself a secure handle: copy its password to the new handle.
                String oldAlias = oldValMatcher.group(1);
                LOG.debug("Found missmatching secure handle. Current handle {} should be {}. Copy password to the new handle.",
                        oldAlias, alias);

                tokenVal = passman.retrievePassword(oldAlias);
                if (tokenVal == null) {
                    LOG.debug("Failed to read secure token from alias {}", oldAlias);
                    throw new IOException("Failed to read secure token from alias " + oldAlias);
                }
            } else { 
                // The value was a plain text password -> store it directly in the passman.
                tokenVal = new WmSecureString(oldVal);
            }
            // A false return from storePassword is turned into IOException.
            if (!passman.storePassword(alias, tokenVal)) {
                LOG.debug("Failed to store secure token {} at alias {}", to.getKey(), alias);
                throw new IOException("Failed to store secure token " + to.getKey() + " at alias " + alias);
            }
        } finally {
            // Erased in every case, whether the secure string was retrieved or newly built.
            if(null != tokenVal) {
                tokenVal.erase();
            }
        }
    }

    private static void replaceProperties(Map<String, Object> config, Map<String, Entry<String, Object>> replacements) {
        LOG.debug("Replacing {} properties in {}", replacements.size(), Activator.configToString(config));
        for (Entry<String, Entry<String, Object>> e : replacements.entrySet()) {
            Object key = e.getKey();
            Entry<String, Object> rep = e.getValue();

            if (rep.getValue() instanceof Exception) {
                // The replacement contains an exception.
                LOG.warn("Replacement " + key + " in " + Activator.configToString(config) + " failed",
                        (Exception) rep.getValue());
                // Leave offending property untouched
            } else {
                LOG.debug("Replacing property {}->[hidden] with {}->[hidden]", key, rep.getKey());
                // Remove the old @secure.* property
                config.remove(key);
                // Add the new property
                config.put(rep.getKey(), rep.getValue());
            }
        }
    }

    @Override
    protected boolean removeDuplicates(Map<String, Object> original) {
        boolean removed = false;
        // The scan restarts after each removal because removing while iterating the key set would
        // throw ConcurrentModificationException. Example: "@secure.pw" and "pw" both present means
        // "pw" is removed. Returns true if anything was removed.
        for (String key = findDuplicate(original); key != null; key = findDuplicate(original)) {
            LOG.warn("Found '@secure.{}' and '{}' property keys! '{}' will be removed!", key, key, key);
            original.remove(key);
            removed = true;
        }
        return removed;
    }

    private static String findDuplicate(Map<String, Object> original) {
        for (String key : original.keySet()) {
            Matcher keyMatcher = Constants.SECURE_KEY_TOKEN.matcher(key);
            if (!keyMatcher.matches()) {
                continue;
            }

            String otherKey = keyMatcher.group(1);
            if (original.containsKey(otherKey)) {
                return otherKey;
            }
        }
        return null;
    }
}
