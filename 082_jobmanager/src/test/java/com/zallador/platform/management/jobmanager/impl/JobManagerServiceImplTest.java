/*
 * Tests JobManagerServiceImpl with jobs that block on a latch. Jobs started in the same group must
 * run one at a time, and a cancelled queued job must not hold up later ones. Cancelling a running
 * job stops it, and cancelling it again after it has ended removes it. waitFor polls the status
 * every 50 ms up to 200 times, about ten seconds, before it asserts.
 */
package com.zallador.platform.management.jobmanager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.JobStatus;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class JobManagerServiceImplTest {

    private final JobManagerServiceImpl jobManager = new JobManagerServiceImpl();

    @Test
    void groupRunsOneJobAtATimeAndACancelledQueuedJobFreesIt() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        Job<Void> first = jobManager.start("group", () -> await(release));
        // Same group, so this job waits behind the first one.
        Job<Void> queued = jobManager.start("group", () -> { });
        waitFor(first, JobStatus.RUNNING);
        assertEquals(JobStatus.SCHEDULED, queued.getStatus());

        assertTrue(jobManager.cancel(queued.getId()));
        assertEquals(JobStatus.CANCELED, queued.getStatus());
        // Started after the cancel and before the release, so this job also queues behind the
        // first; reaching DONE shows that the cancelled job does not block the group.
        Job<Void> next = jobManager.start("group", () -> { });
        release.countDown();

        waitFor(next, JobStatus.DONE);
        assertEquals(JobStatus.DONE, first.getStatus());
    }

    @Test
    void cancelStopsARunningJobAndRemovesAnEndedOne() throws Exception {
        Job<Void> running = jobManager.start(() -> await(new CountDownLatch(1)));
        waitFor(running, JobStatus.RUNNING);

        assertTrue(jobManager.cancel(running.getId()));
        waitFor(running, JobStatus.CANCELED);
        // A cancelled job can still be looked up.
        assertEquals(running, jobManager.getJob(running.getId()));

        // A second cancel on an ended job still returns true, and it removes the job: getJob then
        // answers a job with NULL_JOB_ID rather than null.
        assertTrue(jobManager.cancel(running.getId()));
        assertEquals(Job.NULL_JOB_ID, jobManager.getJob(running.getId()).getId());
    }

    private static void await(CountDownLatch latch) {
        try {
            // The wait is bounded so a job that is never released still ends. An interrupt ends it
            // early, and the flag is set again for the code running the job.
            latch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void waitFor(Job<?> job, JobStatus status) throws InterruptedException {
        for (int i = 0; i < 200 && job.getStatus() != status; i++) {
            Thread.sleep(50);
        }
        assertEquals(status, job.getStatus());
    }
}
