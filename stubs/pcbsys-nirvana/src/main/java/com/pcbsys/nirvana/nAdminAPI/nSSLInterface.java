/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nSSLInterface of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): an SSL socket (nsps) interface. */
package com.pcbsys.nirvana.nAdminAPI;

public class nSSLInterface extends nSocketInterface implements nSSLInterfaceAPI {


    private String keyStore, keyStorePassword, privateKeyPassword, trustStore, trustStorePassword;
    private boolean certRequired;

    public void setCertRequired(boolean b) throws nAdminIllegalArgumentException { certRequired = b; }
    public void setKeyStore(String s) throws nAdminIllegalArgumentException { keyStore = s; }
    public void setKeyStorePassword(String s) throws nAdminIllegalArgumentException { keyStorePassword = s; }
    public void setPrivateKeyPassword(String s) throws nAdminIllegalArgumentException { privateKeyPassword = s; }
    public void setTrustStore(String s) throws nAdminIllegalArgumentException { trustStore = s; }
    public void setTrustStorePassword(String s) throws nAdminIllegalArgumentException { trustStorePassword = s; }

    public nSSLInterface(String adapter, int port) throws nAdminIllegalArgumentException { super("nsps", adapter, port); }
}
