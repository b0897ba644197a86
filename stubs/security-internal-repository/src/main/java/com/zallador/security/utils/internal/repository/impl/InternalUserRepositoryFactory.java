// Stand-in for the internal user repository of the security library: the users file of InternalLoginModule.
package com.zallador.security.utils.internal.repository.impl;

import com.zallador.security.jaas.principals.SagGeneralSecurityException;
import com.zallador.security.utils.internal.repository.api.IInternalUserRepository;
import com.zallador.security.utils.internal.repository.api.IInternalUserRepositoryFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.osgi.service.component.annotations.Component;

/**
 * Repositories over the users file that InternalLoginModule reads (option "internalRepository"):
 * NAME.password holds the hex SHA-256 of the password; NAME.roles, NAME.groups and
 * NAME.permissions are kept as they are and removed with the user.
 */
@Component(service = IInternalUserRepositoryFactory.class)
public class InternalUserRepositoryFactory implements IInternalUserRepositoryFactory {

    private static final String PASSWORD = ".password";

    @Override
    public IInternalUserRepository createInternalUserRepository(String usersFile) {
        return new Repository(usersFile);
    }

    static final class Repository implements IInternalUserRepository {

        private final String file;
        private final Properties users = new Properties();

        Repository(String file) {
            this.file = file;
        }

        @Override
        public void loadUserRepositoryFile() throws SagGeneralSecurityException {
            users.clear();
            try (InputStream in = new FileInputStream(file)) {
                users.load(in);
            } catch (IOException e) {
                throw new SagGeneralSecurityException("REPO0001", "Cannot read the users file " + file, e);
            }
        }

        @Override
        public void saveUserRepositoryFile() throws SagGeneralSecurityException {
            try (OutputStream out = new FileOutputStream(file)) {
                users.store(out, null);
            } catch (IOException e) {
                throw new SagGeneralSecurityException("REPO0002", "Cannot write the users file " + file, e);
            }
        }

        @Override
        public List<String> listUsers() {
            List<String> names = new ArrayList<>();
            for (String key : users.stringPropertyNames()) {
                if (key.endsWith(PASSWORD)) {
                    names.add(key.substring(0, key.length() - PASSWORD.length()));
                }
            }
            Collections.sort(names);
            return names;
        }

        @Override
        public void addUser(String user, char[] password) throws SagGeneralSecurityException {
            if (user == null || user.trim().isEmpty() || user.contains("=") || user.contains(":")) {
                throw new SagGeneralSecurityException("REPO0003", "Not a valid user name: " + user, null);
            }
            if (users.containsKey(user + PASSWORD)) {
                throw new SagGeneralSecurityException("REPO0004", "The user " + user + " exists already", null);
            }
            users.setProperty(user + PASSWORD, hash(password));
        }

        @Override
        public void deleteUser(String user) throws SagGeneralSecurityException {
            if (!users.containsKey(user + PASSWORD)) {
                throw new SagGeneralSecurityException("REPO0005", "No such user: " + user, null);
            }
            for (String suffix : new String[] { PASSWORD, ".roles", ".groups", ".permissions" }) {
                users.remove(user + suffix);
            }
        }

        @Override
        public void changePassword(String user, char[] password) throws SagGeneralSecurityException {
            if (!users.containsKey(user + PASSWORD)) {
                throw new SagGeneralSecurityException("REPO0005", "No such user: " + user, null);
            }
            users.setProperty(user + PASSWORD, hash(password));
        }
    }

    /** The hex SHA-256 of the UTF-8 password, as InternalLoginModule compares it. */
    static String hash(char[] password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(new String(password).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
