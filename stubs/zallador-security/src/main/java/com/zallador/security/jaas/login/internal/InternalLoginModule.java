// Stand-in for com.zallador.security.jaas.login.internal.InternalLoginModule of the security library.
package com.zallador.security.jaas.login.internal;

import com.zallador.security.jaas.principals.AbstractSagPrincipal;
import com.zallador.security.jaas.principals.SagGroupPrincipal;
import com.zallador.security.jaas.principals.SagRolePrincipal;
import com.zallador.security.jaas.principals.SagUserPrincipal;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Logs users in against the internal user repository, the properties file named by the option
 * "internalRepository". For a user NAME it holds NAME.password (hex SHA-256 of the UTF-8
 * password) and the optional comma lists NAME.roles, NAME.groups and NAME.permissions. On commit
 * the subject gets the user principal (property "permissions") and one principal per role and group.
 */
public class InternalLoginModule implements LoginModule {

    public static final String OPT_REPOSITORY = "internalRepository";

    private Subject subject;
    private CallbackHandler handler;
    private String repository;
    private Properties users;
    private String user;
    private final Set<AbstractSagPrincipal> principals = new HashSet<>();

    @Override
    public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
        this.subject = subject;
        this.handler = handler;
        this.repository = (String) options.get(OPT_REPOSITORY);
    }

    @Override
    public boolean login() throws LoginException {
        if (repository == null) {
            throw new LoginException("Option " + OPT_REPOSITORY + " is not set");
        }
        NameCallback name = new NameCallback("user");
        PasswordCallback password = new PasswordCallback("password", false);
        try {
            handler.handle(new Callback[] { name, password });
            users = new Properties();
            try (InputStream in = new FileInputStream(repository)) {
                users.load(in);
            }
        } catch (Exception e) {
            throw (LoginException) new LoginException(e.toString()).initCause(e);
        }
        String stored = name.getName() == null ? null : users.getProperty(name.getName() + ".password");
        if (stored == null || password.getPassword() == null || !stored.equalsIgnoreCase(hash(password.getPassword()))) {
            throw new FailedLoginException("Invalid user name or password");
        }
        user = name.getName();
        password.clearPassword();
        return true;
    }

    @Override
    public boolean commit() {
        if (user == null) {
            return false;
        }
        SagUserPrincipal userPrincipal = new SagUserPrincipal();
        userPrincipal.setName(user);
        userPrincipal.setProperty("permissions", users.getProperty(user + ".permissions", ""));
        principals.add(userPrincipal);
        for (String role : list(user + ".roles")) {
            principals.add(named(new SagRolePrincipal(), role));
        }
        for (String group : list(user + ".groups")) {
            principals.add(named(new SagGroupPrincipal(), group));
        }
        subject.getPrincipals().addAll(principals);
        return true;
    }

    @Override
    public boolean abort() {
        user = null;
        principals.clear();
        return true;
    }

    @Override
    public boolean logout() {
        subject.getPrincipals().removeAll(principals);
        return abort();
    }

    private List<String> list(String key) {
        List<String> values = new ArrayList<>();
        for (String value : users.getProperty(key, "").split(",")) {
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values;
    }

    private static AbstractSagPrincipal named(AbstractSagPrincipal principal, String name) {
        principal.setName(name);
        return principal;
    }

    static String hash(char[] password) {
        try {
            byte[] bytes = new String(password).getBytes(StandardCharsets.UTF_8);
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
