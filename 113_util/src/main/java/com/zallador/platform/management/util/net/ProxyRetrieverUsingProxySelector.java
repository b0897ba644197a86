package com.zallador.platform.management.util.net;

import com.zallador.platform.management.common.util.ProxyInfoBuilder;

import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A Java Proxy information retrieving routines for remote networks via the {@link ProxySelector}. This class allows to
 * retrieve information about proxy configuration such as proxy hostname and access port number for configured Java
 * Proxy servers in case no proxy is set, returns empty list. Proxy credentials are obtained from the given
 * {@link ProxyCredentialsRetriever}.
 */
public final class ProxyRetrieverUsingProxySelector {

    private static final String URI_SCHEME_FOR_LOCAL_RESOURCES = "file";

    private ProxyRetrieverUsingProxySelector() {
        //not to be instantiated
    }

    /**
     * Retrieves information about proxy using a specified {@link ProxySelector} and a given target (remote) path.
     *
     * @param proxySelector
     *            a proxy selector used for retrieving information about proxy for a given path.
     * @param path
     *            a network location for which a proxy will be retrieved.
     * @param credentialsRetriever
     *            a credentials retriever for specific situations
     * @return a collection of configured proxies or an empty list if no proxy is configured.
     */
    public static Collection<ProxyInfoBuilder> retrieve(ProxySelector proxySelector, URI path,
            ProxyCredentialsRetriever credentialsRetriever) {

        Collection<ProxyInfoBuilder> result = new ArrayList<ProxyInfoBuilder>();

        // Local file URIs never go through a proxy, so an empty collection is returned before the
        // selector is consulted.
        if (path.getScheme().equals(URI_SCHEME_FOR_LOCAL_RESOURCES)) {
            //A proxy, that is Java Proxy servers are irrelevant for local resources
            return result;
        }

        // The selector's order is kept. Each non-direct proxy yields one entry.
        List<Proxy> applicableProxies = proxySelector.select(path);

        for (Proxy proxy : applicableProxies) {
            // A DIRECT entry means a direct connection for this URI, so nothing is reported for
            // it.
            if (proxy.type().equals(Proxy.Type.DIRECT)) {
                //No proxy configured
                continue;
            }

            InetSocketAddress socketAddress = (InetSocketAddress) proxy.address();

            String host = socketAddress.getHostName();
            int port = socketAddress.getPort();

            //Derive the proxy protocol from a resource URI
            String protocol = path.getScheme();

            ProxyInfoBuilder proxyInfo = new ProxyInfoBuilder(host, protocol);
            proxyInfo = proxyInfo.port(port);

            // Credentials are optional. With a null result, the entry carries only host, protocol
            // and port.
            PasswordAuthentication authentication = credentialsRetriever.retrieveCredentials(proxy, protocol);
            if (authentication != null) {
                String username = authentication.getUserName();
                char[] password = authentication.getPassword();

                proxyInfo = proxyInfo.userName(username);
                // The password char array is copied into a String, because the builder takes text.
                proxyInfo = proxyInfo.password(new String(password));
            }

            result.add(proxyInfo);
        }

        return result;
    }
}
