/*
 * Configures HTTP and SOCKS proxies from property maps, registers them with PlatformProxySelector
 * and checks which proxy select returns for various URIs. The tests also expect
 * PlatformProxyFactory to reject bad maps and PlatformAuthenticator to answer only requests
 * matching its proxy's host, port, protocol and requestor type. Each proxy is activated with its
 * map before being added to the selector, and removing it with the same map unregisters it.
 */
package com.zallador.platform.proxy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.proxy.type.PlatformHttpProxy;
import com.zallador.platform.proxy.type.PlatformSocksProxy;

import java.net.Authenticator;
import java.net.Authenticator.RequestorType;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PlatformProxySelectorTest {

    /**
     * Shared HTTP configuration; nonProxyHosts are separated by "|" and mix case and wildcards,
     * while user and password serve the authenticator test.
     */
    private static final Map<String, Object> HTTP = Map.of("type", "http", "host", "localhost", "port", "3128",
            "user", "u", "password", "p", "nonProxyHosts", "LocalHost|*.internal.example|10.0.*");

    @Test
    void selectsConfiguredProxyOutsideNonProxyHosts() throws Exception {
        PlatformHttpProxy http = new PlatformHttpProxy();
        http.activate(null, HTTP);
        PlatformProxySelector selector = new PlatformProxySelector();
        selector.addProxy(http, HTTP);

        List<Proxy> proxied = List.of(http.getProxy());
        List<Proxy> direct = List.of(Proxy.NO_PROXY);
        assertEquals(proxied, selector.select(URI.create("http://www.example.org/a")));
        // a leading wildcard needs at least one character; matching ignores case
        assertEquals(proxied, selector.select(URI.create("http://internal.example/")));
        // Matches "*.internal.example" despite the different case.
        assertEquals(direct, selector.select(URI.create("http://a.Internal.Example/")));
        // Matches "LocalHost": case is ignored and the port plays no part.
        assertEquals(direct, selector.select(URI.create("http://localhost:8080/")));
        // Matches the trailing wildcard of "10.0.*".
        assertEquals(direct, selector.select(URI.create("http://10.0.1.2/")));
        // no https proxy and no default selector: direct
        assertEquals(direct, selector.select(URI.create("https://www.example.org/")));

        // Removal with the same map leaves no HTTP proxy, so the same URI now goes direct.
        selector.removeProxy(http, HTTP);
        assertEquals(direct, selector.select(URI.create("http://www.example.org/a")));
    }

    @Test
    void proxyTypeIsMatchedWhateverItsCase() throws Exception {
        // Upper-case "HTTP" must still be accepted as the http type.
        Map<String, Object> props = Map.of("type", "HTTP", "host", "localhost", "port", "3128");
        PlatformHttpProxy http = new PlatformHttpProxy();
        http.activate(null, props);
        PlatformProxySelector selector = new PlatformProxySelector();
        selector.addProxy(http, props);
        assertEquals(List.of(http.getProxy()), selector.select(URI.create("http://www.example.org/a")));
    }

    @Test
    void hostWithUnderscoreIsCheckedAgainstNonProxyHosts() throws Exception {
        PlatformHttpProxy http = new PlatformHttpProxy();
        http.activate(null, HTTP);
        PlatformProxySelector selector = new PlatformProxySelector();
        selector.addProxy(http, HTTP);
        // java.net.URI treats a host containing "_" as a registry-based authority, so getHost()
        // returns null; the test still expects the name to match "*.internal.example".
        assertEquals(List.of(Proxy.NO_PROXY), selector.select(URI.create("http://build_01.internal.example:8080/")));
    }

    @Test
    void socksProxyServesSocketUris() throws Exception {
        Map<String, Object> props = Map.of("type", "socks", "host", "localhost", "port", "1080");
        PlatformSocksProxy socks = new PlatformSocksProxy();
        socks.activate(null, props);
        PlatformProxySelector selector = new PlatformProxySelector();
        selector.addProxy(socks, props);
        assertEquals(Proxy.Type.SOCKS, selector.select(URI.create("socket://db.example:5432")).get(0).type());
    }

    @Test
    void badConfigurationsAreRefused() {
        // Rejected for having no host.
        assertThrows(IllegalArgumentException.class, () -> PlatformProxyFactory.createHttpProxy(Map.of("type", "http", "port", "1")));
        assertThrows(IllegalArgumentException.class,
                () -> PlatformProxyFactory.createHttpProxy(Map.of("type", "http", "host", "h", "port", "70000")));
        assertThrows(IllegalArgumentException.class,
                () -> PlatformProxyFactory.createHttpProxy(Map.of("type", "socks", "host", "h", "port", "1")));
        assertThrows(IllegalArgumentException.class,
                () -> PlatformProxyFactory.createSocksProxy(Map.of("type", "http", "host", "h", "port", "1")));
    }

    @Test
    void authenticatorAnswersOnlyItsProxy() throws Exception {
        PlatformAuthenticator auth = new PlatformAuthenticator();
        // Registered under "http", the lowercase name from Protocol.toString.
        auth.addAuthenticator(Protocol.HTTP.toString(), HTTP);
        URL url = new URL("http://www.example.org/");

        // Host "LOCALHOST" matches the configured "localhost" ignoring case, and port 3128 and a
        // proxy requestor match, so the configured u/p come back.
        PasswordAuthentication pa = Authenticator.requestPasswordAuthentication(auth, "LOCALHOST", null, 3128, "http", "",
                "basic", url, RequestorType.PROXY);
        assertEquals("u", pa.getUserName());
        assertArrayEquals("p".toCharArray(), pa.getPassword());
        // Each of the following differs in one thing, port 3129, a SERVER requestor, or https, and
        // each must get no credentials.
        assertNull(Authenticator.requestPasswordAuthentication(auth, "localhost", null, 3129, "http", "", "basic", url,
                RequestorType.PROXY));
        assertNull(Authenticator.requestPasswordAuthentication(auth, "localhost", null, 3128, "http", "", "basic", url,
                RequestorType.SERVER));
        assertNull(Authenticator.requestPasswordAuthentication(auth, "localhost", null, 3128, "https", "", "basic",
                new URL("https://www.example.org/"), RequestorType.PROXY));
    }
}
