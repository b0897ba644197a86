/*
 * Checks that when the registry passed in the options under factory.tracker cannot create the
 * module named by factory.name, login fails with a LoginException. That exception quotes the name
 * and keeps the registry's exception as its cause.
 */
package com.zallador.platform.jaas.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.Test;

class ProxyLoginModuleTest {

    @Test
    void moduleTheRegistryCannotCreateFailsTheLoginWithItsCause() {
        LoginModuleFactoryRegistry registry = name -> {
            throw new IllegalStateException("Failed to create LoginModule " + name);
        };
        ProxyLoginModule proxy = new ProxyLoginModule();
        // The handler is null and no shared state is given, since creating the delegate fails
        // before either would be used.
        proxy.initialize(new Subject(), null, Map.of(), Map.of("factory.name", "x.Module", "factory.tracker", registry));

        LoginException e = assertThrows(LoginException.class, proxy::login);
        assertEquals("LoginModule \"x.Module\" unavailable", e.getMessage());
        assertInstanceOf(IllegalStateException.class, e.getCause());
    }
}
