/*
 * Checks that ProxyLogManager keeps the records of a logger added before any delegate exists. Once
 * setDelegate is called, those records, followed by later ones, reach the same-named logger of the
 * delegate.
 */
package com.zallador.platform.jul.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class ProxyLogManagerTest {

    @Test
    void recordsOfEarlyLoggersReachTheDelegateThatTakesOver() {
        ProxyLogManager proxy = new ProxyLogManager();
        // An anonymous subclass reaches Logger's protected constructor; null means no resource
        // bundle.
        Logger early = new Logger("early", null) {};
        proxy.addLogger(early);
        early.info("before");
        // The expected list holds no FINE message, so a record below the logger's level is not
        // kept.
        early.fine("below the level");

        List<String> received = new ArrayList<>();
        Logger target = new Logger("early", null) {};
        // Without parent handlers only the test handler sees the records.
        target.setUseParentHandlers(false);
        target.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                received.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        LogManager log4j = new LogManager() {};
        log4j.addLogger(target);
        proxy.setDelegate(log4j);
        early.info("after");

        // The buffered INFO record arrives first, then the one logged after the switch.
        assertEquals(List.of("before", "after"), received);
    }
}
