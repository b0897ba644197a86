/*
 * Checks that CommonRuntimeMonitor reports an engine component as ERROR when it cannot reach the
 * engine over JMX. The product and the connector factory are JDK dynamic proxies. The product
 * answers getId with "OSGI" and null for every other method. Every call on the factory throws.
 */
package com.zallador.platform.management.osgi.status;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.core.jmx.JmxConnectorFactoryService;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentFactory;

import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/** An engine's status over JMX. */
class EngineStatusTest {

    @Test
    void anEngineWhoseJmxIsUnreachableIsInErrorWhileNoRuntimeStatusServiceIsBound() throws Exception {
        // Only getId gets a real answer; any other ProductEx method the code under test calls
        // returns null.
        ProductEx product = (ProductEx) Proxy.newProxyInstance(ProductEx.class.getClassLoader(), new Class<?>[] { ProductEx.class },
                (proxy, method, args) -> "getId".equals(method.getName()) ? "OSGI" : null);
        CommonRuntimeMonitor monitor = new CommonRuntimeMonitor();
        monitor.setJmxConnectorFactoryService((JmxConnectorFactoryService) Proxy.newProxyInstance(
                JmxConnectorFactoryService.class.getClassLoader(), new Class<?>[] { JmxConnectorFactoryService.class },
                (proxy, method, args) -> {
                    // The proxy throws this for any factory method, so no connector can be
                    // obtained. If the invoked method does not declare IOException, the proxy
                    // wraps it in an UndeclaredThrowableException.
                    throw new IOException("connection refused");
                }));

        // The monitor is given no other services, so the JMX failure is all it has to judge the
        // engine by.
        assertEquals(RuntimeStatus.ERROR, monitor.getRuntimeStatus(
                RuntimeComponentFactory.createRuntimeComponent(product, "OSGI-test-engine", "engine", Category.ENGINE, "OSGI-test")));
    }
}
