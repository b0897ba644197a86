/*
 * Checks Bootstrap's command handling and its shutdown anchor. The methods run in a fixed order,
 * so the anchor property and shutdown handler set by the last test, which are never cleared, are
 * not yet in place while the first two run.
 */
package com.zallador.platform.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(OrderAnnotation.class)
class BootstrapTest {

    private static final String USAGE = "Usage: (startup [equinox startup parameters] | shutdown )";

    @Test
    @Order(1)
    void noCommandOrAnUnknownOneGivesTheUsage() {
        // No arguments and an unknown command are both expected to fail with the usage text as
        // message.
        assertEquals(USAGE, assertThrows(IllegalArgumentException.class, () -> Bootstrap.main(new String[0])).getMessage());
        assertEquals(USAGE, assertThrows(IllegalArgumentException.class, () -> Bootstrap.main(new String[] {"restart", "-x"})).getMessage());
    }

    @Test
    @Order(2)
    void shutdownWithoutARunningPlatformFails() {
        // The upper-case command is expected to reach the shutdown path rather than the usage
        // error, and fails there because nothing is running.
        assertThrows(IllegalStateException.class, () -> Bootstrap.main(new String[] {"SHUTDOWN"}));
    }

    @Test
    @Order(3)
    void deletingTheAnchorRunsTheShutdownHandler(@TempDir Path dir) throws Exception {
        Path anchor = dir.resolve("anchor");
        System.setProperty(Bootstrap.SHUTDOWN_ANCHOR, anchor.toString());
        CountDownLatch stopped = new CountDownLatch(1);
        Bootstrap.initShutdown(() -> {
            stopped.countDown();
            return "Stopped";
        });

        // The runtime name has the form pid@host; the part before @ is the process id expected in
        // the anchor file.
        String pid = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
        assertEquals(pid, Files.readString(anchor));
        Files.delete(anchor);
        // The handler is not expected to have run by the time delete returns, so the test waits up
        // to 30 seconds for it.
        assertTrue(stopped.await(30, TimeUnit.SECONDS));
    }
}
