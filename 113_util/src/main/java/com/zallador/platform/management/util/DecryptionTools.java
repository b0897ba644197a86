/*
 * Decrypts only values that start with PBECryptoTools.CRYPTO_PREFIX and returns all other values
 * unchanged. This is done for a single string, for Properties and for string maps. The two
 * collection forms fill a new container, and null input gives an empty one.
 */
package com.zallador.platform.management.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DecryptionTools {

    public Properties decrypt(Properties properties, String sharedSecret) throws CryptoException {
        Properties props = new Properties();
        if (properties != null) {
            for (String key : properties.stringPropertyNames()) {
                // Keys come from stringPropertyNames, so only entries whose key and value are both
                // strings are copied.
                props.put(key, decrypt(properties.getProperty(key), sharedSecret));
            }
        }
        return props;
    }

    public Map<String, String> decrypt(Map<String, String> properties, String sharedSecret) throws CryptoException {
        Map<String, String> map = new HashMap<String, String>();
        if (properties != null) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                String key = entry.getKey();
                // A null value in the map is kept as null, because decrypt returns null for it.
                map.put(key, decrypt(properties.get(key), sharedSecret));
            }
        }
        return map;
    }

    public String decrypt(String password, String sharedSecret) throws CryptoException {
        // Values without the prefix are returned as they are, which lets plain and encrypted
        // values appear side by side.
        if (password != null && password.startsWith(PBECryptoTools.CRYPTO_PREFIX)) {
            return PBECryptoTools.decrypt(password, sharedSecret);
        } else {
            return password;
        }
    }

}
