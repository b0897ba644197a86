/*
 * Checks that loading a local user and writing it straight back leaves its stored password value
 * as it was. The test creates a users file through InternalUserRepositoryFactory, adds admin with
 * a password and records the stored value. CommonLocalUsersConfigurationManager, given the same
 * factory, then loads and updates that user. The stored value is read with java.util.Properties
 * under the key admin.password.
 */
package com.zallador.platform.management.configuration.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.security.utils.internal.repository.api.IInternalUserRepository;
import com.zallador.security.utils.internal.repository.impl.InternalUserRepositoryFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonLocalUsersConfigurationManagerTest {

    @TempDir
    Path dir;

    /** A snapshot stores the user as loaded (empty password); applying it must keep the password. */
    @Test
    void applyingALoadedUserKeepsItsPassword() throws Exception {
        File usersFile = dir.resolve("users.properties").toFile();
        InternalUserRepositoryFactory factory = new InternalUserRepositoryFactory();
        IInternalUserRepository repo = factory.createInternalUserRepository(usersFile.getPath());
        repo.saveUserRepositoryFile();
        repo.addUser("admin", "secret".toCharArray());
        // The second save writes the admin user to the file.
        repo.saveUserRepositoryFile();
        // The stored form is captured instead of the plain secret, so the check does not depend on
        // how the repository encodes passwords.
        String before = passwordOf(usersFile);

        ProductEx product = (ProductEx) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ProductEx.class },
                (p, m, a) -> "getSuiteInstallDirectory".equals(m.getName()) ? dir.toFile() : null);
        RuntimeComponentEx rc = (RuntimeComponentEx) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RuntimeComponentEx.class },
                (p, m, a) -> "getProduct".equals(m.getName()) ? product : "getId".equals(m.getName()) ? "OSGI-SPM" : null);
        CommonLocalUsersConfigurationManager manager = new CommonLocalUsersConfigurationManager();
        // The manager gets the same factory that created the file.
        manager.setInternalUserRepositoryFactory(factory);
        // The repository path is relative, and the file sits directly in the temp folder that the
        // product proxy reports as the install directory.
        manager.activate(Map.of(CommonLocalUsersConfigurationManager.USERS_REPO_PATH, "users.properties"));

        // The repository holds only admin, so the first instance is that user.
        ConfigurationInstance admin = manager.getConfigurationInstances(rc).iterator().next();
        Object loaded = manager.loadConfiguration(rc, admin, ConfigurationStatus.CURRENT);
        // Passing the loaded object back unchanged means any change in the stored password comes
        // from the update itself.
        manager.updateConfiguration(rc, admin, loaded);

        assertEquals(before, passwordOf(usersFile));
    }

    /**
     * Returns null if the file has no admin.password key.
     */
    private static String passwordOf(File usersFile) throws Exception {
        Properties users = new Properties();
        try (InputStream in = new FileInputStream(usersFile)) {
            users.load(in);
        }
        return users.getProperty("admin.password");
    }
}
