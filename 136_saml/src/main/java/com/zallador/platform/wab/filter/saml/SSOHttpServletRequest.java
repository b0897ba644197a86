/*
 * Wraps an HTTP request so that the caller's identity comes from a JAAS Subject rather than the
 * container. The principal is resolved once at construction from the Subject. Role checks are
 * passed to the tracked authorization service on every call.
 */
package com.zallador.platform.wab.filter.saml;

import com.zallador.security.authz.AuthenticationException;
import com.zallador.security.jaas.principals.SagUserPrincipal;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSOHttpServletRequest extends HttpServletRequestWrapper {
    private static final Logger LOG = LoggerFactory.getLogger(SSOHttpServletRequest.class); //$NON-NLS-1$

    private final Principal principal;
    private final AuthorizationServiceTracker tracker;

    public SSOHttpServletRequest(HttpServletRequest delegate, AuthorizationServiceTracker authz, Subject subject) {
        super(delegate);
        this.tracker = authz;

        // The subject must be non-null, since its principal set is read directly.
        principal = getPrincipalFromSubject(subject);
    }

    @Override
    public String getRemoteUser() {
        if (principal != null) {
            return principal.getName();
        }
        // With no principal, the request behaves as unauthenticated.
        return null;
    }

    @Override
    public Principal getUserPrincipal() {
        return principal;
    }

    @Override
    public boolean isUserInRole(String role) {
        try {
            // The service is fetched from the tracker on each check, so role results are never
            // cached here.
            return tracker.get().hasRole(role);
        } catch (AuthenticationException e) {
            LOG.error("Check role error", e); //$NON-NLS-1$
        }
        // An authentication failure is logged and reported as "not in role".
        return false;
    }

    private static Principal getPrincipalFromSubject(Subject subject) {
        SagUserPrincipal sagPrincipal = null;
        // If several such principals exist, only the first returned by the iterator is used.
        Iterator<SagUserPrincipal> it = subject.getPrincipals(SagUserPrincipal.class).iterator();
        if (it.hasNext()) {
            sagPrincipal = it.next();
        } else {
            LOG.warn("  No UserPrincipal found in Subject for thread {}", Thread.currentThread().getName());
        }
        return sagPrincipal;
    }

}
