/*
 * Builds JMX connection credentials for DELEGATED authentication by pairing the user name from the
 * given credentials with a SAML assertion issued for the user currently logged in to the
 * authorization service, in place of a password. The pair goes under JMXConnector.CREDENTIALS in
 * the inherited environment map, and that map is returned.
 */
package com.zallador.platform.management.core.jmx.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.security.authz.AuthorizationService;
import com.zallador.security.identity.InternalSecurityTokenService;
import com.zallador.security.jaas.principals.SagGeneralSecurityException;

import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.security.auth.Subject;

/**
 * Implementation of the {@link com.zallador.platform.management.core.jmx.handlers.JMXCredentialsHandler} using the DELEGATED security type.
 * 
 */
public class DelegatedJMXCredentialsHandlerImpl extends BaseJMXCredentialsHandlerImpl {

    private AuthorizationService authorizationService;
    private InternalSecurityTokenService internalSecurityTokenService;

    public DelegatedJMXCredentialsHandlerImpl(AuthorizationService authorizationService, InternalSecurityTokenService internalSecurityTokenService) {
        this.authorizationService = authorizationService;
        this.internalSecurityTokenService = internalSecurityTokenService;
    }

    @Override
    public Map<String, Object> handleCredentials(UserCredentials credentials) throws PlatformManagerException {
        // Both services are checked first; if either is null, nothing is looked up and the else
        // branch throws IllegalStateException.
        if (authorizationService != null && internalSecurityTokenService != null) {
            try {
                Subject currentUser = authorizationService.getCurrentUser();
                if (currentUser == null) {
                    throw new IllegalStateException("Cannot handle DELEGATED auth because there is no current user logged in");
                }
                // The assertion is issued for the current subject, not for the user named in
                // credentials; credentials is read only for its user name, after the assertion
                // exists, and its password is not used.
                String samlAssertion = internalSecurityTokenService.issueAssertion(currentUser);
                if (samlAssertion == null) {
                    throw new IllegalStateException("Cannot obtain SAML assertion for the current user");
                }
                jmxEnvironment.put(JMXConnector.CREDENTIALS, new String[] { credentials.getUserName(), samlAssertion });
                return jmxEnvironment;
            } catch (SagGeneralSecurityException e) {
                throw new PlatformManagerException(e);
            }
        } else {
            throw new IllegalStateException("Cannot handle DELEGATED auth because required services are not available");
        }
    }

}
