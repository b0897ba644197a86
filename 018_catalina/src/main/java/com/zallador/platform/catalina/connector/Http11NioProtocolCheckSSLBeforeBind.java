package com.zallador.platform.catalina.connector;

import org.apache.coyote.http11.Http11NioProtocol;

/**
 * HTTP/1.1 NIO protocol whose endpoint initialises SSL before binding its port.
 */
public class Http11NioProtocolCheckSSLBeforeBind extends Http11NioProtocol {

    public Http11NioProtocolCheckSSLBeforeBind() {
        super(new NioEndpointCheckSSLBeforeBind());
    }
}
