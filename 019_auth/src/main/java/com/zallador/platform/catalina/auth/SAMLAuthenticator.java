/*
 * Logs a request in for Tomcat with SAML data. It first accepts a principal already on the
 * request, an SSO session, or a principal cached on the servlet session. Otherwise it reads an
 * assertion or artifact from the request and hands it to SINRealm. If the request has no SAML
 * data, it redirects to createArtUrl with the current URL as TARGET. On success it sets the
 * principal on the request and session, stores the assertion and createArtUrl as session notes,
 * and registers the login. A finally block audits success or failure, except when the request was
 * already authenticated.
 */
package com.zallador.platform.catalina.auth;

import com.zallador.platform.audit.AuditLogger;
import com.zallador.platform.audit.AuditLoggerFactory;
import com.zallador.platform.audit.util.AuditMDC;
import com.zallador.platform.audit.utils.AuditUtils;
import com.zallador.security.jaas.login.SagCredentials;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.Principal;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Authenticator;
import org.apache.catalina.Realm;
import org.apache.catalina.Session;
import org.apache.catalina.authenticator.AuthenticatorBase;
import org.apache.catalina.connector.Request;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAMLAuthenticator extends AuthenticatorBase implements  Authenticator {

    private static final AuditLogger auditLogger = AuditLoggerFactory.getAuditLogger("OSGi Platform");

    private static final Logger LOG = LoggerFactory.getLogger(SAMLAuthenticator.class);

    /**
     * Session note keys written only after a successful login: the first holds the assertion text,
     * the second the createArtUrl in effect at that time.
     */
    private final String __J_AUTH_DATA = "com.zallador.platform.tomcat.sso.data";
    private final String __J_SAML_DATA = "com.zallador.platform.tomcat.sso.saml";

    /**
     * SAMLRequest and TARGET are only written into the redirect built by requestArt; the other
     * names are read from incoming request parameters.
     */
    private final String SAML_REQUEST = "SAMLRequest";
    private final String SAML_RESPONSE = "SAMLResponse";
    private final String SAML_ERROR = "SAMLError";

    private final String SAML_ARTIFACT = "SAMLArt";
    private final String SAML_TARGET = "TARGET";

    /**
     * Must be set before doAuthenticate reaches requestArt, because new StringBuilder(null) throws
     * NullPointerException there.
     */
    private String createArtUrl;

    public String getCreateArtUrl() {
        return createArtUrl;
    }

    public void setCreateArtUrl(String createArtUrl) {
        this.createArtUrl = createArtUrl;
    }

    private void requestArt(HttpServletRequest req, HttpServletResponse resp) throws IOException{
        StringBuilder sb = new StringBuilder(createArtUrl);
        sb.append('?');
        sb.append(SAML_REQUEST);
        sb.append("=request&");
        sb.append(SAML_TARGET);
        sb.append("=");
        // Encoding keeps any '?' or '&' in the request URL from being read as part of the outer
        // query string.
        sb.append(URLEncoder.encode(getUrl(req),"UTF-8"));
        resp.sendRedirect(sb.toString());
    }

    /**
     * getRequestURL carries no query, so a non-empty query string is appended after '?' to rebuild
     * the full address the client asked for.
     */
    private static String getUrl(HttpServletRequest req) {
        String reqUrl = req.getRequestURL().toString();
        String queryString = req.getQueryString();
        if (!isBlank(queryString)) {
            reqUrl += "?"+queryString;
        }
        return reqUrl;
    }

    /**
     * Only null or zero length counts as blank; a string of spaces is not blank.
     */
    private static boolean isBlank(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Returns true only once a principal is set on the request. Each false return first sends a
     * redirect or a 403, except an encoder setup failure, which returns without writing a
     * response.
     */
    @Override
    public boolean doAuthenticate(Request request, HttpServletResponse response) throws IOException {
        LOG.debug("authenticate start");

        Session session = null;

        Principal principal = request.getUserPrincipal();
        String ssoId = (String) request.getNote("org.apache.catalina.request.SSOID");

        // Read by the finally block: alreadyAuthenticated skips auditing entirely, and
        // authenticated selects the success audit. Otherwise a failure is audited with
        // sagCredentials, which is still null if the method stopped before building them, and with
        // authException.
        boolean alreadyAuthenticated = false, authenticated = false;
        Exception authException = null;
        SagCredentials sagCredentials = null;

        try {

            if (principal != null) {
                LOG.debug("Already authenticated '{}'", principal.getName());
                if (ssoId != null) {
                    LOG.debug("associate {}", ssoId );
                    // Creates a session if needed so the existing SSO entry can be linked to it.
                    associate(ssoId, request.getSessionInternal(true));
                }
                LOG.debug("authenticate returns true");
                alreadyAuthenticated = true;
                return true;
            }

            // Is there an SSO session against which we can try to reauthenticate?
            if (ssoId != null) {
                // reauthenticateFromSSO comes from AuthenticatorBase; a false result falls through
                // to the checks below.
                LOG.debug("SSO Id {} set; attempting reauthentication", ssoId);

                // Try to reauthenticate using data cached by SSO; on failure fall through to a new logon
                if (reauthenticateFromSSO(ssoId, request)) {
                    LOG.debug("authenticate returns true");
                    authenticated = true;
                    return true;
                }
            }

            HttpServletRequest req = request.getRequest();
            // Passing false avoids creating a session only to look for a cached principal.
            session = request.getSessionInternal(false);
            // session exists
            if (null != session) {
                LOG.debug("session exists {}", session);
                // authenticated session exists
                principal = (Principal) session.getNote("org.apache.catalina.authenticator.PRINCIPAL");
                // This note is written below on an earlier successful login; register sets it on
                // the current request without a new SAML exchange.
                if (principal != null) {
                    register(request, response, principal, getAuthMethod(), principal.getName(), null);
                    authenticated = true;
                    LOG.debug("authenticate returns true");
                    return true;
                }
            }

            // Initialize encoder
            Object encoder = null;
            // The encoder is loaded by reflection. Any failure ends authentication with false and
            // records the exception for the failure audit.
            Method encoderEncodeForHTMLMethod = null;
            try {
                Class<?> sanitizationFactoryClass = Class.forName("com.zallador.security.sin.esapi.SanitizationFactory");
                Object sanitizationFactory = sanitizationFactoryClass.newInstance();
                Method m = sanitizationFactoryClass.getMethod("getEncoder");

                encoder = m.invoke(sanitizationFactory);
                encoderEncodeForHTMLMethod = encoder.getClass().getMethod("encodeForHTML", String.class);

            } catch (Exception e) {
                authException = e;
                LOG.error("Error while initializing encoder", e);
                return false;
            }

            // The IdP error text comes from the request, so it is HTML-encoded before it goes into
            // the 403 message.
            String error = req.getParameter(SAML_ERROR);
            // check if some error message is passed in
            if ( error != null ) {
                LOG.error("IdP returned error {}", error);
                if(encoder != null && encoderEncodeForHTMLMethod != null) {
                    try {
                        error = (String) encoderEncodeForHTMLMethod.invoke(encoder, error);
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                        LOG.error("Error while invoking encoder", e);
                    }
                }
                response.sendError(HttpServletResponse.SC_FORBIDDEN, "SAML Login failed: "+error);
                LOG.debug("authenticate returns false");
                return false;
            }

            String samlResponse = req.getParameter(SAML_RESPONSE);
            String samlArtifact = req.getParameter(SAML_ARTIFACT);

            if(encoder != null && encoderEncodeForHTMLMethod != null) {
                try {
                    // The artifact is passed through the same HTML encoder before it is placed in
                    // the credentials.
                    samlArtifact = (String) encoderEncodeForHTMLMethod.invoke(encoder, samlArtifact);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    LOG.error("Error while invoking encoder", e);
                }
            }

            LOG.debug("parsed response and artifact");

            // first, check if the assertion is in body
            String samlAssertion = null;
            // The content type must equal x-content/samlassertion exactly and with the same case,
            // so a value carrying a charset parameter does not match.
            if ( req.getContentType() != null && req.getContentType().equals("x-content/samlassertion") ) {
                LOG.debug("body contains assertion. try to read it");
                int length = req.getContentLength();
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];

                try {
                    try (InputStream inputStream = req.getInputStream()) {
                        // With an unknown length (-1) the loop reads until end of stream;
                        // otherwise it stops at length bytes. For example, with length 10000 it
                        // reads up to 8192 bytes, then min(8192, 10000-8192)=1808.
                        while (length < 0 || content.size() < length) {
                            int toRead = length < 0 ? buffer.length : Math.min(buffer.length, length - content.size());
                            int curRead = inputStream.read(buffer, 0, toRead);
                            if (curRead < 0) {
                                break;
                            }
                            // A zero-byte read writes nothing and simply loops again.
                            if (curRead > 0) {
                                content.write(buffer, 0, curRead);
                            }
                        }
                    }
                } catch (IOException e) {
                    // On a read error, the bytes read so far are still turned into the assertion
                    // below.
                    LOG.error("Error reading stream", e);
                }
                // Bytes are decoded with the platform default charset.
                samlAssertion = new String(content.toByteArray());
            }

            // is assertion passed as a base64 value in SAMLResponse?
            if ( !isBlank(samlResponse) ) {
                // A SAMLResponse value replaces any assertion read from the body. If decoding
                // fails, the body assertion, or null, is kept.
                LOG.debug("{} param found. Try to base64 decode it", SAML_RESPONSE);
                try {
                    samlAssertion = new String(Base64.getDecoder().decode(samlResponse));
                } catch (IllegalArgumentException e) {
                    // the value is skipped, so without other data the login below fails and is audited
                    LOG.debug("{} param is not valid base64", SAML_RESPONSE, e);
                }
            }

            // samlResponse is tested raw, so an undecodable SAMLResponse does not trigger a
            // redirect but goes on to the realm login.
            if ( isBlank(samlResponse) && isBlank(samlArtifact) && isBlank(samlAssertion) ) {
                LOG.debug("request has no artifact and no assertion. request one");
                requestArt(request, response);
                LOG.debug("authenticate returns false");
                return false;
            }

            // When both an artifact and an assertion are present, both are put in the credentials.
            sagCredentials = new SagCredentials();
            if ( !isBlank(samlArtifact) ) {
                LOG.debug("found artifact. set it in credentials");
                sagCredentials.setSamlArtifact(samlArtifact.getBytes());
            }

            if ( !isBlank(samlAssertion) ) {
                LOG.debug("found assertion. set it in credentials");
                sagCredentials.setSamlAssertion(samlAssertion.getBytes());
            }

            // Only SINRealm accepts SagCredentials here; any other realm gets a 403.
            Realm realm = context.getRealm();
            if ( ! (realm instanceof SINRealm) ) {
                LOG.error("we can not handle different realm than SIN one. currently used {}", realm.getClass().getName());
                response.sendError(HttpServletResponse.SC_FORBIDDEN, "SAML Login failed");
                LOG.debug("authenticate returns false");
                return false;
            }

            // delegate the login to SINRealm
            principal = ((SINRealm)realm).authenticate("", sagCredentials);

            // SINRealm received an empty username and these credentials; it returns null when the
            // JAAS login fails.
            if ( principal == null ) {
                LOG.error("principal is null");
                response.sendError(HttpServletResponse.SC_FORBIDDEN, "SAML Login failed");
                LOG.debug("authenticate returns false");
                return false;
            }

            request.setUserPrincipal(principal);
            request.getResponse().sendAcknowledgement();

            // The session is created only now, and the PRINCIPAL note lets later requests pass the
            // cached-principal check above.
            session = request.getSessionInternal(true);
            session.setNote("org.apache.catalina.authenticator.PRINCIPAL", principal);

            if (sagCredentials.getSamlAssertion() != null) {
                // Stores the assertion as text, decoded with the platform default charset.
                session.setNote(__J_AUTH_DATA, new String((byte[]) sagCredentials.getSamlAssertion()));
            }
            session.setNote(__J_SAML_DATA, createArtUrl);
            // Registers the login with a null password, since only SAML data was used.
            register(request, response, principal, getAuthMethod(), principal.getName(), null);
            authenticated = true;
            return true;

        } finally {
            if (authenticated) {
                // Re-reads the principal from the request so every success path audits the
                // principal that was actually set.
                principal = request.getUserPrincipal();
                auditAuthSuccess(principal,
                                 request.getLocalAddr(),
                                 request.getRemoteAddr());
            } else if (!alreadyAuthenticated) {
                AuditUtils.auditAuthFailure(auditLogger,
                                            sagCredentials,
                                            request.getLocalAddr(),
                                            request.getRemoteAddr(),
                                            authException);
            }
        }
    }

    /**
     * The auth type passed to register; a subclass can override it to report a different name.
     */
    protected String getAuthMethod() {
        return "SAML_ART";
    }

    /**
     * Fills the audit MDC fields, then writes a success record. A null principal gives empty name
     * and info, and the correlation id and permissions are always set empty.
     */
    private void auditAuthSuccess(Principal principal,
                                  String localEndpoint,
                                  String remoteEndpoint) {
        String auditUserName = (principal == null) ? "" : principal.getName();
        String principalInfo = (principal == null) ? "" : principal.toString();

        AuditMDC.put("AUDIT_CORRELATION_ID", "");
        AuditMDC.put("AUDIT_USER_PERMISSIONS", "");
        AuditMDC.put("AUDIT_USER_NAME", auditUserName);
        AuditMDC.put("AUDIT_REMOTE_ENDPOINT", remoteEndpoint);
        AuditMDC.put("AUDIT_LOCAL_ENDPOINT", localEndpoint);
        auditLogger.auditSuccess("AUTH", "AUTH", principalInfo);
    }
}
