/*
 * Checks how JmxEndpoint builds its service URL and chooses host and ports: the first part names
 * the RMI port, which is the naming port unless secure, and the second part names the registry on
 * the naming port.
 */
package com.zallador.platform.jmx.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JmxEndpointTest {

    @Test
    void urlNamesRmiAndNamingPorts() throws Exception {
        assertEquals("service:jmx:rmi://127.0.0.1:9999/jndi/rmi://127.0.0.1:9999/jmxrmi",
                new JmxEndpoint("127.0.0.1", 9999, 9998, false).getUrl().toString());
        assertEquals("service:jmx:rmi://127.0.0.1:9998/jndi/rmi://127.0.0.1:9999/jmxrmi",
                new JmxEndpoint("127.0.0.1", 9999, 9998, true).getUrl().toString());
        // An IPv6 host is written in brackets, in its expanded form.
        assertEquals("service:jmx:rmi://[0:0:0:0:0:0:0:1]:9999/jndi/rmi://[0:0:0:0:0:0:0:1]:9999/jmxrmi",
                new JmxEndpoint("::1", 9999, 0, false).getUrl().toString());
    }

    @Test
    void secureWithoutRmiPortTakesAFreePortAndNoHostTakesTheWildcard() throws Exception {
        // Internal port 0 with secure set yields a free port other than the naming port; a null
        // host becomes the IPv6 or the IPv4 wildcard address.
        JmxEndpoint endpoint = new JmxEndpoint(null, 9999, 0, true);
        assertTrue(endpoint.getRmiPort() > 0);
        assertNotEquals(9999, endpoint.getRmiPort());
        assertTrue(endpoint.getHost().equals("[::]") || endpoint.getHost().equals("0.0.0.0"), endpoint.getHost());
    }
}
