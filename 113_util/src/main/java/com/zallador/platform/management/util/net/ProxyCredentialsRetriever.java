package com.zallador.platform.management.util.net;

import java.net.PasswordAuthentication;
import java.net.Proxy;

/**
 * The purpose of this interface is to declare a method for retrieving a proxy user credential for a custom situation.
 */
public interface ProxyCredentialsRetriever {

    /**
     * Retrieves a user credential for a custom situation like problems with a http/https protocol URL object creation.
     * @param proxy the object represents a proxy.
     * @param proxyProtocol the protocol, could be http/https or any other one.
     * @return the credentials of the proxy user or null.
     */
    public PasswordAuthentication retrieveCredentials(Proxy proxy, String proxyProtocol);

}
