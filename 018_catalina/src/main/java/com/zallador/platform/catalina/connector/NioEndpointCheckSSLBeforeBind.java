package com.zallador.platform.catalina.connector;

import org.apache.tomcat.util.net.NioEndpoint;

/**
 * NIO endpoint that initialises SSL before binding the socket
 */
public class NioEndpointCheckSSLBeforeBind extends NioEndpoint {

    /**
     * SSL setup runs first, so SSL configuration errors surface before the port is bound.
     */
    @Override
    public void bind() throws Exception {
        initialiseSsl();
        super.bind();
    }

}
