/*
 * Checks SSH password logins by wrapping the user name and password as credentials for one
 * configured JAAS realm and passing them to the authorization service's login, then writes an
 * audit record for every attempt, success or failure, to a shared audit logger.
 */
package com.zallador.platform.sshd.internal;

import com.zallador.platform.audit.AuditLogger;
import com.zallador.platform.audit.AuditLoggerFactory;
import com.zallador.platform.audit.utils.AuditUtils;
import com.zallador.security.authz.AuthenticationToken;
import com.zallador.security.authz.AuthorizationService;
import com.zallador.security.jaas.login.SagCredentials;

import javax.security.auth.Subject;

import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.session.ServerSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JaasPasswordAuthenticator implements PasswordAuthenticator {
    private static final Logger LOG = LoggerFactory.getLogger(JaasPasswordAuthenticator.class);
    private static final AuditLogger auditLogger = AuditLoggerFactory.getAuditLogger("OSGi Platform");
    private final AuthorizationService authz;
    private final String jaasRealm;

    public JaasPasswordAuthenticator(String jaasRealm, AuthorizationService authz) {
        this.jaasRealm = jaasRealm;
        this.authz = authz;
    }

    @Override
    public boolean authenticate(String user, String pass, ServerSession session) {
        SagCredentials creds = new SagCredentials();
        creds.setUserName(user);
        creds.setPassword(pass.toCharArray());

        AuthenticationToken token = new AuthenticationToken(creds, jaasRealm);

        Subject subject = null;
        boolean authenticated = false;
        Exception authException = null;

        // Any exception from login, not only a rejected password, counts as a failed attempt and
        // makes the method return false.
        try {
            subject = authz.login(token);
            authenticated = true;
            LOG.debug("Authenticated {}", creds.getUserName());
            return true;
        } catch (Exception e) {
            authException = e;
            LOG.error("Authentication failed " + user, e);
            return false;
        } finally {
            // The finally block runs after the return value is chosen on both paths, so each
            // attempt is audited once; the flag picks the record type because subject is still
            // null when login threw.
            if (authenticated) {
                AuditUtils.auditAuthSuccess(auditLogger, subject, "", "");
            } else {
                AuditUtils.auditAuthFailure(auditLogger, creds, "", "", authException);
            }
        }
    }

}
