/*
 * Checks that a proxy from ServiceProxyBuilder switches to another matching service when the one
 * it holds unregisters. A BundleContext proxy keeps the service listener the builder adds, offers
 * two references and maps each of them to its own Supplier. The test then calls the proxy, sends
 * the UNREGISTERING event through the kept listener and calls the proxy again.
 */
package com.zallador.platform.util.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

class ServiceProxyBuilderTest {

    /**
     * Set by the context proxy when the builder calls addServiceListener; the test fires service
     * events through it.
     */
    private ServiceListener listener;

    /**
     * A reference with identity equals and hashCode, so that two of them are distinct keys in
     * Map.of; every other call answers null.
     */
    private static ServiceReference<?> reference() {
        return (ServiceReference<?>) Proxy.newProxyInstance(ServiceProxyBuilderTest.class.getClassLoader(),
                new Class<?>[] { ServiceReference.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return null;
                    }
                });
    }

    @Test
    void whenTheHeldServiceGoesTheOtherMatchingOneIsUsed() {
        ServiceReference<?> first = reference();
        ServiceReference<?> second = reference();
        Supplier<String> one = () -> "one";
        Supplier<String> two = () -> "two";
        Map<ServiceReference<?>, Supplier<String>> services = Map.of(first, one, second, two);
        BundleContext bc = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { BundleContext.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "addServiceListener":
                            listener = (ServiceListener) args[0];
                            return null;
                        case "getServiceReferences":
                            // Both references are offered whatever class and filter are asked for.
                            return new ServiceReference<?>[] { first, second };
                        case "getService":
                            return services.get(args[0]);
                        case "ungetService":
                            return true;
                        default:
                            return null;
                    }
                });

        @SuppressWarnings("unchecked")
        Supplier<String> proxy = new ServiceProxyBuilder(bc, getClass().getClassLoader(), 100).proxy(Supplier.class);
        // The first call reaches the first reference's service; the UNREGISTERING event for that
        // reference must send the next call to the second.
        assertEquals("one", proxy.get());
        listener.serviceChanged(new ServiceEvent(ServiceEvent.UNREGISTERING, first));
        assertEquals("two", proxy.get());
    }
}
