package com.zallador.platform.config.watchdog.filter.secure.internal;

import com.zallador.platform.config.filter.TokenResolver;
import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.passman.PasswordAdministrator;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;

/**
 * Implementation of {@link TokenResolver} for dealing with tokens formatted with an at sign, following by the word "secure" before
 * key names. The purpose of this class is to replace the secure token with its actual value.
 *
 */
public class SecureTokenReaderResolver implements TokenResolver {
    
    /**
     * Set by SecureTokenWriterFilter only for the span of one resolve call, and null otherwise.
     */
    private PasswordAdministrator passman;

    @Override
    public String toString(){
        return getClass().getSimpleName();
    }

    /* (non-Javadoc)
     * @see com.zallador.platform.config.filter.TokenResolver#canResolve(java.util.Map)
     */
    public boolean canResolve(Map<String,Object> props) {
        // Does this resolver has any tokens to resolve.
        for(final Entry<String,Object> oldEntry : props.entrySet()) {
            if(canResolve(oldEntry) == true) {
                return true;
            }
        }
        return false;
    }

    void setPassman(PasswordAdministrator passman) {
        this.passman = passman;
    }

    /**
     * Throws when unset. Inside resolve() this is caught and recorded for the affected key.
     */
    PasswordAdministrator getPassman() {
        if(passman == null) {
            throw new IllegalStateException("Passman service is not available");
        }
        return this.passman;
    }

    /* (non-Javadoc)
     * @see com.zallador.platform.config.filter.TokenResolver#resolve(java.util.Map<String,Object>)
     */
    public Map<String,Entry<String,Object>> resolve(Map<String, Object> props) {
        Map<String,Entry<String,Object>> res = new HashMap<String,Entry<String,Object>>();

        for (Entry<String, ?> e : props.entrySet()) {
            String oldKey = e.getKey();
            Matcher keyMatcher = Constants.SECURE_KEY_TOKEN.matcher(oldKey);

            // If the key doesn't match the pattern @secure.<key_name>
            if (keyMatcher.matches() == false) {
                continue;
            } else {
                // Per-key failures are not thrown. They become an entry with a null key and the
                // exception as value, which replaceProperties logs while leaving the "@secure.*"
                // key untouched.
                Entry<String, Object> rep = null;
                WmSecureString tokenVal = null;
                try {
                    // Extract the secure alias from the value: @secure:<secure.alias>
                    String oldVal = (String) e.getValue();
                    Matcher valMatcher = Constants.SECURE_VAL_TOKEN.matcher(oldVal);
                    // A "@secure.*" key with a plain value is an error on this path. Plain values
                    // are handled by the writeback before resolving.
                    if (valMatcher.matches() == false) {
                        throw new IllegalArgumentException("Illegally formatted value for key: " + oldKey);
                    }
                    // Retrieve the password from passman
                    String alias = valMatcher.group(1);
                    tokenVal = getPassman().retrievePassword(alias);
                    if (tokenVal == null) {
                        throw new IllegalArgumentException("Unknown secure store alias " + alias);
                    }
                    // Example: "@secure.password" = "@secure:myalias" becomes ("password", the
                    // chars retrieved for "myalias"). The chars are taken before the secure string
                    // is erased.
                    rep = new SimpleImmutableEntry<String, Object>(keyMatcher.group(1), tokenVal.getChars());
                    tokenVal.erase();
                } catch (Exception exc) {
                    rep = new SimpleImmutableEntry<String, Object>(null, exc);
                }
                res.put(oldKey, rep);
            }
        }
        return res;
    }

    public boolean canResolve(final Entry<String, Object> entry) {
        return Constants.SECURE_KEY_TOKEN.matcher(entry.getKey()).matches();
    }
}
