/*
 * Produces correlation IDs as decimal strings from one AtomicInteger shared by every caller of an
 * instance. The counter starts at 0, so the first ID is "1". Each call advances it atomically, and
 * after UPPER_BOUNDARY it goes back to INITIAL_VALUE.
 */
package com.zallador.platform.management.remote.core.jersey.filter;

import com.zallador.platform.management.util.LoggerFactory;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

/**
 * SequenceCorrelationIdFactory - Generates IDs from an increasing sequence number.
 */
public class SequenceCorrelationIdFactory implements CorrelationIdFactory {

    /** The logger instance */
    private static final Logger logger = LoggerFactory.getSlf4jLogger(SequenceCorrelationIdFactory.class);

    /** Initial counter value. */
    final static int INITIAL_VALUE = 1;

    /** Upper boundary value. */
    final static int UPPER_BOUNDARY = Integer.getInteger("com.zallador.platform.management.diagnostics.correlationid.max", Integer.MAX_VALUE);

    /**
     * The ID counter which increments across threads.
     */
    private final AtomicInteger counter = new AtomicInteger();

    @Override public String generate() {
        return String.valueOf(counter.updateAndGet(currentValue -> {
            // The wrap checks for exact equality with the boundary. For example, with the system
            // property set to 3, the IDs run "1", "2", "3", "1". Because updateAndGet may re-run
            // this function under contention, the debug line can be logged more than once for a
            // single wrap.
            if (currentValue == UPPER_BOUNDARY) {
                logger.debug("Counter overflow. Reached maximum value {}. Resetting to initial value {}.", String.valueOf(UPPER_BOUNDARY), String.valueOf(INITIAL_VALUE));
                return INITIAL_VALUE;
            } else {
                return currentValue + 1;
            }
        }));
    }

}
