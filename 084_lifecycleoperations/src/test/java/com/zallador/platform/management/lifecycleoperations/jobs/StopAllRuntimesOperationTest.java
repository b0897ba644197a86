/*
 * Tests StopAllRuntimesOperation when the status of a process cannot be read. Every collaborator
 * is a proxy. The lifecycle service answers stop with a job whose methods all give null.
 * Monitoring answers true to isLegacy and throws an IOException from every other method. With a
 * single PROCESS component to stop, execute must end in a PlatformManagerException.
 */
package com.zallador.platform.management.lifecycleoperations.jobs;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.lifecycle.LifecycleOperationsService;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.jobmanager.JobContextEx;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Stopping all runtimes stops every process but the platform and waits until each is STOPPED.
 */
class StopAllRuntimesOperationTest {

    /**
     * Builds a proxy of the interface whose calls all go to the handler; type.cast gives back the
     * typed object without an unchecked cast.
     */
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
    }

    @Test
    void aStatusThatCannotBeReadFailsTheOperation() {
        // Only getId and getCategory answer; every other getter gives null.
        RuntimeComponent process = proxy(RuntimeComponentEx.class,
                (p, m, a) -> "getId".equals(m.getName()) ? "IS_default" : "getCategory".equals(m.getName()) ? Category.PROCESS : null);
        Job<?> job = proxy(Job.class, (p, m, a) -> null);
        LifecycleOperationsService lifecycle = proxy(LifecycleOperationsService.class, (p, m, a) -> "stop".equals(m.getName()) ? job : null);
        BasicMonitoringService monitoring = proxy(BasicMonitoringService.class, (p, m, a) -> {
            if ("isLegacy".equals(m.getName())) {
                return true;
            }
            // Every other monitoring call, such as a status read, fails.
            throw new IOException("status service unavailable");
        });
        JobContextEx context = proxy(JobContextEx.class, (p, m, a) -> null);

        // The third argument is null, and the list holds just the one process.
        StopAllRuntimesOperation operation = new StopAllRuntimesOperation(lifecycle, monitoring, null, List.of(process), context);

        assertThrows(PlatformManagerException.class, operation::execute);
    }
}
