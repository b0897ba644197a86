package com.zallador.platform.jul.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * A proxy log manager.
 * <p>
 * Logger related calls are forwarded to a delegate log manager, which starts as a
 * {@link DefaultLogManager} and can be replaced with {@link #setDelegate(LogManager)}.
 * </p>
 */
public class ProxyLogManager extends LogManager {

    private static final String LOG_TAG = ProxyLogManager.class.getSimpleName();

    private static final String LOG_DEBUG = "com.zallador.platform.jul.proxy.debug";

    private final boolean debug;

    /**
     * Until setDelegate is called, every forwarded call goes to this fresh DefaultLogManager, so
     * loggers created early are registered there.
     */
    private final AtomicReference<LogManager> delegate = new AtomicReference<LogManager>(new DefaultLogManager());

    public ProxyLogManager() {
        // Read once at construction; only "true", ignoring case and surrounding spaces, turns
        // debug output on.
        debug = Boolean.valueOf(System.getProperty(LOG_DEBUG, "false").trim());
        log("Taking over JUL");
    }

    public LogManager setDelegate(LogManager del) {
        // The swap is atomic, but loggers already added to the old delegate stay with it (a
        // DefaultLogManager hands their records on); the old one is returned so the caller can
        // restore it.
        LogManager oldDel = delegate.getAndSet(del);
        log("setDelegate: " + oldDel + " -> " + del);
        if (oldDel instanceof DefaultLogManager) {
            // what the loggers created so far log goes on to the new delegate
            ((DefaultLogManager) oldDel).handOver(del);
        }
        if (debug) {
            StringBuilder buff = new StringBuilder();
            for (Enumeration<String> names = oldDel.getLoggerNames(); names.hasMoreElements();) {
                buff.append('\t').append(names.nextElement()).append('\n');
            }
            log("Loggers alredy committed to " + oldDel + ":\n" + buff);
        }
        return oldDel;
    }

    @Override
    public boolean addLogger(Logger logger) {
        // The delegate is read once so the call and the debug message name the same instance, even
        // if setDelegate runs concurrently.
        LogManager del = delegate.get();
        boolean added = del.addLogger(logger);
        if (debug) {
            log("addLogger(" + toString(logger) + ") -> " + del + ": " + added);
        }
        return added;
    }

    @Override
    public Logger getLogger(String name) {
        LogManager del = delegate.get();
        Logger logger = del.getLogger(name);
        if (debug) {
            log("getLogger(" + name + ") -> " + del  + ": " + toString(logger));
        }
        return logger;
    }

    @Override
    public Enumeration<String> getLoggerNames() {
        LogManager del = delegate.get();
        if (debug) {
            log("getLoggerNames() -> " + del);
        }
        return del.getLoggerNames();
    }

    @Override
    public void reset() {
        LogManager del = delegate.get();
        // Reset and configuration reads are always printed, unlike the per-logger calls.
        log("reset() -> " + del);
        del.reset();
    }

    @Override
    public void readConfiguration() throws IOException {
        LogManager del = delegate.get();
        log("readConfiguration() -> " + del);
        del.readConfiguration();
    }

    @Override
    public void readConfiguration(InputStream in) throws IOException {
        LogManager del = delegate.get();
        log("readConfiguration(" + in + ") -> " + del);
        del.readConfiguration(in);
    }

    private static void log(String msg) {
        System.out.printf("[%s] %s\n", LOG_TAG, msg);
    }

    private static String toString(Logger logger) {
        return logger != null? (logger + "[" + logger.getName() + "]"): "null";
    }
}
