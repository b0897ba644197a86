package com.zallador.platform.management.util.net;

import com.zallador.platform.management.util.LoggerFactory;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.util.Locale;

import org.slf4j.Logger;

/**
 * A default implementation of {@link ProxyCredentialsRetriever} that retrieve authentication credentials from a default {@link Authenticator} implementation. Such
 * Authenticator can be set up by calling {@link Authenticator#setDefault(Authenticator)}.
 */
public class DefaultAuthProxyCredentialsRetriever implements ProxyCredentialsRetriever {

    private static Logger logger = LoggerFactory.getSlf4jLogger(DefaultAuthProxyCredentialsRetriever.class);

    private static final String HTTPS_PROTOCOL = "https";
    private static final String HTTP_PROTOCOL = "http";

    /**
     * Retrieving credentials from a default {@link Authenticator} implementation.
     * Unless the protocol is https, the http protocol is used for the requesting URL.
     * @param proxy the proxy server for which the credentials are requested.
     * @param proxyProtocol the protocol.
     * @return the credentials, or null if none are available.
     */

    @Override
    public PasswordAuthentication retrieveCredentials(Proxy proxy, String proxyProtocol) {
        InetSocketAddress socketAddress = (InetSocketAddress) proxy.address();
        String host = socketAddress.getHostName();
        int port = socketAddress.getPort();
        // The lowercased protocol is passed as the scheme as given. Only the requesting URL is
        // narrowed to http or https.
        proxyProtocol = proxyProtocol.toLowerCase(Locale.getDefault());

        URL requestingURL;

        PasswordAuthentication authentication = null;

        //Any protocol other than https is passed to the Authenticator as http
        String protocolToPassInRequestingURL = proxyProtocol.equals(HTTPS_PROTOCOL) ? HTTPS_PROTOCOL : HTTP_PROTOCOL;

        try {
            requestingURL = new URL(String.format("%s://%s/", protocolToPassInRequestingURL, host));
            // Realm and scheme are empty because no authentication challenge exists here. This
            // returns null when no default Authenticator is installed.
            authentication = Authenticator.requestPasswordAuthentication(host, //A host name
                    socketAddress.getAddress(), //The address of the proxy
                    port, proxyProtocol, //Protocol scheme e.g. http
                    "", //Realm of proxy's authentication request
                    "", //Authentication scheme
                    requestingURL, //A URL next to proxy e.g. http://localhost/
                    Authenticator.RequestorType.PROXY); //Requester type
        } catch (MalformedURLException e) {
            // On failure, authentication stays null, and null is returned as "no credentials".
            logger.debug("Unsuccessful URL object creation! the proxy protocol {} is unknown or not specified", protocolToPassInRequestingURL, e);
        }

        return authentication;
    }

}
