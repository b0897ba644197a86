package com.zallador.fixinstall.spm.api;

/** Stand-in for com.zallador.fixinstall.spm.api.FixProxyData: the proxy through which fix repositories are reached. */
public class FixProxyData {

    private String host;
    private String port;
    private String protocol;
    private String userId;
    private String password;

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public String getPort() { return port; }
    public void setPort(String port) { this.port = port; }
    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
