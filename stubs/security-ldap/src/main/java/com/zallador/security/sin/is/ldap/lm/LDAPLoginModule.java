// Stand-in for com.zallador.security.sin.is.ldap.lm.LDAPLoginModule of the security library.
package com.zallador.security.sin.is.ldap.lm;

import com.zallador.security.jaas.principals.SagUserPrincipal;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Logs a user in by a simple bind to the LDAP server of the option "url" (timeout "timeout" in
 * seconds) as dnprefix + user + dnsuffix, or, without those, as uidprop=user,userrootdn; the
 * subject gets the user principal.
 */
public class LDAPLoginModule implements LoginModule {

    private Subject subject;
    private CallbackHandler handler;
    private Map<String, ?> options;
    private SagUserPrincipal principal;

    @Override
    public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
        this.subject = subject;
        this.handler = handler;
        this.options = options;
    }

    @Override
    public boolean login() throws LoginException {
        NameCallback name = new NameCallback("user");
        PasswordCallback password = new PasswordCallback("password", false);
        try {
            handler.handle(new Callback[] { name, password });
        } catch (Exception e) {
            throw (LoginException) new LoginException(e.toString()).initCause(e);
        }
        String url = option("url", null);
        if (url == null || name.getName() == null || password.getPassword() == null) {
            throw new FailedLoginException("No LDAP server, user or password");
        }
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, userDn(name.getName()));
        env.put(Context.SECURITY_CREDENTIALS, new String(password.getPassword()));
        String timeout = option("timeout", null);
        if (timeout != null) {
            env.put("com.sun.jndi.ldap.connect.timeout", String.valueOf(Long.parseLong(timeout) * 1000));
        }
        try {
            new InitialDirContext(env).close();
        } catch (NamingException e) {
            throw (LoginException) new FailedLoginException(e.toString()).initCause(e);
        }
        principal = new SagUserPrincipal();
        principal.setName(name.getName());
        return true;
    }

    String userDn(String user) {
        String prefix = option("dnprefix", null);
        String suffix = option("dnsuffix", null);
        if (prefix != null || suffix != null) {
            return (prefix == null ? "" : prefix) + user + (suffix == null ? "" : suffix);
        }
        String root = option("userrootdn", null);
        return option("uidprop", "uid") + "=" + user + (root == null ? "" : "," + root);
    }

    private String option(String key, String def) {
        Object value = options.get(key);
        return value == null || value.toString().isEmpty() ? def : value.toString();
    }

    @Override
    public boolean commit() {
        if (principal == null) {
            return false;
        }
        subject.getPrincipals().add(principal);
        return true;
    }

    @Override
    public boolean abort() {
        principal = null;
        return true;
    }

    @Override
    public boolean logout() {
        if (principal != null) {
            subject.getPrincipals().remove(principal);
        }
        return abort();
    }
}
