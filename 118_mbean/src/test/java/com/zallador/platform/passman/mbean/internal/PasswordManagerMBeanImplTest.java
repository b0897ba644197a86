/*
 * Creates a password manager stored in a temporary directory, stores one password and hands the
 * manager to the MBean, then checks the MBean refuses every call while no authorization service is
 * bound. After an authorization service bound to a subject with one permission string is attached,
 * retrievePassword works but getConfigurationId is denied, and unbinding returns the MBean to
 * refusing. setPasswordManager must come before any call, and bindAuthorizationService before any
 * allowed one.
 */
package com.zallador.platform.passman.mbean.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.passman.PasswordManager;
import com.webmethods.sc.security.passman.PasswordManagerFactory;
import com.zallador.security.authz.internal.AuthorizationServiceImpl;
import com.zallador.security.jaas.principals.SagUserPrincipal;

import java.nio.file.Path;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PasswordManagerMBeanImplTest {

    @TempDir
    Path dir;

    @Test
    void answersOnlyTheOperationsTheCurrentUserIsPermitted() throws Exception {
        // Configuration file and storage directory both live in the temporary directory.
        PasswordManager passman = PasswordManagerFactory.createPasswordManager(null, dir.resolve("scPassMan.config.xml").toString(), dir.toString());
        passman.storePassword("db", new WmSecureString("s3cret"));
        PasswordManagerMBeanImpl mbean = new PasswordManagerMBeanImpl();
        mbean.setPasswordManager(passman);
        // No authorization service is bound yet, so even a stored alias is refused.
        assertThrows(SecurityException.class, () -> mbean.retrievePassword("db"));

        AuthorizationServiceImpl authz = new AuthorizationServiceImpl();
        SagUserPrincipal user = new SagUserPrincipal();
        user.setName("operator");
        // Grants canexecute on passman with a wildcard, which the test expects to cover
        // retrievePassword only.
        user.setProperty("permissions", "jmx:com.zallador:passman:canexecute:*");
        Subject subject = new Subject();
        subject.getPrincipals().add(user);
        authz.bind(subject, "realm");
        mbean.bindAuthorizationService(authz);

        assertArrayEquals("s3cret".toCharArray(), mbean.retrievePassword("db"));
        // An unknown alias yields null rather than an exception.
        assertNull(mbean.retrievePassword("missing"));
        SecurityException denied = assertThrows(SecurityException.class, mbean::getConfigurationId);
        // The denial carries a fixed message with the PERMISSION_DENIED code.
        assertEquals("Access denied. Error code: 'PERMISSION_DENIED'", denied.getMessage());
        mbean.unbindAuthorizationService(authz);
        assertThrows(SecurityException.class, () -> mbean.retrievePassword("db"));
    }
}
