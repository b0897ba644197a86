/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nHTTPInterface of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): an HTTP (nhp) interface. */
package com.pcbsys.nirvana.nAdminAPI;

public class nHTTPInterface extends nInterface {
    private boolean webSockets = true, http11 = true, allowCrossOriginCredentials, gzip, nativeComet;
    private long ajaxLPActiveDelay = 1000, ajaxLPIdleDelay = 15000;
    private String allowedOrigins;
    private int minimumBytesBeforeGZIP = 1000;
    private java.util.List<nCustomHeader> customHeaders = new java.util.ArrayList<>();

    public void enabledWebSockets(boolean b) { webSockets = b; }
    public boolean isWebSocketEnabled() { return webSockets; }
    public void enabled_HTTP_1_1(boolean b) { http11 = b; }
    public boolean isHTTP_1_1_Enabled() { return http11; }
    public long getAjaxLPActiveDelay() { return ajaxLPActiveDelay; }
    public void setAjaxLPActiveDelay(long l) { ajaxLPActiveDelay = l; }
    public long getAjaxLPIdleDelay() { return ajaxLPIdleDelay; }
    public void setAjaxLPIdleDelay(long l) { ajaxLPIdleDelay = l; }
    public String getAllowedOrigins() { return allowedOrigins; }
    public void setAllowedOrigins(String s) { allowedOrigins = s; }
    public boolean isAllowCrossOriginCredentials() { return allowCrossOriginCredentials; }
    public void setAllowCrossOriginCredentials(boolean b) { allowCrossOriginCredentials = b; }
    public java.util.List<nCustomHeader> getCustomHeaders() { return customHeaders; }
    public void setCustomHeaders(java.util.List<nCustomHeader> h) throws nAdminIllegalArgumentException { customHeaders = h; }
    public boolean isEnableGZIP() { return gzip; }
    public void setEnableGZIP(boolean b) { gzip = b; }
    public int getMinimumBytesBeforeGZIP() { return minimumBytesBeforeGZIP; }
    public void setMinimumBytesBeforeGZIP(int i) { minimumBytesBeforeGZIP = i; }
    public boolean isNativeCometAllowed() { return nativeComet; }
    public void setNativeCometAllowed(boolean b) { nativeComet = b; }

    public nHTTPInterface(String adapter, int port) throws nAdminIllegalArgumentException { super("nhp", adapter, port, true); }

    nHTTPInterface(String protocol, String adapter, int port) throws nAdminIllegalArgumentException { super(protocol, adapter, port, true); }
}
