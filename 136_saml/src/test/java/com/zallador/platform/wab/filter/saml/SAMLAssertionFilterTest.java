/*
 * Tests the private loadBasicAuth of SAMLAssertionFilter through reflection, using a dynamic proxy
 * as the request, and checks that the user name and password are stored as sent.
 */
package com.zallador.platform.wab.filter.saml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.security.jaas.login.SagCredentials;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class SAMLAssertionFilterTest {

    @Test
    void basicAuthPassesThePasswordOnUnchanged() throws Exception {
        // The password " my secret " keeps its leading and trailing spaces, so the last assertion
        // fails if they are trimmed.
        String header = "Basic " + Base64.getEncoder().encodeToString("admin: my secret ".getBytes(StandardCharsets.UTF_8));
        // The proxy answers any getHeader call with this header, whatever name is asked, and null
        // for every other method.
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> "getHeader".equals(method.getName()) ? header : null);
        SagCredentials creds = new SagCredentials();
        Method load = SAMLAssertionFilter.class.getDeclaredMethod("loadBasicAuth", SagCredentials.class, HttpServletRequest.class);
        load.setAccessible(true);
        load.invoke(new SAMLAssertionFilter(), creds, req);
        assertEquals("admin", creds.getUserName());
        assertEquals(" my secret ", new String(creds.getPassword()));
    }
}
