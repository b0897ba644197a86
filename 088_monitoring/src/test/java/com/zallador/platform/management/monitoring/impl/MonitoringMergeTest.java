/*
 * Tests two parts of monitoring: how BasicMonitoringServiceImpl merges the KPIs of the state
 * monitors whose registration properties match a component, and how ComponentStatusMap decides the
 * status after a start or stop notice. Monitors are lambdas that return a state with one KPI per
 * given id. The component and the inventory are proxies.
 */
package com.zallador.platform.management.monitoring.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.monitoring.KpiValue;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.monitoring.spi.RuntimeStateEx;
import com.zallador.platform.management.monitoring.spi.RuntimeStateFactory;
import com.zallador.platform.management.monitoring.spi.RuntimeStateMonitor;
import com.zallador.platform.management.monitoring.status.impl.ComponentStatusMap;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * A component's KPI state merges the KPIs of every state monitor matching its id and category; the
 * status map keeps a start or stop notice from overriding a status that already says more.
 */
class MonitoringMergeTest {

    /**
     * Each KPI uses the given id for both its first two arguments and "1" as its value; with no
     * ids the monitor returns null instead of a state, and the merge is expected to pass over it.
     */
    private static RuntimeStateMonitor monitor(String... kpiIds) {
        return rc -> {
            if (kpiIds.length == 0) {
                return null; // a monitor with nothing to report, like the installation proxies' one
            }
            RuntimeStateEx state = RuntimeStateFactory.createRuntimeState(rc);
            for (String id : kpiIds) {
                state.addKpi(RuntimeStateFactory.createKpi(id, id, "1", "", "", "", ""));
            }
            return state;
        };
    }

    @Test
    void kpisOfAllMatchingMonitorsAreMerged() throws Exception {
        BasicMonitoringServiceImpl service = new BasicMonitoringServiceImpl();
        // The component answers getId with OSGI-SPM and getCategory with PROCESS, and the
        // inventory proxy returns this component for every call.
        RuntimeComponentEx rc = (RuntimeComponentEx) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RuntimeComponentEx.class },
                (p, m, a) -> "getId".equals(m.getName()) ? "OSGI-SPM" : "getCategory".equals(m.getName()) ? Category.PROCESS : null);
        service.setInventoryExService((InventoryExService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { InventoryExService.class }, (p, m, a) -> rc));
        // This monitor matches: OSGI-* fits the id and PROCESS fits the category. The next one
        // matches through * with no category given.
        service.addRuntimeStateMonitorSpi(monitor("memory", "threads"), Map.of("runtimeComponentId", "OSGI-*", "category", "PROCESS"));
        service.addRuntimeStateMonitorSpi(monitor("restartRequired"), Map.of("runtimeComponentId", "*"));
        // This monitor matches by exact id but returns null, so it adds no KPI.
        service.addRuntimeStateMonitorSpi(monitor(), Map.of("runtimeComponentId", "OSGI-SPM"));
        // This monitor does not match: the id fits, but the category ENGINE differs from PROCESS.
        service.addRuntimeStateMonitorSpi(monitor("engine"), Map.of("runtimeComponentId", "OSGI-SPM", "category", "ENGINE"));
        // This monitor does not match, because IS_* does not fit OSGI-SPM.
        service.addRuntimeStateMonitorSpi(monitor("queue"), Map.of("runtimeComponentId", "IS_*"));

        // The ids are sorted before comparing, so the order in which the merge adds each monitor's
        // KPIs does not matter. Memory and threads from the first monitor plus restartRequired
        // give three ids.
        assertEquals("[memory, restartRequired, threads]", service.getRuntimeState("OSGI-SPM").getKpis().stream()
                .map(KpiValue::getId).sorted().collect(Collectors.toList()).toString());
    }

    @Test
    void startingAndStoppingNoticesKeepTheKnownStatus() {
        ComponentStatusMap statuses = new ComponentStatusMap();
        statuses.put("online", RuntimeStatus.ONLINE);
        statuses.put("stopped", RuntimeStatus.STOPPED);

        // A starting notice on ONLINE and a stopping notice on STOPPED leave the status unchanged,
        // while a starting notice for an unknown id gives STARTING.
        statuses.computeStarting("online");
        statuses.computeStopping("stopped");
        statuses.computeStarting("new");
        assertEquals(RuntimeStatus.ONLINE, statuses.get("online"));
        assertEquals(RuntimeStatus.STOPPED, statuses.get("stopped"));
        assertEquals(RuntimeStatus.STARTING, statuses.get("new"));

        // A stopping notice does replace ONLINE with STOPPING.
        statuses.computeStopping("online");
        assertEquals(RuntimeStatus.STOPPING, statuses.get("online"));
    }
}
