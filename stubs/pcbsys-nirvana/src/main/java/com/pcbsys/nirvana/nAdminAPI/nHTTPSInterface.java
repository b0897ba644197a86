/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nHTTPSInterface of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): an HTTPS (nhps) interface. */
package com.pcbsys.nirvana.nAdminAPI;

public class nHTTPSInterface extends nHTTPInterface implements nSSLInterfaceAPI {


    private String keyStore, keyStorePassword, privateKeyPassword, trustStore, trustStorePassword;
    private boolean certRequired;

    public void setCertRequired(boolean b) throws nAdminIllegalArgumentException { certRequired = b; }
    public void setKeyStore(String s) throws nAdminIllegalArgumentException { keyStore = s; }
    public void setKeyStorePassword(String s) throws nAdminIllegalArgumentException { keyStorePassword = s; }
    public void setPrivateKeyPassword(String s) throws nAdminIllegalArgumentException { privateKeyPassword = s; }
    public void setTrustStore(String s) throws nAdminIllegalArgumentException { trustStore = s; }
    public void setTrustStorePassword(String s) throws nAdminIllegalArgumentException { trustStorePassword = s; }

    public nHTTPSInterface(String adapter, int port) throws nAdminIllegalArgumentException { super("nhps", adapter, port); }
}
