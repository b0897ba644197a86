/*
 * Checks that an exception thrown from poll() does not end the polling schedule: a poller whose
 * every poll fails must still be called at least three times within five seconds. The
 * infrastructure hooks are empty, so only the scheduling logic runs.
 */
package com.zallador.platform.management.polling;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class AbstractPollerTest {

    @Test
    void aPollThatThrowsDoesNotStopTheLaterPolls() throws Exception {
        // Counts down once per poll. Reaching zero proves that polls two and three ran after the
        // first one threw.
        CountDownLatch polls = new CountDownLatch(3);
        // No initial delay, a tick period of 10, a poll period of 0 and no burst delays, so polls
        // follow each other with little wait.
        AbstractPoller poller = new AbstractPoller(Map.of(PollerConfiguration.CFG_PROP_POLL_INITIAL_DELAY, "0",
                PollerConfiguration.CFG_PROP_TICK_PERIOD, "10", PollerConfiguration.CFG_PROP_POLL_PERIOD, "0",
                PollerConfiguration.CFG_PROP_BURST_POLL_DELAYS, "none")) {
            @Override
            protected void startInfrastructure() {
            }

            @Override
            protected void stopInfrastructure() {
            }

            @Override
            protected void poll() {
                polls.countDown();
                throw new IllegalStateException("the monitored component is not reachable");
            }
        };
        poller.startPolling();
        try {
            assertTrue(polls.await(5, TimeUnit.SECONDS), "polling stopped after a failed poll");
        } finally {
            // Runs in finally, so the poller is stopped even when the assertion fails.
            poller.stopPolling();
        }
    }
}
