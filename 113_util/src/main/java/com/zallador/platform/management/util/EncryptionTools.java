package com.zallador.platform.management.util;

import java.util.Properties;
import java.util.function.Predicate;

/**
 * Ensure that passwords in properties files are encrypted.
 */
public final class EncryptionTools {

    private EncryptionTools() {

    }

    /**
     * Encrypts only values with the key name ending in {@code .password}.
     *
     * @see #encrypt(Properties, String, Predicate)
     */
    public static Properties encrypt(Properties properties, String sharedSecret) throws CryptoException {
        // only keys ending in .password should be encrypted
        Predicate<String> encryptPredicate = (key) -> key != null && key.endsWith(".password");
        // The match is case-sensitive, so "db.Password" is copied unencrypted.
        return encrypt(properties, sharedSecret, encryptPredicate);
    }

    /**
     * Returns a {@code Properties} instance with the values encrypted, e.g.
     *
     * <pre>
     * sniper.min-memory = 250m
     * sniper.max-memory = 2000m
     * sniper.max-virtual-memory = 400m
     * enqueue.host = localhost
     * enqueue.port = 50000
     * enqueue.password = &lt;encrypted-value&gt;
     * enqueue.prod-id = GG_XC
     * </pre>
     * 
     * @param properties    original properties instance
     * @param sharedSecret
     * @param shouldEncryptPredicate used to determine which values are encrypted, others are copied as-is 
     * @return  encypted properties
     * @throws CryptoException when encoding values is not successful
     */
    public static Properties encrypt(Properties properties, String sharedSecret, Predicate<String> shouldEncryptPredicate)
            throws CryptoException {
        Properties result = new Properties();
        if (properties == null) {
            return result;
        }
        // Only String-valued keys are copied, with defaults flattened into the result.
        for (String key : properties.stringPropertyNames()) {
            String value = properties.getProperty(key);
            if (shouldEncryptPredicate.test(key)) {
                // Without a secret, matching keys are left out of the result entirely rather than
                // copied as plain text.
                if (sharedSecret == null) {
                    continue;
                }
                value = encrypt(value, sharedSecret);
            }
            result.put(key, value);
        }
        return result;
    }

    public static String encrypt(String value, String sharedSecret) throws CryptoException {
        // Values that already carry the prefix are returned as is, so encrypting twice changes
        // nothing. Null also passes through.
        if (value != null && !value.startsWith(PBECryptoTools.CRYPTO_PREFIX)) {
            return PBECryptoTools.encrypt(value, sharedSecret);
        }
        return value;
    }

}
