/*
 * Tests the filter that moves secure-prefixed plain passwords into a password store and rewrites
 * the source with a handle. The source map stands for the backing file, and the single store
 * registered with the filter reads a copy of it and update replaces it. The delivered method adds
 * the loader pid and source that the filter uses to find that store, then runs the filter. One
 * test supplies a map-backed password administrator; the other sets none.
 */
package com.zallador.platform.config.watchdog.filter.secure.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.passman.PasswordAdministrator;
import com.zallador.platform.config.store.ConfigurationStore;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SecureTokenWriterFilterTest {

    private static final String SRC = "file:/opt/conf/app.properties";

    /**
     * Holds a plain password under the secure prefix.
     */
    private final Map<String, Object> source = new HashMap<>(Map.of("service.pid", "app", "@secure.pw", "plain"));
    private final Map<String, WmSecureString> passwords = new HashMap<>();
    /**
     * The writer, reader and prefix-eliding resolvers are handed to the filter together.
     */
    private final SecureTokenWriterFilter filter = new SecureTokenWriterFilter(new SecureTokenWriterResolver(),
            new SecureTokenReaderResolver(), new SecurePrefixElidingResolver());

    SecureTokenWriterFilterTest() {
        // The store is registered under service.pid "store", which delivered puts in the loader
        // pid so the filter can find it.
        filter.addStore(new ConfigurationStore() {
            public URI create(Map<String, Object> configuration) {
                throw new UnsupportedOperationException();
            }

            // Returns a copy, so the filter can change the source only through update.
            public Map<String, Object> read(URI configSource) {
                return new HashMap<>(source);
            }

            public long update(URI configSource, Map<String, Object> configuration) {
                source.clear();
                source.putAll(configuration);
                return 0;
            }

            public void delete(URI configSource) {
            }

            public Map<URI, Long> list() {
                return Map.of(URI.create(SRC), 1L);
            }
        }, Map.of("service.pid", "store"));
    }

    /**
     * Builds the configuration as delivered from the current source, then lets the filter change
     * it in place.
     */
    private Map<String, Object> delivered() {
        Map<String, Object> config = new HashMap<>(source);
        config.put("com.zallador.config.loader.pid", "store");
        config.put("com.zallador.config.source", SRC);
        filter.modifyConfiguration(config);
        return config;
    }

    @Test
    void plainPasswordMovesIntoThePasswordStoreAndComesBackThroughItsHandle() {
        filter.setPassman(new PasswordAdministrator() {
            public String getConfigurationId() {
                return "test";
            }

            public boolean storePassword(String handle, WmSecureString password) {
                passwords.put(handle, new WmSecureString(password.getChars()));
                return true;
            }

            public WmSecureString retrievePassword(String handle) {
                // An unknown handle answers null.
                return passwords.containsKey(handle) ? new WmSecureString(passwords.get(handle).getChars()) : null;
            }

            public boolean removePassword(String handle) {
                return passwords.remove(handle) != null;
            }

            public String[] listHandles() {
                return passwords.keySet().toArray(new String[0]);
            }
        });
        Map<String, Object> config = delivered();
        // The delivered value is a char array under the key without the prefix.
        assertArrayEquals("plain".toCharArray(), (char[]) config.get("pw"));
        assertFalse(config.containsKey("@secure.pw"));
        // The source now holds a handle made from the source file's name and the key, not the
        // password.
        assertEquals("@secure:app.properties-pw", source.get("@secure.pw"));
        // The password store keeps the plain text under that handle.
        assertEquals("plain", passwords.get("app.properties-pw").toString());
        // delivered again from the rewritten source: the handle resolves to the same password
        assertArrayEquals("plain".toCharArray(), (char[]) delivered().get("pw"));
    }

    /**
     * No password administrator is set here, so the source keeps its plain text and only the key
     * loses its prefix.
     */
    @Test
    void withoutThePasswordStoreOnlyThePrefixIsDropped() {
        Map<String, Object> config = delivered();
        assertArrayEquals("plain".toCharArray(), (char[]) config.get("pw"));
        assertFalse(config.containsKey("@secure.pw"));
        assertEquals("plain", source.get("@secure.pw"));
    }
}
