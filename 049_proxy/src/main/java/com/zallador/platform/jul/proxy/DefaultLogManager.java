package com.zallador.platform.jul.proxy;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Default log manager.
 * <p>
 * An instance is used to initialize the atomic reference in <code>ProxyLogManager</code>.
 * It has no handlers of its own: its loggers keep what they log (the first 10000 records) until
 * {@link #handOver(LogManager)} passes it, and all they log later, to the log manager that
 * takes over.
 * </p>
 */
public class DefaultLogManager extends LogManager {

    private final Queue<LogRecord> records = new ArrayBlockingQueue<>(10000);

    private LogManager next;

    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            synchronized (records) {
                if (next == null) {
                    records.offer(record);
                } else {
                    forward(next, record);
                }
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @Override
    public boolean addLogger(Logger logger) {
        boolean added = super.addLogger(logger);
        if (added) {
            logger.setUseParentHandlers(false);
            logger.addHandler(handler);
        }
        return added;
    }

    void handOver(LogManager to) {
        synchronized (records) {
            next = to;
            for (LogRecord record; (record = records.poll()) != null;) {
                forward(to, record);
            }
        }
    }

    private static void forward(LogManager to, LogRecord record) {
        String name = record.getLoggerName();
        Logger logger = to.getLogger(name);
        if (logger == null) {
            Logger created = new Logger(name, null) {
            };
            logger = to.addLogger(created) ? created : to.getLogger(name);
        }
        if (logger != null) {
            logger.log(record);
        }
    }
}
