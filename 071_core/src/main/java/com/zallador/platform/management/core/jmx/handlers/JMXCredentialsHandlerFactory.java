/*
 * Chooses and builds the JMXCredentialsHandler for an authentication type, handing each handler
 * only the security services it needs: the token service for TRUSTED, both services for DELEGATED,
 * and none for NONE and BASIC. The two services are fixed at construction and shared by every
 * handler the factory builds.
 */
package com.zallador.platform.management.core.jmx.handlers;

import com.zallador.platform.management.common.security.AuthenticationType;
import com.zallador.platform.management.core.jmx.impl.BasicJMXCredentialsHandlerImpl;
import com.zallador.platform.management.core.jmx.impl.DelegatedJMXCredentialsHandlerImpl;
import com.zallador.platform.management.core.jmx.impl.NoneJMXCredentialsHandlerImpl;
import com.zallador.platform.management.core.jmx.impl.TrustedJMXCrendetialsHandlerImpl;
import com.zallador.security.authz.AuthorizationService;
import com.zallador.security.identity.InternalSecurityTokenService;

/**
 * A factory for creating JMXCredentialsHandler objects.
 * 
 */
public class JMXCredentialsHandlerFactory {

    private AuthorizationService authorizationService;
    private InternalSecurityTokenService securityTokenService;

    public JMXCredentialsHandlerFactory(AuthorizationService authorizationService, InternalSecurityTokenService securityTokenService) {
        this.authorizationService = authorizationService;
        this.securityTokenService = securityTokenService;
    }

    /**
     * Instantiates a new JMX credentials handler.
     * 
     * @param authType
     *            the authentication type
     * @return the JMX credentials handler
     */
    public JMXCredentialsHandler createJMXCredentialsHandler(AuthenticationType authType) {
        // Each call builds a new handler, so each handler gets its own environment map; a null
        // authType makes the enum switch throw NullPointerException before any case is tried.
        switch (authType) {
        case NONE:
            return new NoneJMXCredentialsHandlerImpl();
        case BASIC:
            return new BasicJMXCredentialsHandlerImpl();
        case TRUSTED:
            return new TrustedJMXCrendetialsHandlerImpl(securityTokenService);
        case DELEGATED:
            return new DelegatedJMXCredentialsHandlerImpl(authorizationService, securityTokenService);
        default:
            // Reached for any AuthenticationType constant without a case above.
            throw new UnsupportedOperationException("This authenticationType is NOT supported yet: " + authType);
        }
    }
}
