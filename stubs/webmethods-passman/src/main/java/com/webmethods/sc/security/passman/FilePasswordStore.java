// Stand-in for the password store of the password manager library.
package com.webmethods.sc.security.passman;

import com.webmethods.sc.WmSecureString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the passwords AES-GCM encrypted in a properties file ("handle." + handle = base64 of IV and
 * cipher text), together with the store's configuration id. The AES key is made on first use and
 * kept in the key file. Every call reads the files again, so managers on the same files agree.
 */
class FilePasswordStore implements PasswordAdministrator {

    private static final String ID = "configurationId";
    private static final String HANDLE = "handle.";
    private static final Object LOCK = new Object();

    private final File store;
    private final File keyFile;

    FilePasswordStore(File configFile, File dir) {
        Properties config = read(configFile, true);
        this.store = new File(dir, config.getProperty("store", "passman.store"));
        this.keyFile = new File(dir, config.getProperty("key", "passman.key"));
    }

    @Override
    public String getConfigurationId() {
        synchronized (LOCK) {
            Properties p = read(store, false);
            if (p.getProperty(ID) == null) {
                p.setProperty(ID, UUID.randomUUID().toString());
                write(p);
            }
            return p.getProperty(ID);
        }
    }

    @Override
    public boolean storePassword(String handle, WmSecureString password) {
        synchronized (LOCK) {
            try {
                Properties p = read(store, false);
                p.setProperty(HANDLE + handle, encrypt(password.getChars()));
                write(p);
                return true;
            } catch (GeneralSecurityException | UncheckedIOException e) {
                return false;
            }
        }
    }

    @Override
    public WmSecureString retrievePassword(String handle) {
        synchronized (LOCK) {
            String value = read(store, false).getProperty(HANDLE + handle);
            return value == null ? null : new WmSecureString(decrypt(value));
        }
    }

    @Override
    public boolean removePassword(String handle) {
        synchronized (LOCK) {
            Properties p = read(store, false);
            if (p.remove(HANDLE + handle) == null) {
                return false;
            }
            write(p);
            return true;
        }
    }

    @Override
    public String[] listHandles() {
        synchronized (LOCK) {
            return read(store, false).stringPropertyNames().stream().filter(k -> k.startsWith(HANDLE))
                    .map(k -> k.substring(HANDLE.length())).sorted().toArray(String[]::new);
        }
    }

    private String encrypt(char[] password) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        ByteBuffer plain = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
        Arrays.fill(password, '\0');
        ByteBuffer out = ByteBuffer.allocate(iv.length + cipher.getOutputSize(plain.remaining())).put(iv);
        cipher.doFinal(plain, out);
        Arrays.fill(plain.array(), (byte) 0);
        return Base64.getEncoder().encodeToString(out.array());
    }

    private char[] decrypt(String value) {
        try {
            byte[] data = Base64.getDecoder().decode(value);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, data, 0, 12));
            byte[] plain = cipher.doFinal(data, 12, data.length - 12);
            CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain));
            Arrays.fill(plain, (byte) 0);
            return Arrays.copyOf(chars.array(), chars.limit());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Password store " + store + " does not match its key " + keyFile, e);
        }
    }

    private SecretKey key() throws GeneralSecurityException {
        try {
            if (!keyFile.exists()) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128);
                Files.write(keyFile.toPath(), Base64.getEncoder().encode(generator.generateKey().getEncoded()));
            }
            return new SecretKeySpec(Base64.getDecoder().decode(Files.readAllBytes(keyFile.toPath())), "AES");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void write(Properties p) {
        try (OutputStream out = new FileOutputStream(store)) {
            p.store(out, "password store");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Properties read(File file, boolean xml) {
        Properties p = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                if (xml) {
                    p.loadFromXML(in);
                } else {
                    p.load(in);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return p;
    }
}
