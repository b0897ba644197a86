/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nSSLInterfaceAPI of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): the SSL settings of an interface. */
package com.pcbsys.nirvana.nAdminAPI;

public interface nSSLInterfaceAPI {
    void setAlias(String alias);
    void setCertRequired(boolean required);
    void setKeyStore(String path);
    void setKeyStorePassword(String password);
    void setPrivateKeyPassword(String password);
    void setTrustStore(String path);
    void setTrustStorePassword(String password);
}
