/* Stand-in for com.pcbsys.foundation.drivers.configuration.fBaseDriverConfig of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the configuration of a socket or HTTP interface. */
package com.pcbsys.foundation.drivers.configuration;

public class fBaseDriverConfig extends fDriverConfig {
    public String getAdapterAlias() { return ""; }
    public boolean getAutoStart() { return true; }
    public boolean canAdvertise() { return true; }
    public int getReadBufferSize() { return 10240; }
    public int getWriteBufferSize() { return 10240; }
    public int getSelectorPoolSize() { return 4; }
    public int getThreadCount() { return 2; }
    public boolean isAllowClientConnections() { return true; }
    public boolean isAllowInterRealm() { return true; }
    public boolean isAllowNIO() { return false; }
}
