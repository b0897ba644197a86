/*
 * Runs CronExecutor on its own, with no framework. Each job is a method reference that queues
 * whatever argument the executor passes it, so the queue shows both that a call happened and what
 * it was called with. The tests cover repeated calls at a 50 ms period until the job is removed, a
 * job bound before activate, and a job whose properties lack executor.period.
 */
package com.zallador.platform.executor.cron.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.executor.ExecutorJob;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class CronExecutorTest {

    @Test
    void callsJobAtItsPeriodUntilRemoved() throws Exception {
        LinkedBlockingQueue<Object> calls = new LinkedBlockingQueue<>();
        ExecutorJob job = calls::add;
        Map<String, Object> props = Map.of("executor.name", "cron", "executor.period", "50", "service.id", 7L);
        CronExecutor cron = new CronExecutor();
        cron.activate();
        try {
            cron.addJob(job, props);
            // On each call the job is expected to receive the period itself, 50 as a Long. Two
            // polls show that it runs more than once.
            assertEquals(50L, calls.poll(5, TimeUnit.SECONDS));
            assertEquals(50L, calls.poll(5, TimeUnit.SECONDS));
            cron.removeJob(job, props);
            // The pause lets any call already under way at removal land before the queue is
            // cleared. After that, 200 ms, which is four periods, must pass with no call.
            Thread.sleep(100);
            calls.clear();
            Thread.sleep(200);
            assertTrue(calls.isEmpty());
        } finally {
            cron.deactivate();
        }
    }

    @Test
    void jobBoundBeforeActivateIsScheduled() throws Exception {
        LinkedBlockingQueue<Object> calls = new LinkedBlockingQueue<>();
        CronExecutor cron = new CronExecutor();
        // Here addJob comes before activate, so the executor must keep the job and schedule it
        // once it is activated.
        cron.addJob(calls::add, Map.of("executor.name", "cron", "executor.period", "50", "service.id", 8L));
        cron.activate();
        try {
            assertEquals(50L, calls.poll(5, TimeUnit.SECONDS));
        } finally {
            cron.deactivate();
        }
    }

    @Test
    void jobWithoutPeriodIsRefused() {
        CronExecutor cron = new CronExecutor();
        cron.activate();
        NullPointerException e = assertThrows(NullPointerException.class, () -> cron.addJob(x -> { }, Map.of("service.id", 1L)));
        assertEquals("Property 'executor.period' is required", e.getMessage());
        cron.deactivate();
    }
}
