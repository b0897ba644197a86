/*
 * Tests ManagedConfiguration turning a factory configuration into a LoginRealm service. Numbered
 * keys such as 1.module, 1.flag and 1.option.user become one AppConfigurationEntry per index. Each
 * entry wraps ProxyLoginModule and carries the factory name and the delegate options. A proxied
 * BundleContext records every registered service and asserts its realm property. A name lookup
 * creates UserModule only for "user.module" and throws for any other name. The tests log in
 * through the registered realm, replace and delete the configuration, and feed malformed module
 * entries.
 */
package com.zallador.platform.jaas.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.jaas.LoginRealm;
import com.zallador.platform.jaas.proxy.ProxyLoginModule;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.spi.LoginModule;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

class ManagedConfigurationTest {

    /** Accepts the user named by its option "user". */
    static class UserModule implements LoginModule {
        /**
         * Both are kept from initialize because login needs the handler to ask for the name and
         * the options to compare it with.
         */
        private CallbackHandler handler;
        private Map<String, ?> options;

        @Override
        public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> state, Map<String, ?> options) {
            this.handler = handler;
            this.options = options;
        }

        @Override
        public boolean login() throws FailedLoginException {
            NameCallback name = new NameCallback("user");
            try {
                handler.handle(new Callback[] { name });
            } catch (Exception e) {
                // Any handler failure is rethrown unchecked, so it is not mistaken for a rejected
                // login.
                throw new IllegalStateException(e);
            }
            // The name must equal the "user" option exactly. For example, with options
            // {user=alice}, the name "bob" throws FailedLoginException carrying "bob".
            if (!name.getName().equals(options.get("user"))) {
                throw new FailedLoginException(name.getName());
            }
            return true;
        }

        @Override
        public boolean commit() {
            return true;
        }

        @Override
        public boolean abort() {
            return true;
        }

        @Override
        public boolean logout() {
            return true;
        }
    }

    private final List<Object> services = new ArrayList<>();
    private final List<Object> unregistered = new ArrayList<>();
    /**
     * Every call is taken as registerService with the service at args[1]. The returned
     * registration records that service on any call, which makes unregistered list the realms in
     * the order they are withdrawn.
     */
    private final BundleContext bc = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { BundleContext.class }, (p, m, args) -> {
                Object service = args[1];
                services.add(service);
                assertEquals("R", ((Dictionary<?, ?>) args[2]).get("realm"));
                return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServiceRegistration.class },
                        (r, u, a) -> unregistered.add(service));
            });
    private final ManagedConfiguration config = new ManagedConfiguration(bc, name -> {
        if (!name.equals("user.module")) {
            throw new IllegalStateException("no module " + name);
        }
        return new UserModule();
    });

    /**
     * The entries are read as key and value pairs. An odd count would index past the end of the
     * array.
     */
    private static Dictionary<String, Object> realm(String... entries) {
        Dictionary<String, Object> dict = new Hashtable<>(Map.of("service.pid", "pid.1", "realm", "R"));
        for (int i = 0; i < entries.length; i += 2) {
            dict.put(entries[i], entries[i + 1]);
        }
        return dict;
    }

    private static LoginContext login(LoginRealm realm, String user) throws Exception {
        // The handler assumes the first callback is a NameCallback and puts the given user into
        // it.
        return realm.createLoginContext(new Subject(), callbacks -> ((NameCallback) callbacks[0]).setName(user));
    }

    @Test
    void factoryConfigurationBecomesRealmServiceLoggingInThroughTheProxy() throws Exception {
        // Index 2 is given before index 1, and the flags differ in case. The assertions below
        // expect entries ordered by index and flags read whatever their case.
        config.updated("pid.1", realm("2.module", "other.module", "2.flag", "Optional",
                "1.module", "user.module", "1.flag", "required", "1.option.user", "alice"));

        AppConfigurationEntry[] entries = config.getAppConfigurationEntry("R");
        assertEquals(2, entries.length);
        assertEquals(ProxyLoginModule.class.getName(), entries[0].getLoginModuleName());
        assertEquals("user.module", entries[0].getOptions().get("factory.name"));
        // Options under the "1.option." prefix reach the delegate with the prefix removed, here as
        // {user=alice}.
        assertEquals(Map.of("user", "alice"), entries[0].getOptions().get("delegate.options"));
        assertEquals(LoginModuleControlFlag.REQUIRED, entries[0].getControlFlag());
        assertEquals(LoginModuleControlFlag.OPTIONAL, entries[1].getControlFlag());

        // the optional module that cannot be created fails alone; the required one decides
        LoginRealm realm = (LoginRealm) services.get(0);
        login(realm, "alice").login();
        // With the required module rejecting bob, the whole login fails even though the optional
        // one was skipped.
        assertThrows(FailedLoginException.class, () -> login(realm, "bob").login());

        // an update replaces the realm, a deletion removes it
        config.updated("pid.1", realm("1.module", "user.module", "1.flag", "required", "1.option.user", "bob"));
        // Updating the same pid withdraws the first realm before or while registering its
        // replacement.
        assertEquals(List.of(realm), unregistered);
        login((LoginRealm) services.get(1), "bob").login();
        config.deleted("pid.1");
        assertNull(config.getAppConfigurationEntry("R"));
        // After deletion, every realm ever registered has been unregistered, in registration
        // order.
        assertEquals(services, unregistered);
    }

    @Test
    void incompleteOrUnknownModuleEntriesAreRejected() {
        // A module without a flag, an unknown flag word and a flag without a module are each
        // refused. Only the unknown word gives IllegalArgumentException.
        assertThrows(IllegalStateException.class, () -> config.updated("pid.1", realm("1.module", "user.module")));
        assertThrows(IllegalArgumentException.class, () -> config.updated("pid.1", realm("1.module", "user.module", "1.flag", "always")));
        assertThrows(IllegalStateException.class, () -> config.updated("pid.1", realm("1.flag", "required")));
    }

}
