package com.zallador.platform.config.watchdog.filter.secure.internal;

import com.zallador.platform.config.filter.TokenResolver;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;

/**
 * Implementation of {@link TokenResolver} for dealing with tokens formatted with an at sign, following by the word "secure" before
 * key names. The purpose of this class is to remove the @secure and prepend direct values. We want to remove the @secure prefix
 * even in case the property is in normal plain text e.g. '@secure.secureTruststore=mypassphrase'.
 *
 */
public class SecurePrefixElidingResolver implements TokenResolver {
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
            // True as soon as any key carries the @secure. prefix, whatever its value.
            if(canResolve(oldEntry) == true) {
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.zallador.platform.config.filter.TokenResolver#resolve(java.util.Map<String,Object>)
     */
    public Map<String,Entry<String,Object>> resolve(Map<String, Object> props) {
        // Keyed by the original "@secure.*" key. Each entry holds the bare key and its new value.
        Map<String,Entry<String,Object>> res = new HashMap<String,Entry<String,Object>>();

        for (Entry<String, Object> e : props.entrySet()) {
            String oldKey = e.getKey();
            Matcher keyMatcher = Constants.SECURE_KEY_TOKEN.matcher(oldKey);

            // If the key doesn't match the pattern @secure.<key_name>
            if (keyMatcher.matches() == false) {
                continue;
            }

            // Check if the value doesn't match the pattern @secure:<value_name>, i.e. it's not
            // a secure -> we want a direct value.
            String value = (String) e.getValue();
            // The value is cast to String, so a non-String value throws ClassCastException.
            Matcher valMatcher = Constants.SECURE_VAL_TOKEN.matcher(value);
            if (valMatcher.matches() == true) {
                // It is a secure value - SecureTokenReaderResolver is the one who deals with it
                continue;
            } else {
                // Example: "@secure.truststore" = "pass" becomes ("truststore", the chars of
                // "pass"). The value is stored as char[], not String.
                Entry<String, Object> rep = new SimpleImmutableEntry<String, Object>(keyMatcher.group(1), value.toCharArray());
                res.put(oldKey, rep);
            }
        }
        return res;
    }

    /**
     * Looks at the key only; values are checked in resolve().
     */
    public boolean canResolve(final Entry<String,Object> entry) {
        return Constants.SECURE_KEY_TOKEN.matcher(entry.getKey()).matches();
    }
}
