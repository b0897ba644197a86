/*
 * Holds one proxy definition for ProxyCommandLineParameters and ProxySilentScriptParameters to
 * read. Host and protocol come from the constructor; the other settings come through setters that
 * return this same object, so calls can be chained, and getters read everything back.
 */
package com.zallador.platform.management.common.util;

public class ProxyInfoBuilder {
    /**
     * The proxy settings held by this builder.
     */
    private String host_;
    private String protocol_;
    /**
     * Starts as TRUE, so an entry counts as enabled unless enabled(...) changes it; both readers
     * treat null as disabled.
     */
    private Boolean isEnabled_ = Boolean.TRUE;
    private Integer port_;
    private String userName_;
    private String password_;
    
    /**
     * String constants with the names of the proxy attributes.
     */
    public static final String PROXY_ATTR_ENABLED = "Enabled";
    public static final String PROXY_ATTR_PROTOCOL = "Protocol";
    public static final String PROXY_ATTR_HOST = "Host";
    public static final String PROXY_ATTR_PORT = "Port";
    public static final String PROXY_ATTR_USERNAME = "Username";
    public static final String PROXY_ATTR_PASSWORD = "Password";
    
    public static final String PROXY_PROTOCOL_HTTP = "HTTP";
    public static final String PROXY_PROTOCOL_SOCKS = "SOCKS";
    
    /**
     * The protocol is matched against HTTP, HTTPS, SOCKS or ALL, ignoring case; any other name
     * makes the readers skip this entry.
     */
    public ProxyInfoBuilder(String host, String protocol) {
        host_ = host;
        protocol_ = protocol;
    }
    
    public String getHost() {
        return host_;
    }
    
    public String getProtocol() {
        return protocol_;
    }
    
    /**
     * The user name and password are passed on only when both are non-empty and the protocol is
     * HTTP or HTTPS.
     */
    public ProxyInfoBuilder userName(String userName) {
        userName_ = userName;
        return this;
    }
    
    public String getUserName() {
        return userName_;
    }
    
    public ProxyInfoBuilder password(String password) {
        password_ = password;
        return this;
    }
    
    public String getPassword() {
        return password_;
    }
    
    /**
     * An enabled, recognised, non-ALL entry must have a port, because the readers call toString on
     * it.
     */
    public ProxyInfoBuilder port(Integer port) {
        port_ = port;
        return this;
    }
    
    public Integer getPort() {
        return port_;
    }
    
    public ProxyInfoBuilder enabled(Boolean isEnabled) {
        isEnabled_ = isEnabled;
        return this;
    }
    
    public Boolean isEnabled() {
        return isEnabled_;
    }
}
