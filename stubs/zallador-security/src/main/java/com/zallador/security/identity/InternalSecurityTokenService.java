// Stand-in for com.zallador.security.identity.InternalSecurityTokenService of the security library.
package com.zallador.security.identity;

import com.zallador.security.jaas.principals.SagGeneralSecurityException;

import java.util.Map;

import javax.security.auth.Subject;

/**
 * Issues assertions that name a user with groups and roles, for handing an identity on to another
 * component (e.g. as JMX credentials).
 */
public interface InternalSecurityTokenService {

    /**
     * @param roles role name to that role's permissions
     */
    String issueAssertion(String userName, String[] groups, Map<String, String> roles) throws SagGeneralSecurityException;

    /**
     * An assertion for the user of the subject, or null when the subject names no user.
     */
    String issueAssertion(Subject subject) throws SagGeneralSecurityException;
}
