/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nSSLInterface of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): an SSL socket (nsps) interface. */
package com.pcbsys.nirvana.nAdminAPI;

public class nSSLInterface extends nSocketInterface implements nSSLInterfaceAPI {
    private String keyStore, keyStorePassword, privateKeyPassword, trustStore, trustStorePassword;
    private boolean certRequired;

    public void setCertRequired(boolean b) { certRequired = b; }
    public void setKeyStore(String s) { keyStore = s; }
    public void setKeyStorePassword(String s) { keyStorePassword = s; }
    public void setPrivateKeyPassword(String s) { privateKeyPassword = s; }
    public void setTrustStore(String s) { trustStore = s; }
    public void setTrustStorePassword(String s) { trustStorePassword = s; }

    public nSSLInterface(String adapter, int port) { super("nsps", adapter, port); }
}
