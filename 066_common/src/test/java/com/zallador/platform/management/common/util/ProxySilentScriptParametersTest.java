/*
 * Checks that getSumScriptProperties takes the proxy protocol and host from the entry that is not
 * disabled. The HTTP entry is set to enabled FALSE and the SOCKS entry sets no flag, so the result
 * must name SOCKS and host socks.
 */
package com.zallador.platform.management.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ProxySilentScriptParametersTest {

    @Test
    void protocolComesFromTheEnabledEntry() {
        Map<String, String> properties = ProxySilentScriptParameters.getSumScriptProperties(Arrays.asList(
                new ProxyInfoBuilder("web", "HTTP").port(8080).enabled(Boolean.FALSE),
                new ProxyInfoBuilder("socks", "SOCKS").port(1080)));
        assertEquals("SOCKS", properties.get("proxyProtocol"));
        assertEquals("socks", properties.get("proxyHost"));
    }
}
