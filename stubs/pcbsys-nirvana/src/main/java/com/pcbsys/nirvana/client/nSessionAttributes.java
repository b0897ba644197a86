/* Stand-in for com.pcbsys.nirvana.client.nSessionAttributes of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the address and SSL settings of a session. */
package com.pcbsys.nirvana.client;

/**
 * In this stub the key store, trust store and cipher settings are only held; no TLS connection is
 * made with them, unlike the client library, which uses them when a session connects.
 */
public class nSessionAttributes {
    private static String pkcs11ConfigFile;
    private static String pkcs11Name;
    private final String[] urls;
    private String name;
    private String trustStorePath, trustStorePass, keyStorePath, keyStorePass, keyStoreCert;
    private String[] enabledCiphers;

    public nSessionAttributes(String url) throws nIllegalArgumentException {
        this(new String[] { url });
    }

    public nSessionAttributes(String[] urls) throws nIllegalArgumentException {
        for (String u : urls) {
            if (u == null || !u.contains("://")) {
                throw new nIllegalArgumentException("Invalid realm URL: " + u);
            }
        }
        this.urls = urls;
    }

    public static void setPKCS11NSSConfigFile(String file) { pkcs11ConfigFile = file; }
    public static void setPKCS11NSSName(String name) { pkcs11Name = name; }

    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    public void setTruststore(String path, String pass) { trustStorePath = path; trustStorePass = pass; }
    public void setKeystore(String path, String pass) { keyStorePath = path; keyStorePass = pass; }
    public void setKeystore(String path, String pass, String alias) { setKeystore(path, pass); keyStoreCert = alias; }
    public void setEnabledCiphers(String[] ciphers) { enabledCiphers = ciphers; }
    public String getConnectionDetail(int i) { return urls[i]; }
    public String getTrustStorePath() { return trustStorePath; }
    public String getTrustStorePass() { return trustStorePass; }
    public String getKeyStorePath() { return keyStorePath; }
    public String getKeyStorePass() { return keyStorePass; }
    public String getKeyStoreCert() { return keyStoreCert; }
    public String[] getEnabledCiphers() { return enabledCiphers; }
    public String getSSLProtocol() { return urls[0].startsWith("nsps") || urls[0].startsWith("nhps") ? "TLS" : null; }
}
