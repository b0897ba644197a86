/*
 * Tests CredentialsDataStoreImpl on a password administrator kept in a temporary folder, which
 * serves as both password manager and administrator before activate(). The assertions show that
 * activation seeds an all-asterisk entry for Administrator and a Universal-Messaging* entry
 * without authentication. The first test stores a pattern and a more specific key and traces which
 * entry a lookup returns. The second test stores, reads back, deletes and then fails to read an
 * exact key.
 */
package com.zallador.platform.management.security.common.datastore.impl;

import static com.zallador.platform.management.security.common.datastore.CredentialsDataStoreKeyFactory.createSpmCredentialsKey;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.webmethods.sc.security.passman.PasswordAdministrator;
import com.webmethods.sc.security.passman.PasswordManagerFactory;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.AuthenticationType;
import com.zallador.platform.management.common.security.UserCredentials;

class CredentialsDataStoreImplTest {

    private final CredentialsDataStoreImpl store = new CredentialsDataStoreImpl();

    @BeforeEach
    void activate(@TempDir Path dir) throws Exception {
        PasswordAdministrator passman = PasswordManagerFactory.createPasswordAdministrator(null,
                new File(dir.toFile(), "scPassMan.config.xml").getPath(), dir.toString());
        store.setPasswordManager(passman);
        store.setPasswordAdministrator(passman);
        // Called after both setters; the seeded entries that the assertions rely on exist only
        // after this call.
        store.activate();
    }

    @Test
    void bestWildcardMatchWins() throws Exception {
        store.setCredentials(new UserCredentials("rcUser", "x"), createSpmCredentialsKey("*", "IS_*", "*"));
        store.setCredentials(new UserCredentials("portUser", "y"), createSpmCredentialsKey("*", "IS_1", "jmx"));

        // exact component and port beat the pattern, the pattern beats the seeded all-asterisk entry
        assertEquals("portUser", store.retrieveCredentials(createSpmCredentialsKey("Administrator", "IS_1", "jmx")).getUserName());
        // IS_2 misses the exact IS_1 entry but matches IS_*, and jmx matches *, so the pattern
        // entry wins over the seeded one.
        assertEquals("rcUser", store.retrieveCredentials(createSpmCredentialsKey("Administrator", "IS_2", "jmx")).getUserName());
        // other matches neither stored entry, so the lookup falls back to the seeded all-asterisk
        // entry.
        assertEquals("Administrator", store.retrieveCredentials(createSpmCredentialsKey("Administrator", "other", "jmx")).getUserName());
        // a seeded component pattern: Universal-Messaging* has no authentication
        assertEquals(AuthenticationType.NONE,
                store.retrieveCredentials(createSpmCredentialsKey("*", "Universal-Messaging-um1", "*")).getAuthenticationType());
    }

    @Test
    void exactLookupAndDelete() throws Exception {
        store.setCredentials(new UserCredentials("u", "p"), createSpmCredentialsKey("u", "rc", "*"));
        // The same key as stored, so the password p comes back.
        assertEquals("p", store.retrieveCredentials(createSpmCredentialsKey("u", "rc", "*"), true).getPassword());

        store.deleteCredentials(createSpmCredentialsKey("u", "rc", "*"));
        PlatformManagerException e = assertThrows(PlatformManagerException.class,
                () -> store.retrieveCredentials(createSpmCredentialsKey("u", "rc", "*"), true));
        // The seeded all-asterisk entry still exists, so this form of lookup does not fall back to
        // patterns; the missing key is reported with message key SPMSCOE0001.
        assertEquals("SPMSCOE0001", e.getMessageKey());
    }
}
