/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nHTTPSInterface of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): an HTTPS (nhps) interface. */
package com.pcbsys.nirvana.nAdminAPI;

public class nHTTPSInterface extends nHTTPInterface implements nSSLInterfaceAPI {
    private String keyStore, keyStorePassword, privateKeyPassword, trustStore, trustStorePassword;
    private boolean certRequired;

    public void setCertRequired(boolean b) { certRequired = b; }
    public void setKeyStore(String s) { keyStore = s; }
    public void setKeyStorePassword(String s) { keyStorePassword = s; }
    public void setPrivateKeyPassword(String s) { privateKeyPassword = s; }
    public void setTrustStore(String s) { trustStore = s; }
    public void setTrustStorePassword(String s) { trustStorePassword = s; }

    public nHTTPSInterface(String adapter, int port) { super("nhps", adapter, port); }
}
