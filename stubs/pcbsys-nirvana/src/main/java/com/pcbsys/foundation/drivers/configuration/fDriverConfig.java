/* Stand-in for com.pcbsys.foundation.drivers.configuration.fDriverConfig of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the configuration of one interface of a realm, as stored in adapters.nst. */
package com.pcbsys.foundation.drivers.configuration;

public class fDriverConfig {
    protected String protocol;
    protected String name;
    protected String adapter;
    protected int port;
    protected int authTimeOut = 10000;
    protected Integer backlog = 100;

    public String getProtocol() { return protocol; }
    public String getName() { return name; }
    public String getAdapter() { return adapter; }
    public int getPort() { return port; }
    public int getAuthTimeOut() { return authTimeOut; }
    public Integer getBacklog() { return backlog; }

    /** The URL clients use: protocol://adapter:port. */
    public String getURL() { return protocol + "://" + adapter + ":" + port; }
}
