/* Stand-in for com.zallador.cmp.umprovider.context.UMInputContext of the monitoring provider library (com.zallador.cmp.*, not served anywhere): the address, credentials and SSL settings of a realm to monitor. */
package com.zallador.cmp.umprovider.context;

import java.util.Arrays;
import java.util.Objects;

public class UMInputContext {
    private final String protocol, host, user, password;
    private final long port;
    private String trustStorePath, trustStorePassword, keyStorePath, keyStorePassword, keyAlias, sslProtocol;
    private String[] enabledCiphers;

    public UMInputContext(String protocol, String host, long port) { this(protocol, host, port, null, null); }

    public UMInputContext(String protocol, String host, long port, String user, String password) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public String getProtocol() { return protocol; }
    public String getHost() { return host; }
    public long getPort() { return port; }
    public String getUrl() { return protocol + "://" + host + ":" + port; }
    public void setTrustStorePath(String s) { trustStorePath = s; }
    public void setTrustStorePassword(String s) { trustStorePassword = s; }
    public void setKeyStorePath(String s) { keyStorePath = s; }
    public void setKeyStorePassword(String s) { keyStorePassword = s; }
    public void setKeyAlias(String s) { keyAlias = s; }
    public void setEnabledCiphers(String[] s) { enabledCiphers = s; }
    public void setSslProtocol(String s) { sslProtocol = s; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UMInputContext)) {
            return false;
        }
        UMInputContext c = (UMInputContext) o;
        return port == c.port && Objects.equals(protocol, c.protocol) && Objects.equals(host, c.host) && Objects.equals(user, c.user)
                && Objects.equals(password, c.password) && Objects.equals(trustStorePath, c.trustStorePath)
                && Objects.equals(keyStorePath, c.keyStorePath) && Objects.equals(keyAlias, c.keyAlias)
                && Objects.equals(sslProtocol, c.sslProtocol) && Arrays.equals(enabledCiphers, c.enabledCiphers);
    }

    @Override
    public int hashCode() { return Objects.hash(protocol, host, port, user); }
}
