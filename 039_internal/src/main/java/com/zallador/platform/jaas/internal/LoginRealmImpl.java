package com.zallador.platform.jaas.internal;

import com.zallador.platform.jaas.LoginRealm;
import com.zallador.platform.util.factories.AbstractDisposable;

import java.util.List;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link LoginRealm}.
 */
public class LoginRealmImpl extends AbstractDisposable implements LoginRealm {

    private final Logger LOG = LoggerFactory.getLogger(LoginRealmImpl.class);

    private final String name;
    private final AppConfigurationEntry[] entries;
    private final Configuration ownerConfig;

    /**
     * Constructs the object.
     * 
     * @param realm Realm name.
     * @param entries Configuration entries.
     * @param config The {@link Configuration} owning this object (passed in as new
     * {@link LoginContext} will delegate here).
     */
    public LoginRealmImpl(final String realm, final List<AppConfigurationEntry> entries,
            final Configuration config) {
        this.name = realm;
        // The list is copied once, so later changes to it do not affect the realm. entries() hands
        // out this same array.
        this.entries = entries.toArray(new AppConfigurationEntry[entries.size()]);
        this.ownerConfig = config;
    }

    /**
     * Used in {@link ManagedConfiguration} to defined JAAS module chain.
     * 
     * @return Configured modules.
     */
    public AppConfigurationEntry[] entries() {
        return entries;
    }

    @Override
    public String toString() {
        return "LoginRealm[ " + name + " ]";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LoginContext createLoginContext(final Subject subject, final CallbackHandler handler)
            throws LoginException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("{}: createLoginContext({}, {})", this, subject, handler);
        }
        // A realm torn down by its lifecycle must not hand out new login contexts.
        checkDisposed();
        ClassLoader ctx = Thread.currentThread().getContextClassLoader();
        // The TCCL is swapped to this bundle's loader only while the LoginContext is constructed,
        // so JAAS and the registry's reflective loading can see bundle classes. The finally block
        // restores the caller's loader even when construction throws.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        try {
            // Passing ownerConfig makes the LoginContext resolve the realm name through
            // ManagedConfiguration rather than the JVM-wide configuration.
            return new LoginContext(name, subject, handler, ownerConfig);
        } finally {
            Thread.currentThread().setContextClassLoader(ctx);
        }
    }
}
