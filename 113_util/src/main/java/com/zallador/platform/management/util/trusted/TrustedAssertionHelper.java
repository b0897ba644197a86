/*
 * Issues a security assertion through the given token service for a caller-supplied user name.
 * Every assertion carries the same single group and the same two role-to-permission entries built
 * from the constants below.
 */
package com.zallador.platform.management.util.trusted;

import com.zallador.security.identity.InternalSecurityTokenService;
import com.zallador.security.jaas.principals.SagGeneralSecurityException;

import java.util.HashMap;
import java.util.Map;

/**
 * This helper is used to issue trusted assertions carrying the system user's groups and roles.
 */
public class TrustedAssertionHelper {

    /**
     * SYSTEM_USER_NAME and DEFAULT_REALM are public but not read by issueAssertion, which takes
     * the user name from its caller.
     */
    public final static String SYSTEM_USER_NAME = "Administrator";
    public final static String DEFAULT_REALM = "Default";

    private final static String SYSTEM_USER_GROUP = "Administrators";
    private final static String SYSTEM_USER_ROLE_SUPERADMIN = "superadmin";
    private final static String SYSTEM_USER_ROLE_PASSMAN = "passman";
    private final static String SYSTEM_USER_PERMISSIONS_SUPERADMIN = "canread,canexecute,canwrite,*";
    private final static String SYSTEM_USER_PERMISSIONS_PASSMAN = "jmx:com.zallador:passman:canexecute:*";

    /**
     * Builds a fresh array and map on each call, so no state is shared between calls. Any
     * SagGeneralSecurityException thrown by the service propagates unchanged.
     */
    public static String issueAssertion(final InternalSecurityTokenService securityTokenService, final String userName) throws SagGeneralSecurityException {
        final String[] groups = new String[] { SYSTEM_USER_GROUP };
        final Map<String, String> roles = new HashMap<String, String>();
        roles.put(SYSTEM_USER_ROLE_SUPERADMIN, SYSTEM_USER_PERMISSIONS_SUPERADMIN);
        roles.put(SYSTEM_USER_ROLE_PASSMAN, SYSTEM_USER_PERMISSIONS_PASSMAN);

        return securityTokenService.issueAssertion(userName, groups, roles);
    }
}
