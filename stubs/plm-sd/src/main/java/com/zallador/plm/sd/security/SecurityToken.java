package com.zallador.plm.sd.security;

/** Stand-in for com.zallador.plm.sd.security.SecurityToken: the credentials a login to a repository server keeps. */
public class SecurityToken {

    private final UserCredentials credentials;

    public SecurityToken(UserCredentials credentials) {
        this.credentials = credentials;
    }

    public UserCredentials getCredentials() {
        return credentials;
    }

    /** The value of an HTTP Authorization header, or null for trusted access. */
    public String getAuthorization() {
        if (credentials.getAuthType() == UserCredentials.AuthType.TRUSTED || credentials.getUser() == null) {
            return null;
        }
        String pair = credentials.getUser() + ":" + new String(credentials.getPassword() == null ? new char[0] : credentials.getPassword());
        return "Basic " + java.util.Base64.getEncoder().encodeToString(pair.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
