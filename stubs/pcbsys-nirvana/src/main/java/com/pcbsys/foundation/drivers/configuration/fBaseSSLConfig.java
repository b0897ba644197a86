/* Stand-in for com.pcbsys.foundation.drivers.configuration.fBaseSSLConfig of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the configuration of an SSL interface (nsps, nhps). */
package com.pcbsys.foundation.drivers.configuration;

public class fBaseSSLConfig extends fBaseDriverConfig {
    protected String keyStore;
    protected String keyStorePassword;
    protected String trustStore;
    protected String trustStorePassword;
    protected String alias;
    protected boolean certRequired;

    public String getKeyStore() { return keyStore; }
    public String getKeyStorePassword() { return keyStorePassword; }
    public String getTrustStore() { return trustStore; }
    public String getTrustStorePassword() { return trustStorePassword; }
    public String getAlias() { return alias; }
    public boolean getCertRequired() { return certRequired; }
    public String[] getEnabledCiphers() { return null; }
    public String getPKCS11NSSConfigFile() { return null; }
    public String getPKCS11NSSName() { return null; }
}
