/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nSSLInterfaceAPI of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): the SSL settings of an interface. */
package com.pcbsys.nirvana.nAdminAPI;

public interface nSSLInterfaceAPI {
    void setAlias(String alias) throws nAdminIllegalArgumentException;
    void setCertRequired(boolean required) throws nAdminIllegalArgumentException;
    void setKeyStore(String path) throws nAdminIllegalArgumentException;
    void setKeyStorePassword(String password) throws nAdminIllegalArgumentException;
    void setPrivateKeyPassword(String password) throws nAdminIllegalArgumentException;
    void setTrustStore(String path) throws nAdminIllegalArgumentException;
    void setTrustStorePassword(String password) throws nAdminIllegalArgumentException;
}
