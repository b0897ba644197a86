// Stand-in for the AuthorizationService implementation of the security library.
package com.zallador.security.authz.internal;

import com.zallador.security.authz.AuthenticationException;
import com.zallador.security.authz.AuthenticationToken;
import com.zallador.security.authz.AuthorizationException;
import com.zallador.security.authz.AuthorizationService;
import com.zallador.security.identity.internal.InternalSecurityTokenServiceImpl;
import com.zallador.security.jaas.login.SagCallbackHandler;
import com.zallador.security.jaas.principals.SagRolePrincipal;
import com.zallador.security.jaas.principals.SagUserPrincipal;

import java.security.AccessController;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.osgi.service.component.annotations.Component;

/**
 * Logs in with an assertion that this platform's InternalSecurityTokenService issued (the subject
 * it names, in any realm), else through the JVM-wide JAAS configuration. The current user is the
 * subject bound to this thread, else the subject of the calling access control context (e.g. a
 * JMX call), else null: nobody is logged in. A permission is granted when one of the user
 * principal's "permissions" equals it, or ends with "*" and is a prefix of it.
 */
@Component(service = AuthorizationService.class)
@SuppressWarnings("removal")
public class AuthorizationServiceImpl implements AuthorizationService {

    private final ThreadLocal<Subject> bound = new ThreadLocal<>();
    private final Map<Subject, LoginContext> logins = Collections.synchronizedMap(new WeakHashMap<>());

    @Override
    public Subject login(AuthenticationToken token) throws AuthenticationException {
        String assertion = token.getCredentials().getDelegationToken();
        Subject asserted = assertion == null ? null : InternalSecurityTokenServiceImpl.subjectOf(assertion);
        if (asserted != null) {
            bound.set(asserted);
            return asserted;
        }
        ClassLoader tccl = Thread.currentThread().getContextClassLoader();
        // the login modules of the realm are loaded through this bundle
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        try {
            LoginContext context = new LoginContext(token.getRealm(), new SagCallbackHandler(token.getCredentials()));
            context.login();
            logins.put(context.getSubject(), context);
            bound.set(context.getSubject());
            return context.getSubject();
        } catch (LoginException e) {
            throw new AuthenticationException("LOGIN_FAILED", "Login to realm " + token.getRealm() + " failed: " + e.getMessage(), e);
        } finally {
            Thread.currentThread().setContextClassLoader(tccl);
        }
    }

    @Override
    public void logout() {
        Subject subject = bound.get();
        unbind();
        LoginContext context = subject == null ? null : logins.remove(subject);
        if (context != null) {
            try {
                context.logout();
            } catch (LoginException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void bind(Subject subject, String realm) throws AuthenticationException {
        if (subject == null) {
            throw new AuthenticationException("NO_SUBJECT", "No subject to bind for realm " + realm, null);
        }
        bound.set(subject);
    }

    @Override
    public void unbind() {
        bound.remove();
    }

    @Override
    public Subject getCurrentUser() {
        return bound.get() != null ? bound.get() : Subject.getSubject(AccessController.getContext());
    }

    private Subject loggedIn() throws AuthenticationException {
        Subject subject = getCurrentUser();
        if (subject == null) {
            throw new AuthenticationException("NOT_AUTHENTICATED", "No user is logged in", null);
        }
        return subject;
    }

    @Override
    public boolean hasRole(String role) throws AuthenticationException {
        return loggedIn().getPrincipals(SagRolePrincipal.class).stream().anyMatch(r -> role.equals(r.getName()));
    }

    @Override
    public void checkPermission(String permission) throws AuthenticationException, AuthorizationException {
        for (SagUserPrincipal user : loggedIn().getPrincipals(SagUserPrincipal.class)) {
            String granted = user.getPropertyAttribute("permissions");
            for (String p : granted == null ? new String[0] : granted.split(",")) {
                p = p.trim();
                if (p.equals(permission) || p.endsWith("*") && permission.startsWith(p.substring(0, p.length() - 1))) {
                    return;
                }
            }
        }
        throw new AuthorizationException("PERMISSION_DENIED", "Permission " + permission + " denied", null);
    }
}
