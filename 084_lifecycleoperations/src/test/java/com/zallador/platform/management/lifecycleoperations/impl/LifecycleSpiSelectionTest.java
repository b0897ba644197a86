/*
 * Tests how the basic and advanced lifecycle services choose an SPI for a component. wire gives
 * each service an inventory stub that answers a PROCESS component for any id, and a job manager
 * stub that records each submitted JobCallable instead of running it. runJobs later calls the
 * recorded jobs in submission order, so the calls list shows which SPI handled each operation, and
 * in what order. A component with no matching SPI makes its job fail when it runs, not when it is
 * submitted.
 */
package com.zallador.platform.management.lifecycleoperations.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.lifecycle.OperationInfo;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.lifecycleoperations.spi.AdvancedLifecycleOperations;
import com.zallador.platform.management.lifecycleoperations.spi.LifecycleOperations;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The lifecycle services pick the SPI registered for a component (exact id before a * wildcard)
 * and run the operation as a job through it.
 */
class LifecycleSpiSelectionTest {

    /**
     * Shared by every Spi instance; each entry is the SPI name, the operation and the component
     * id.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Jobs in the order the services submitted them.
     */
    private final List<JobCallable<?>> jobs = new ArrayList<>();

    /** An SPI of both kinds that records the operations it gets. */
    private class Spi implements LifecycleOperations, AdvancedLifecycleOperations {
        private final String name;

        Spi(String name) {
            this.name = name;
        }

        public void start(RuntimeComponentEx rc, String p) { calls.add(name + " start " + rc.getId()); }
        public void startInDebugMode(RuntimeComponentEx rc, String p) { calls.add(name + " debug " + rc.getId()); }
        public void stop(RuntimeComponentEx rc, String p) { calls.add(name + " stop " + rc.getId()); }
        public void restart(RuntimeComponentEx rc, String p) { calls.add(name + " restart " + rc.getId()); }
        public void startInSafeMode(RuntimeComponentEx rc, String p) { calls.add(name + " safemode " + rc.getId()); }
        public void pause(RuntimeComponentEx rc, String p) { calls.add(name + " pause " + rc.getId()); }
        public void resume(RuntimeComponentEx rc, String p) { calls.add(name + " resume " + rc.getId()); }
    }

    /**
     * Generic over BaseLifecycleOperationsService so the basic and advanced services get the same
     * stubs.
     */
    private <T extends BaseLifecycleOperationsService<?>> T wire(T service) {
        service.setInventoryExService((InventoryExService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { InventoryExService.class }, (p, m, a) -> component((String) a[0])));
        service.setJobManagerExService((JobManagerExService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { JobManagerExService.class }, (p, m, a) -> {
                    // Every job manager method takes its second argument as the job and answers
                    // null, so the services get no Job back.
                    jobs.add((JobCallable<?>) a[1]);
                    return null;
                }));
        return service;
    }

    private static RuntimeComponentEx component(String id) {
        return (RuntimeComponentEx) Proxy.newProxyInstance(LifecycleSpiSelectionTest.class.getClassLoader(),
                new Class<?>[] { RuntimeComponentEx.class },
                (p, m, a) -> "getId".equals(m.getName()) ? id : "getCategory".equals(m.getName()) ? Category.PROCESS : null);
    }

    private void runJobs() throws Exception {
        for (JobCallable<?> job : jobs) {
            // The jobs are run with a null context.
            job.call(null);
        }
        // Cleared so a later call does not run the same jobs again.
        jobs.clear();
    }

    @Test
    void exactIdWinsOverWildcardAndAnSpiOfBothKindsGetsEveryOperation() throws Exception {
        Spi wildcard = new Spi("wildcard");
        Spi exact = new Spi("exact");
        LifecycleOperationsServiceImpl basic = wire(new LifecycleOperationsServiceImpl());
        // The wildcard is registered first, so the exact entry wins even though it is added later.
        basic.addLifecycleOperationsSpi(wildcard, Map.of("runtimeComponentId", "OSGI-*"));
        basic.addLifecycleOperationsSpi(exact, Map.of("runtimeComponentId", "OSGI-SPM"));
        AdvancedLifecycleOperationsServiceImpl advanced = wire(new AdvancedLifecycleOperationsServiceImpl());
        // The same object is registered as an advanced SPI too, so one SPI receives both basic and
        // advanced operations.
        advanced.addAdvancedLifecycleOperationsSpi(exact, Map.of("runtimeComponentId", "OSGI-SPM"));

        basic.start("OSGI-SPM", new OperationInfo(), null);
        basic.stop("OSGI-SPM", new OperationInfo(), null);
        // OSGI-OTHER matches only the OSGI-* wildcard.
        basic.restart("OSGI-OTHER", new OperationInfo(), null);
        advanced.pause("OSGI-SPM", new OperationInfo(), null);
        runJobs();

        assertEquals(List.of("exact start OSGI-SPM", "exact stop OSGI-SPM", "wildcard restart OSGI-OTHER",
                "exact pause OSGI-SPM"), calls);
    }

    @Test
    void aComponentWithoutMatchingSpiFailsAsUnsupported() throws Exception {
        LifecycleOperationsServiceImpl basic = wire(new LifecycleOperationsServiceImpl());
        basic.addLifecycleOperationsSpi(new Spi("osgi"), Map.of("runtimeComponentId", "OSGI-*"));
        // The advanced service has no SPI registered at all.
        AdvancedLifecycleOperationsServiceImpl advanced = wire(new AdvancedLifecycleOperationsServiceImpl());

        // IS_default does not match OSGI-*, so the basic service has no SPI for it either.
        basic.start("IS_default", new OperationInfo(), null);
        advanced.resume("OSGI-SPM", new OperationInfo(), null);

        // Each job fails with key SPMLCCE0001 only when it runs.
        for (JobCallable<?> job : jobs) {
            PlatformManagerException e = assertThrows(PlatformManagerException.class, () -> job.call(null));
            assertEquals("SPMLCCE0001", e.getMessageKey());
        }
        // Both operations were still submitted as jobs, and neither reached an SPI.
        assertEquals(2, jobs.size());
        assertEquals(List.of(), calls);
    }
}
