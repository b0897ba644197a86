package com.zallador.plm.sd.security;

import java.net.URI;

/** Stand-in for com.zallador.plm.sd.security.UserCredentials: a user and password for a repository server, or trusted access. */
public class UserCredentials {

    public enum AuthType { BASIC, TRUSTED }

    private final String user;
    private final char[] password;
    private final URI uri;
    private final AuthType authType;

    public UserCredentials(String user, char[] password, URI uri, AuthType authType) {
        this.user = user;
        this.password = password;
        this.uri = uri;
        this.authType = authType;
    }

    public String getUser() {
        return user;
    }

    public char[] getPassword() {
        return password;
    }

    public URI getUri() {
        return uri;
    }

    public AuthType getAuthType() {
        return authType;
    }
}
