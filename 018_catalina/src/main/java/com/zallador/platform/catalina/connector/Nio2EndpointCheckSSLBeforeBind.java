package com.zallador.platform.catalina.connector;

import org.apache.tomcat.util.net.Nio2Endpoint;

/**
 * NIO2 endpoint that initialises SSL before binding the socket
 */
public class Nio2EndpointCheckSSLBeforeBind extends Nio2Endpoint {

    /**
     * SSL setup runs first, so SSL configuration errors surface before the port is bound.
     */
    @Override
    public void bind() throws Exception {
        initialiseSsl();
        super.bind();
    }
    
}
