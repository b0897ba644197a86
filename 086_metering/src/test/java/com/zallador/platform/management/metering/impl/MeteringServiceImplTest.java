/*
 * Tests that unbinding a metering instance stops the managers created for it, and that a later
 * runtime component change creates none for it again. A subclass of MeteringServiceImpl replaces
 * manager creation with proxies that write "create" and "stop" entries into a shared list. It also
 * skips restoring flushed contract assignments, and the inventory and the instance are proxies as
 * well.
 */
package com.zallador.platform.management.metering.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.metering.MeteringManager;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.metering.spi.MeteringInstance;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MeteringServiceImplTest {

    /**
     * This list is shared with the inner Service class, which appends one entry per manager
     * creation and one per stop call, in call order.
     */
    private final List<String> calls = new ArrayList<>();

    /** A service whose managers only record that they were created and stopped. */
    private class Service extends MeteringServiceImpl {
        @Override
        protected MeteringManager createMeteringManager(MeteringInstance meteringInstance, RuntimeComponentEx runtimeComponent) {
            calls.add("create " + runtimeComponent.getId());
            // The manager proxy returns the component id for getRuntimeComponentId and null for
            // every other method.
            return proxy(MeteringManager.class, (p, m, a) -> {
                if ("stop".equals(m.getName())) {
                    calls.add("stop " + runtimeComponent.getId());
                }
                return "getRuntimeComponentId".equals(m.getName()) ? runtimeComponent.getId() : null;
            });
        }

        @Override
        protected void restoreContractAssignmentsWithoutMeteringInstance() {
            // nothing flushed to restore
        }
    }

    /**
     * Wraps the handler in a JDK dynamic proxy that implements only the given interface; type.cast
     * checks the result against that interface.
     */
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
    }

    @Test
    void anUnboundInstanceStopsItsManagersAndIsNotUsedAgain() throws Exception {
        RuntimeComponentEx rc = proxy(RuntimeComponentEx.class, (p, m, a) -> "getId".equals(m.getName()) ? "IS_default" : null);
        Service service = new Service();
        // Every inventory call other than getRuntimeComponents returns the single component, so
        // any lookup finds it.
        service.setInventoryService(proxy(InventoryExService.class,
                (p, m, a) -> "getRuntimeComponents".equals(m.getName()) ? List.<RuntimeComponent>of(rc) : rc));
        MeteringInstance instance = proxy(MeteringInstance.class, (p, m, a) -> null);

        // IS_* matches the id IS_default, so binding creates one manager. Removing with the same
        // properties stops that manager, and the change handler that runs afterwards is where a
        // second creation would show up.
        service.addMeteringInstance(instance, Map.of("runtimeComponentId", "IS_*"));
        service.removeMeteringInstance(instance, Map.of("runtimeComponentId", "IS_*"));
        service.handleRuntimeComponentsChange();

        // the timer run after the unbind creates no manager for the unbound instance
        assertEquals(1, calls.stream().filter("create IS_default"::equals).count());
        assertTrue(calls.contains("stop IS_default"));
    }
}
