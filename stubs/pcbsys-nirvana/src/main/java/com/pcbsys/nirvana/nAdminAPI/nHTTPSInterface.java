/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nHTTPSInterface of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): an HTTPS (nhps) interface. */
package com.pcbsys.nirvana.nAdminAPI;

public class nHTTPSInterface extends nHTTPInterface implements nSSLInterfaceAPI {


    private String keyStore, keyStorePassword, privateKeyPassword, trustStore, trustStorePassword;
    private boolean certRequired;

    /** Its entry of adapters.nst, with keystore, password, truststore, password and certificate alias. */
    @Override String[] entry() {
        String[] e = super.entry();
        return new String[] { e[0], e[1], e[2], e[3], keyStore, keyStorePassword, trustStore, trustStorePassword, alias };
    }

    public void setCertRequired(boolean b) throws nAdminIllegalArgumentException { certRequired = b; }
    public void setKeyStore(String s) throws nAdminIllegalArgumentException { keyStore = s; }
    public void setKeyStorePassword(String s) throws nAdminIllegalArgumentException { keyStorePassword = s; }
    public void setPrivateKeyPassword(String s) throws nAdminIllegalArgumentException { privateKeyPassword = s; }
    public void setTrustStore(String s) throws nAdminIllegalArgumentException { trustStore = s; }
    public void setTrustStorePassword(String s) throws nAdminIllegalArgumentException { trustStorePassword = s; }

    public nHTTPSInterface(String adapter, int port) throws nAdminIllegalArgumentException { super("nhps", adapter, port); }
}
