/*
 * Tomcat JAAS realm that logs users in through an OSGi LoginRealm service whose realm property
 * equals name. The service tracker is created lazily on the first lookup under the instance lock
 * and closed on stop, so a later lookup opens a fresh one. authenticate wraps the given
 * credentials in SagCredentials and runs a JAAS LoginContext from the service. The resulting
 * Subject's role and user principals become a GenericPrincipal. A failed login returns null, while
 * a missing service or login context throws SecurityException.
 */
package com.zallador.platform.catalina.auth;

import com.zallador.platform.jaas.LoginRealm;
import com.zallador.security.jaas.login.SagCallbackHandler;
import com.zallador.security.jaas.login.SagCredentials;
import com.zallador.security.jaas.principals.SagRolePrincipal;
import com.zallador.security.jaas.principals.SagUserPrincipal;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.JAASRealm;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SINRealm extends JAASRealm{

    private static final Logger LOG = LoggerFactory.getLogger(SINRealm.class);

    /**
     * The longest wait for the LoginRealm service: one minute.
     */
    private static final long SEVICE_TIMEOUT = TimeUnit.MINUTES.toMillis(1L);

    /**
     * Goes into the service filter and messages. It must be set before the first lookup, because
     * the filter is built only once per tracker.
     */
    private String name;
    private ServiceTracker<LoginRealm, LoginRealm> loginRealmTracker;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Creates the tracker at most once per open period, then waits for a matching service. If none
     * appears, it throws SecurityException.
     */
    private LoginRealm getLoginRealm(){
        ServiceTracker<LoginRealm, LoginRealm> tracker;
        // The lock covers only creating the tracker; the wait of up to one minute happens outside
        // it, so concurrent callers do not hold the lock while waiting.
        synchronized(this){
            if (loginRealmTracker == null) {
                BundleContext bc = FrameworkUtil.getBundle(getClass()).getBundleContext();
                if(bc == null) {
                    throw new IllegalStateException("Can't obtain BundleContext");
                }
                try {
                    // For name "sso" the filter is
                    // (&(objectClass=com.zallador.platform.jaas.LoginRealm)(realm=sso)); name is
                    // inserted without escaping.
                    loginRealmTracker = new ServiceTracker<LoginRealm, LoginRealm>(bc,
                                                                                   bc.createFilter("(&(objectClass="
                                                                                                   + LoginRealm.class.getName()
                                                                                                   + ")(" + "realm"
                                                                                                   + "=" + name +"))"),
                                                                                   null);
                    loginRealmTracker.open();
                }
                catch (InvalidSyntaxException e) {
                    throw new RuntimeException("Unexpected", e);
                }
            }
            tracker = loginRealmTracker;
        }
        LOG.debug("Obtain LoginRealm service");
        LoginRealm loginRealm = null;
        try {
            loginRealm = tracker.waitForService(SEVICE_TIMEOUT);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. loginRealm stays null, so the check below throws
            // SecurityException.
            Thread.currentThread().interrupt();
        }
        if(loginRealm == null) {
            String msg = "LoginRealm "+name+" is not available";
            LOG.error(msg);
            throw new SecurityException(msg);
        }
        return loginRealm;
    }


    /**
     * Closes and clears the tracker under the same lock used to create it, so a later authenticate
     * builds a new one.
     */
    @Override
    protected void stopInternal() throws LifecycleException {
        super.stopInternal();
        synchronized (this) {
            if (loginRealmTracker != null) {
                loginRealmTracker.close();
                loginRealmTracker = null;
            }
        }
    }

    /**
     * SagCredentials are used as given. A String becomes username and password, and any other
     * type, including null, gives empty credentials.
     */
    public Principal authenticate(String username, Object credentials) {
        SagCredentials creds;
        if(credentials instanceof SagCredentials) {
            creds = (SagCredentials)credentials;
        }else {
            creds = new SagCredentials();
            if(credentials instanceof String) {
                creds.setUserName(username);
                creds.setPassword(((String)credentials).toCharArray());
            }
        }
        SagCallbackHandler handler = new SagCallbackHandler(creds);
        LOG.debug("Create login context {}", name);
        LoginContext ctx = null;
        try {
            // Any failure to get a login context becomes SecurityException with a generic message;
            // the cause is only logged.
            ctx = getLoginRealm().createLoginContext(null, handler);
        } catch (Exception e) {
            LOG.error("LoginContext is not available for realm {}", name, e);
            throw new SecurityException("Invalid configuration");
        }
        Subject subject;
        LOG.debug("Login {}", creds.getUserName());
        try {
            // A failed JAAS login returns null, which SAMLAuthenticator treats as a failed login.
            ctx.login();
            subject = ctx.getSubject();
        }catch(Exception e) {
            LOG.error("Login error", e);
            return null;
        }
        List<String> roles = getRoleNames(subject);
        Set<SagUserPrincipal> principals = subject.getPrincipals(SagUserPrincipal.class);
        SagUserPrincipal sagPrincipal = null;
        // If the Subject holds several user principals, the first in the set's iteration order is
        // used.
        if(principals != null && principals.size()>0) {
            sagPrincipal = principals.iterator().next();
        }
        // The password is null, and the LoginContext is kept with the principal.
        return new GenericPrincipal(creds.getUserName(), null, roles, sagPrincipal, ctx);
    }

    /**
     * credentials instanceof String is false only for null, so a null password leaves both
     * username and password unset before delegating.
     */
    @Override
    public Principal authenticate(String username, String credentials) {
        SagCredentials creds = new SagCredentials();
        if (credentials instanceof String) {
            creds.setUserName(username);
            if (credentials != null) {
                creds.setPassword(credentials.toCharArray());
            }
        }
        return authenticate(username, creds);
    }

    /**
     * Collects the names of the Subject's role principals in set iteration order; no roles give an
     * empty list.
     */
    private static List<String> getRoleNames(Subject subject) {
        List<String> roleNames = new ArrayList<>();
        for (Object principal : subject.getPrincipals(SagRolePrincipal.class)) {
            LOG.debug("Adding role {}", ((Principal) principal).getName());
            roleNames.add(((Principal) principal).getName());
        }
        return roleNames;
    }
}
