// Stand-in for com.zallador.security.jaas.login.SagCredentials of the security library.
package com.zallador.security.jaas.login;

import java.security.cert.X509Certificate;
import java.util.Map;

/**
 * What a client offers to log in: user name and password, SAML data, a client certificate chain or
 * request headers.
 */
public class SagCredentials {

    private String userName;
    private char[] password;
    private String delegationToken;
    private byte[] samlAssertion;
    private byte[] samlArtifact;
    private X509Certificate[] x509CertChain;
    private Map<String, Object> headerFields;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password) {
        this.password = password;
    }

    public String getDelegationToken() {
        return delegationToken;
    }

    public void setDelegationToken(String delegationToken) {
        this.delegationToken = delegationToken;
    }

    public byte[] getSamlAssertion() {
        return samlAssertion;
    }

    public void setSamlAssertion(byte[] samlAssertion) {
        this.samlAssertion = samlAssertion;
    }

    public void setSamlArtifact(byte[] samlArtifact) {
        this.samlArtifact = samlArtifact;
    }

    public void setX509CertChain(X509Certificate[] x509CertChain) {
        this.x509CertChain = x509CertChain;
    }

    public void setHeaderFields(Map<String, Object> headerFields) {
        this.headerFields = headerFields;
    }

    /**
     * The user name only; the password never appears in the text.
     */
    @Override
    public String toString() {
        return String.valueOf(userName);
    }
}
