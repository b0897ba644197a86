/*
 * Works out the address and ports a JMX RMI connector will use and builds its service URL once, in
 * the constructor. The host is the given name resolved to an IP literal, or a wildcard address
 * chosen by probing IPv6 before IPv4; the RMI port follows the secure flag. All fields are final
 * and are only read afterwards.
 */
package com.zallador.platform.jmx.internal;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.UnknownHostException;

import javax.management.remote.JMXServiceURL;
import javax.net.ServerSocketFactory;

public class JmxEndpoint {
    private static final String    IPV4_ANY_ADDRESS = "0.0.0.0";
    private static final String    IPV6_ANY_ADDRESS = "[::]";

    private final String           host;
    private final int              namingPort;
    private final int              rmiPort;
    private final boolean          secure;

    private final JMXServiceURL    jmxEndpoint;


    public JmxEndpoint (String host, int namingPort, int rmiPort, boolean secure) throws IOException {

        // resolve the given host, or pick a wildcard address if none is given
        this.host = resolveHost(host, namingPort);
        this.namingPort = namingPort;
        this.secure = secure;

        // Secure mode uses the given RMI port if positive, else an ephemeral one; otherwise the
        // RMI part of the URL reuses the naming port.
        if (secure) {
            this.rmiPort = rmiPort > 0 ? rmiPort : getEphimeralPort();
        }
        else {
            this.rmiPort = namingPort;
        }

        // setup JmxServiceURL using given host IP address
        jmxEndpoint = new JMXServiceURL(
            String.format("service:jmx:rmi://%1$s:%2$s/jndi/rmi://%1$s:%3$s/jmxrmi",
                          this.host, this.rmiPort, this.namingPort));
    }


    public String getHost () {
        return host;
    }

    public int getNamingPort () {
        return namingPort;
    }

    public int getRmiPort () {
        return rmiPort;
    }

    public boolean isSecure () {
        return secure;
    }

    public JMXServiceURL getUrl() throws MalformedURLException, UnknownHostException {
        return jmxEndpoint;
    }

    private static String resolveHost (String host, int port) throws IOException {

        if (!Strings.isEmpty(host)) {
            InetAddress res = InetAddress.getByName(host);
            // IPv6 results are bracketed so the value can sit in front of ":port" in the URL.
            return res instanceof Inet6Address ? "[" + res.getHostAddress() + "]" : res.getHostAddress();
        }

        // check if IPv6 is supported and if not then fallback to IPv4
        try {
            InetAddress name = Inet6Address.getByName(IPV6_ANY_ADDRESS);
            // The probe binds the naming port itself and closes at once, so a port already in use
            // also fails here and leads to the IPv4 fallback.
            ServerSocketFactory.getDefault().createServerSocket(port, 1, name).close();
            return IPV6_ANY_ADDRESS;
        } catch (IOException e) {
            // IPv6 address is not assigned to any interface, or IPv6 is not supported
        }

        try {
            Inet4Address.getByName(IPV4_ANY_ADDRESS);
            return IPV4_ANY_ADDRESS;
        } catch (UnknownHostException e) {
            throw new IOException("Can't resolve a wildcard (e.g. 0.0.0.0) address to open on.");
        }
    }

    private static int getEphimeralPort () throws IOException {
        // bind(null) picks a free port; the socket closes before returning, so that port is only
        // known to be free at that moment.
        try (ServerSocket test = new ServerSocket()) {
            test.bind(null);
            return test.getLocalPort();
        }
    }
}
