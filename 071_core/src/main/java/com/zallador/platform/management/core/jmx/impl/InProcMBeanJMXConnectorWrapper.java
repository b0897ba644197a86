/*
 * Presents the running JVM's platform MBean server through the WrappedJMXConnector type, so
 * callers can use an in-process server the same way as a remote connector. Getting the connection
 * makes sure a user is logged in to the authorization service, logging in as Administrator with a
 * trusted assertion if none is, and close logs out again. Connecting, delegated connections and
 * connection ids throw UnsupportedOperationException, listener registration does nothing, and
 * closing the wrapped connector has nothing to release.
 */
package com.zallador.platform.management.core.jmx.impl;

import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.trusted.TrustedAssertionHelper;
import com.zallador.security.authz.AuthenticationToken;
import com.zallador.security.authz.AuthorizationService;
import com.zallador.security.identity.InternalSecurityTokenService;
import com.zallador.security.jaas.login.SagCredentials;
import com.zallador.security.jaas.principals.SagGeneralSecurityException;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Map;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.security.auth.Subject;

import org.slf4j.Logger;

/**
 * Connector wrapper that has an in-proc connection.
 * 
 */
public class InProcMBeanJMXConnectorWrapper implements WrappedJMXConnector {

    private AuthorizationService authorizationService;
    private InternalSecurityTokenService tokenService;
    private static final Logger logger = LoggerFactory.getSlf4jLogger(InProcMBeanJMXConnectorWrapper.class);

    public InProcMBeanJMXConnectorWrapper(AuthorizationService authz, InternalSecurityTokenService iSTService) {
        authorizationService = authz;
        tokenService = iSTService;
    }

    @Override
    public void connect() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void connect(Map<String, ?> env) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public MBeanServerConnection getMBeanServerConnection() throws IOException {
        Subject subj;
        // A security failure while checking or logging in is only logged under SPMCORE0006; the
        // platform MBean server is returned either way.
        try {
            subj = authorizationService.getCurrentUser();
            if (subj == null) {
                processLogin();
            }
        } catch (SagGeneralSecurityException ex) {
            logger.error("[SPMCORE0006]", ex);
        }
        return ManagementFactory.getPlatformMBeanServer();
    }

    /**
     * Logs in as Administrator by putting an assertion from TrustedAssertionHelper into the
     * delegation token of the credentials, then passes them to the authorization service under the
     * authentication name "Default".
     */
    private Subject processLogin() throws SagGeneralSecurityException {
        SagCredentials creds = new SagCredentials();
        creds.setUserName("Administrator");
        String assertion = TrustedAssertionHelper.issueAssertion(tokenService, "Administrator");
        creds.setDelegationToken(assertion);
        return authorizationService.login(new AuthenticationToken(creds, "Default"));
    }

    @Override
    public MBeanServerConnection getMBeanServerConnection(Subject delegationSubject) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Logs the current user out of the authorization service, including a user logged in by
     * processLogin; the platform MBean server itself is not closed.
     */
    @Override
    public void close() {
        authorizationService.logout();
    }

    @Override
    public void addConnectionNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) {
    }

    @Override
    public void removeConnectionNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
    }

    @Override
    public void removeConnectionNotificationListener(NotificationListener l, NotificationFilter f, Object handback) throws ListenerNotFoundException {
    }

    @Override
    public String getConnectionId() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void closeWrappedJmxconnector() throws IOException {
        // empty implementation
    }
}
