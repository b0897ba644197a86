/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nInterface of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): an interface of a realm (protocol, adapter, port and settings). */
package com.pcbsys.nirvana.nAdminAPI;

public class nInterface {
    String protocol;
    protected final String adapter;
    protected final int port;
    private String adapterAlias;
    String alias;
    private boolean advertise = true, allowClientConnections = true, allowNIO, autostart = true, interRealmAllow = true;
    private int authTimeOut = 10000, recvBufferSize, selectThreadSize, sendBufferSize, threadCount;
    private Integer backlog;

    protected nInterface(String protocol, String adapter, int port) {
        this.protocol = protocol;
        this.adapter = adapter;
        this.port = port;
    }

    protected nInterface(String protocol, String adapter, int port, boolean check) throws nAdminIllegalArgumentException {
        if (port <= 0 || port > 65535) {
            throw new nAdminIllegalArgumentException("Invalid port " + port);
        }
        this.protocol = protocol;
        this.adapter = adapter;
        this.port = port;
    }

    public String getName() { return protocol + port; }

    /** Its entry of adapters.nst: protocol, name, adapter, port (fStreamHelper.write). */
    String[] entry() { return new String[] { protocol, getName(), adapter, Integer.toString(port) }; }
    public String getProtocol() { return protocol; }
    public String getAdapter() { return adapter; }
    public int getPort() { return port; }
    public void setAdapterAlias(String s) { adapterAlias = s; }
    public void setAlias(String s) { alias = s; }
    public void setAdvertise(boolean b) { advertise = b; }
    public void setAllowClientConnections(boolean b) { allowClientConnections = b; }
    public void setAllowNIO(boolean b) { allowNIO = b; }
    public void setAuthTimeOut(int i) { authTimeOut = i; }
    public void setAutostart(boolean b) { autostart = b; }
    public void setBacklog(Integer i) throws nAdminIllegalArgumentException {
        if (i != null && i < 0) {
            throw new nAdminIllegalArgumentException("Negative backlog " + i);
        }
        backlog = i;
    }
    public void setInterRealmAllow(boolean b) { interRealmAllow = b; }
    public void setRecvBufferSize(int i) { recvBufferSize = i; }
    public void setSelectThreadSize(int i) { selectThreadSize = i; }
    public void setSendBufferSize(int i) { sendBufferSize = i; }
    public void setThreadCount(int i) { threadCount = i; }
}
