package com.zallador.plm.sd.security;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Component;

import com.zallador.plm.status.LoginStatus;

/**
 * Stand-in for the installer's com.zallador.plm.sd.security.SdSecurityService: keeps one login per
 * repository server URI and checks it by reading the server's install.prop with those credentials
 * (HTTP Basic), at login too: a refused login answers null and keeps nothing; the release there is
 * the version the login reports.
 */
@Component(service = SdSecurityService.class)
public class SdSecurityService {

    private static final String PLUGIN = "com.zallador.plm.sd";
    private final Map<URI, SecurityToken> tokens = new ConcurrentHashMap<>();

    public SecurityToken login(URI uri, String user, char[] password) throws SdSecurityException {
        return login(uri, new UserCredentials(user, password, uri, UserCredentials.AuthType.BASIC));
    }

    public SecurityToken login(URI uri, UserCredentials credentials) throws SdSecurityException {
        if (uri == null) {
            throw new SdSecurityException("No server to log in to");
        }
        SecurityToken token = new SecurityToken(credentials);
        LoginStatus status = validateCredentials(uri, token);
        if (status.getException() != null) {
            throw new SdSecurityException(status.getStatus().getMessage());
        }
        if (!status.isOK()) {
            return null;
        }
        tokens.put(uri, token);
        return token;
    }

    public void logout(URI uri) {
        tokens.remove(uri);
    }

    public SecurityToken getSecurityToken(URI uri) {
        return tokens.get(uri);
    }

    public LoginStatus validateCredentials(URI uri, SecurityToken token) {
        String base = uri.toString().endsWith("/") ? uri.toString() : uri + "/";
        try {
            HttpURLConnection c = (HttpURLConnection) URI.create(base + "install.prop").toURL().openConnection();
            String auth = token == null ? null : token.getAuthorization();
            if (auth != null) {
                c.setRequestProperty("Authorization", auth);
            }
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return new LoginStatus(new Status(IStatus.ERROR, PLUGIN, code, "The server " + uri + " answers " + code, null), null, null);
            }
            Properties p = new Properties();
            try (InputStream in = c.getInputStream()) {
                p.load(in);
            }
            return new LoginStatus(Status.OK_STATUS, p.getProperty("release", "Unknown"), null);
        } catch (IOException | IllegalArgumentException e) {
            return new LoginStatus(new Status(IStatus.ERROR, PLUGIN, "Cannot reach " + uri, e), null, null);
        }
    }
}
