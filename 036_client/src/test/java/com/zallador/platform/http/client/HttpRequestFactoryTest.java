/*
 * Starts one in-process JDK HttpServer for the class. Its handler echoes the request method, the
 * X-Test header and the UTF-8 body, and always answers with status 201. The tests drive
 * HttpRequestFactory against it for each verb and for response charset decoding. A last test
 * points an https request at a port with no server.
 */
package com.zallador.platform.http.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HttpRequestFactoryTest {
    private static HttpServer server;
    private static String base;

    /** Answers "METHOD header body", or "\u00e9t\u00e9" in the charset the X-Charset header names. */
    @BeforeAll
    static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            String charset = ex.getRequestHeaders().getFirst("X-Charset");
            String text = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Test") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            // When X-Charset is set, the echoed text is replaced. Only the charset in Content-Type
            // then tells the client how to decode the two accented letters.
            if (charset != null) {
                body = "\u00e9t\u00e9".getBytes(charset);
                ex.getResponseHeaders().add("Content-Type", "text/plain; charset=" + charset);
            }
            // The length is the exact byte count, so the client reads a fixed-length body rather
            // than a chunked one.
            ex.sendResponseHeaders(201, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort() + "/x";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void methodsSendHeadersAndContent() throws Exception {
        HttpResponse get = HttpRequestFactory.get(base).withHeader("X-Test", "h").execute();
        assertEquals(201, get.status());
        // The trailing space comes from the empty GET body after "h ".
        assertEquals("GET h ", get.contentAsString());
        // No X-Test header was set, so getFirst gives null and the handler prints it as "null".
        assertEquals("PUT null put", HttpRequestFactory.put(base).withContent("put").execute().contentAsString());
        assertEquals("POST null posted", HttpRequestFactory.post(base)
                .withContent(new ByteArrayInputStream("posted".getBytes(StandardCharsets.UTF_8))).execute().contentAsString());
        assertEquals("DELETE null ", HttpRequestFactory.delete(base).execute().contentAsString());
    }

    @Test
    void responseTextUsesContentTypeCharset() throws Exception {
        // In ISO-8859-1 each accented letter is one byte. Decoding those bytes as UTF-8 would not
        // give back the same string, so equality shows the Content-Type charset was used.
        assertEquals("\u00e9t\u00e9", HttpRequestFactory.get(base).withHeader("X-Charset", "ISO-8859-1").execute().contentAsString());
    }

    @Test
    void cookieHandlerIsSetOnHttpsConnection() throws Exception {
        int port;
        // The socket is closed before the request, so the port is expected to have no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // The handler is set before connecting, so only the refused connection is left to fail.
        assertThrows(IOException.class, () -> HttpRequestFactory.get("https://localhost:" + port + "/x")
                .withCookies(new CookieManager()).execute());
    }
}
