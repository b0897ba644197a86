/*
 * Authenticates JMX connector clients against one realm through an authorization service,
 * optionally requires one permission, and audits each outcome. authenticate logs in with a {user,
 * password} array and returns the subject. handleNotification then stores the service's current
 * subject under the connection id on OPENED, and binds it again and logs it out on CLOSED or
 * FAILED. Realm and permission are fixed and must be non-empty.
 */
package com.zallador.platform.jmx.internal;

import com.zallador.platform.audit.AuditLogger;
import com.zallador.platform.audit.AuditLoggerFactory;
import com.zallador.platform.audit.utils.AuditUtils;
import com.zallador.security.authz.AuthenticationException;
import com.zallador.security.authz.AuthenticationToken;
import com.zallador.security.authz.AuthorizationException;
import com.zallador.security.authz.AuthorizationService;
import com.zallador.security.jaas.login.SagCredentials;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectionNotification;
import javax.security.auth.Subject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves both as the connector's authenticator and as a listener for its connection notifications;
 * the shared map links the two roles.
 */
public class JmxSinAuthenticator implements JMXAuthenticator, NotificationListener  {

    private static Logger LOG = LoggerFactory.getLogger(JmxSinAuthenticator.class);

    private static final AuditLogger               auditLogger      = AuditLoggerFactory.getAuditLogger("OSGi Platform");

    private final AuthorizationService             authzHandle;
    private final String                           realm;
    private final String                           permission;
    /**
     * Connection id to subject. Filled on OPENED and removed on CLOSED or FAILED.
     */
    private final Map<String, Subject>             connectionToSubject = new ConcurrentHashMap<String, Subject>();

    /**
     * A null or empty realm or permission is rejected with IllegalArgumentException.
     */
    public JmxSinAuthenticator (AuthorizationService authz, String realm, String permission) {
        this.authzHandle = authz;
        if (Strings.isEmpty(realm)) {
            throw new IllegalArgumentException("Authentication realm is empty");
        }
        this.realm = realm;
        if (Strings.isEmpty(permission)) {
            throw new IllegalArgumentException("Authorization permission is empty");
        }
        this.permission = permission;
    }

    public String getRealm () {
        return realm;
    }

    public String getPermission () {
        return permission;
    }

    @Override
    public Subject authenticate (Object credentials) throws SecurityException {
        LOG.debug("Authenticating into realm {}", realm);

        // Malformed credentials throw IllegalArgumentException here, before the try, so no audit
        // entry is written for them.
        SagCredentials creds = resolveCredentials(credentials);

        Subject subject = null;
        boolean authenticated = false;
        boolean logoutCalled = false;
        // These flags drive the finally block: authenticated picks success or failure auditing,
        // logoutCalled adds a logout, and authException is passed to the failure audit.
        Exception authException = null;

        try {
            subject = authzHandle.login(new AuthenticationToken(creds, realm));
            authenticated = true;
            LOG.debug("Authenticated {}", creds.getUserName());

            // check for authorization, skipped if permission is * (ALL)
            if (!permission.equalsIgnoreCase("*")) {
                // Because this runs after authenticated is set, a denied permission is audited as
                // an authentication success followed by a logout record.
                authzHandle.checkPermission(permission);
                LOG.debug("Authorized {} with permission {}", creds.getUserName(), permission);
            }

            return subject;
        }
        catch (AuthenticationException e) {
            authException = e;
            LOG.error("Failed to authenticate {} into realm {}", creds.getUserName(), realm);
            // The caller sees only SecurityException; the original AuthenticationException is kept
            // solely for the failure audit.
            throw new SecurityException("Bad credentials for user " + creds.getUserName());
        }
        catch (AuthorizationException e) {
            authException = e;
            // A subject that authenticated but lacks the permission is logged out (once audited,
            // below, while it still holds its principals) and not returned.
            logoutCalled = true;
            LOG.debug("Failed to authorize {}. Subject does not have permission {} and is logged out.", subject, permission);
            LOG.error("Failed to authorize {}. Subject does not have permission {} and is logged out.", creds.getUserName(), permission);
            throw new SecurityException("User " + creds.getUserName() + " is unauthorized");
        }
        finally {
            // Runs on return and on both failures, so each login attempt that got past credential
            // parsing is audited once.
            if (authenticated) {
                AuditUtils.auditAuthSuccess(auditLogger, subject, "", "");
            }
            else {
                AuditUtils.auditAuthFailure(auditLogger, creds, "", "", authException);
            }
            if (logoutCalled) {
                AuditUtils.auditLogout(auditLogger, subject, "", "");
                authzHandle.logout();
            }
        }
    }

    @Override
    public void handleNotification (Notification event, Object handback) {
        LOG.debug("Notification called");

        if (!(event instanceof JMXConnectionNotification)) {
            return;
        }
        JMXConnectionNotification jmxEvent = (JMXConnectionNotification) event;
        String type = jmxEvent.getType();
        String connId = jmxEvent.getConnectionId();

        if (JMXConnectionNotification.OPENED.equals(type)) {
            try {
                // Stores whichever subject getCurrentUser reports at OPENED; failing to get one
                // rejects the event with SecurityException.
                connectionToSubject.put(connId, authzHandle.getCurrentUser());
            } catch (AuthenticationException e) {
                LOG.error("Error binding subject to connection id", e);
                throw new SecurityException("Error binding subject to connection id");
            }
            // Unbinding follows the store, so the subject is detached from the service only after
            // it is saved for the later logout.
            authzHandle.unbind();

            LOG.debug("Logged in {}", connId);
        }
        else if (JMXConnectionNotification.CLOSED.equals(type) || JMXConnectionNotification.FAILED.equals(type)) {
            // CLOSED and FAILED end the session. Unknown ids are ignored, and remove makes
            // the logout happen at most once per id.
            Subject currSubject = connectionToSubject.remove(connId);
            if (currSubject != null) {
                try {
                    // The saved subject is bound again so that logout, which takes no arguments,
                    // acts on this connection's subject.
                    authzHandle.bind(currSubject, realm);
                    authzHandle.logout();
                } catch (AuthenticationException e) {
                    // A bind or logout failure is only logged; the id is already removed, so it is
                    // not retried.
                    LOG.error("Error logout", e);
                }
            }

            LOG.debug("Logged out {}", connId);
        }
    }

    private static SagCredentials resolveCredentials (Object credentials) {
        // Rejects null and any non-String[] with IllegalArgumentException, naming the class
        // received.
        if (!(credentials instanceof String[])) {
            // must be String[] {userName, password}
            LOG.error("Expected String[], got " + (credentials==null ? null : credentials.getClass().getName()));
            throw new IllegalArgumentException (
                "Expected String[], got " + (credentials==null ? null : credentials.getClass().getName()));
        }

        String params[] = (String []) credentials;
        // Exactly two entries are required: user name, then password.
        if (params.length != 2) {
            LOG.error("Expected String[2], got String[" + params.length + "]");
            throw new IllegalArgumentException(
                 "Expected String[2], got String[" + params.length + "].");
        }

        SagCredentials creds = new SagCredentials();
        // Null entries leave that field unset; e.g. {"admin", null} yields a user name with no
        // password.
        if (params[0] != null) {
            creds.setUserName(params[0]);
        }
        if (params[1] != null) {
            creds.setPassword(params[1].toCharArray());
        }
        return creds;
    }
}
