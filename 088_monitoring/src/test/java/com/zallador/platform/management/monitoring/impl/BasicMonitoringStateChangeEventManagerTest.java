/*
 * Tests that a poll in which a component's status and KPI both change posts one runtime state
 * change event and stores the new status. The monitoring service proxy returns a copy of
 * currentStates on each call, and the event admin proxy appends each posted event to events. The
 * test runs each poll itself by calling refreshLastKnownStates.
 */
package com.zallador.platform.management.monitoring.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.monitoring.BasicMonitoringState;
import com.zallador.platform.management.common.monitoring.RuntimeStateChangeEvent;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.monitoring.spi.BasicMonitoringServiceEx;
import com.zallador.platform.management.monitoring.spi.RuntimeStateEx;
import com.zallador.platform.management.monitoring.spi.RuntimeStateFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * A poll compares the current states with the last known ones and posts status and KPI change events.
 */
class BasicMonitoringStateChangeEventManagerTest {

    /**
     * Holds what the next poll sees; it is replaced between polls to model a component that
     * changes.
     */
    private final List<BasicMonitoringState> currentStates = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();

    /**
     * Builds a proxy that answers only the named method, passing the call's arguments to the given
     * function, and returns null for every other method.
     */
    private static <T> T proxy(Class<T> type, String methodName, java.util.function.Function<Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (p, m, a) -> methodName.equals(m.getName()) ? answer.apply(a) : null));
    }

    /**
     * Builds a state for OSGI-SPM with the given status and a single memory KPI that holds the
     * given value.
     */
    private static BasicMonitoringState state(RuntimeStatus status, String memory) {
        RuntimeComponentEx rc = proxy(RuntimeComponentEx.class, "getId", a -> "OSGI-SPM");
        RuntimeStateEx runtimeState = RuntimeStateFactory.createRuntimeState(rc);
        runtimeState.addKpi(RuntimeStateFactory.createKpi("memory", "memory", memory, "", "", "", ""));
        return RuntimeStateFactory.createBasicMonitoringState("OSGI-SPM", status, runtimeState);
    }

    @Test
    void aKpiChangeIsPostedWhenTheStatusChangesInTheSamePoll() {
        BasicMonitoringServiceEx service = proxy(BasicMonitoringServiceEx.class, "getAllBasicMonitoringStates", a -> new ArrayList<>(currentStates));
        EventAdmin eventAdmin = proxy(EventAdmin.class, "postEvent", a -> events.add((Event) a[0]));
        ConfigurationService configurationService = proxy(ConfigurationService.class, "loadConfiguration", a -> "node");
        // The properties set the poll-enabled key to false, and the last constructor argument is
        // null.
        BasicMonitoringStateChangeEventManager manager = new BasicMonitoringStateChangeEventManager(service, eventAdmin,
                Map.of("com.zallador.plm.spm.monitoring.poll.enabled", "false"), configurationService, null);

        currentStates.add(state(RuntimeStatus.ONLINE, "5"));
        // The first poll records ONLINE with memory 5 as the last known state. Its events are then
        // cleared so that only the second poll's events are counted.
        manager.refreshLastKnownStates();
        events.clear();

        currentStates.clear();
        currentStates.add(state(RuntimeStatus.STOPPING, "0"));
        // In the second poll the status goes from ONLINE to STOPPING and memory goes from 5 to 0
        // at the same time.
        manager.refreshLastKnownStates();

        // Exactly one RuntimeStateChangeEvent is expected among the posted events; events of other
        // types are not counted here.
        assertEquals(1, events.stream().filter(e -> e instanceof RuntimeStateChangeEvent).count());
        assertEquals(RuntimeStatus.STOPPING, manager.getLastKnownStates().iterator().next().getRuntimeStatus());
    }
}
