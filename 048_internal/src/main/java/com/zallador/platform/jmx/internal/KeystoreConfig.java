/*
 * Holds a keystore's file path, type and password and loads the KeyStore lazily on first request.
 */
package com.zallador.platform.jmx.internal;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

public class KeystoreConfig {
    private final String location;
    private final String type;
    private final char[] password;

    private KeyStore store;

    public KeystoreConfig(String location, String type, char[] password) {
        this.location = location;
        this.type = type;
        this.password = password;
    }

    public char[] getPassword() {
        return password;
    }

    public KeyStore getKeystore() throws IOException {
        // After a successful load, later calls return the same KeyStore without reading the file
        // again.
        if (store == null) {
            try (InputStream file = new FileInputStream(location)) {
                store = KeyStore.getInstance(type);
                store.load(file, password);
            }
            catch (Exception e) {
                // Any failure, from opening the file to a wrong password or unknown type, is
                // rethrown as IOException naming the location.
                throw new IOException("Failed to create keystore " + location, e);
            }
        }

        return store;
    }
}
