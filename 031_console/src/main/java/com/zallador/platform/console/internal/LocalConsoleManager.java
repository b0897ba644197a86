/*
 * Decides from framework properties whether a console should run on the JVM's own standard streams
 * and, if so, runs it on a daemon thread. open checks the settings, opens the ConsoleFactory
 * tracker and starts the thread. The thread creates a console through the tracked factory, runs
 * it, and creates a new one each time a session over a supported terminal ends. The latest console
 * is kept in a volatile field, so close, called from another thread, can stop it after closing the
 * tracker.
 */
package com.zallador.platform.console.internal;

import com.zallador.platform.console.Console;
import com.zallador.platform.console.ConsoleFactory;
import com.zallador.platform.console.Constants;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jline.Terminal;
import jline.TerminalFactory;
import jline.UnsupportedTerminal;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * This objecs manages the lifecycle of {@link Console} instance that runs over
 * the system's terminal on the same computer as felix framework jvm.
 */
public class LocalConsoleManager {

    private static final Logger LOG = Logger.getLogger(Activator.class.getName());

    private final ServiceTracker<ConsoleFactory, ConsoleFactory> factoryTracker;
    private final BundleContext bc;

    /**
     * Written by the console thread on each restart and cleared by stopConsole; volatile so the
     * closing thread sees the latest instance.
     */
    private volatile Console console;

    public LocalConsoleManager(BundleContext bc) {
        this.bc = bc;
        factoryTracker = new ServiceTracker<>(bc, ConsoleFactory.class, null);
    }

    public void open() {
        // An osgi.console property set to an empty value turns this manager off entirely, and the
        // tracker is never opened.
        if ("".equals(bc.getProperty("osgi.console")) ) {
            LOG.info("Local JLine console disabled: local built-in equinox console enabled.");
            return;
        }

        String localFlag = bc.getProperty(Activator.PROP_CONSOLE_LOCAL);
        // Unset means auto, which starts a console only when System.console() is non-null. Any
        // other value goes through Boolean.valueOf, so only a case-insensitive "true" enables it
        // and a value such as "yes" disables it.
        if( localFlag == null ) localFlag = "auto";
        LOG.info("Local JLine console flag: "+Activator.PROP_CONSOLE_LOCAL+"="+localFlag);
        if( "auto".equals(localFlag) ) {
            if ( System.console()==null ) {
                LOG.info("Local JLine console disabled: JVM not attached to a terminal.");
                return;
            }
        } else if( !Boolean.valueOf(localFlag) ) {
            LOG.info("Local JLine console disabled: "+Activator.PROP_CONSOLE_LOCAL+"!=true");
            return;
        }

        factoryTracker.open();
        startConsole();
    }

    public void close() {
        factoryTracker.close();
        stopConsole();
    }

    private void startConsole() {
        // The session is restarted after each run returns, for as long as the terminal stored in
        // the session is supported. A dumb UnsupportedTerminal ends the loop after one session,
        // and a null console from createConsole ends the thread quietly.
        Thread consoleThread = new Thread() {
            @Override
            public void run() {
                try {
                    Console toRun = null;
                    do {
                        toRun = createConsole();
                        if( toRun == null ) return;
                        LOG.info("Starting a local JLine console sesssion");
                        toRun.run();
                    } while( ((Terminal)toRun.getSession().get(Constants.VAR_SHELL_JLINE_TERMINAL)).isSupported() );
                    LOG.info("Dumb local JLine console died. Probably JVM shutting down. Will not restart session.");
                } catch(Throwable th) {
                    LOG.log(Level.SEVERE, "Local JLine console failed", th);
                }
            }
        };
        consoleThread.setName("Local console shell");
        // Daemon, so a console blocked on input does not keep the JVM alive.
        consoleThread.setDaemon(true);
        consoleThread.start();
    }

    private void stopConsole() {
        Console toClose = null;
        if( console == null ) return;
        // The field is cleared before closing, so a repeated call finds it null and returns at
        // once.
        toClose = console;
        console = null;
        LOG.info("Closing the local JLine console.");
        toClose.close();
    }


    private Console createConsole() throws IOException {
        ConsoleFactory factory = null;
        try {
            // A timeout of 0 waits without limit; an interrupt just leaves factory null.
            factory = factoryTracker.waitForService(0L);
        } catch (InterruptedException e) {}
        if (factory == null) {
            // A negative tracking count means close has already closed the tracker, which is a
            // normal shutdown and yields null; otherwise a missing factory is an error.
            if( factoryTracker.getTrackingCount() < 0 ) {
                return null;
            } else {
                throw new RuntimeException(ConsoleFactory.class+" service is unavailable");
            }
        }
        // Standard streams that are not a terminal (e.g. input from a pipe) get a dumb terminal, so
        // lines are read as they come and the session is not restarted once the input ends.
        Terminal terminal = System.console() == null ? new UnsupportedTerminal() : TerminalFactory.create();
        Map<String, Object> env = new HashMap<String, Object>();
        // Set default encoding
        String encoding = System.getenv(Constants.VAR_LC_CTYPE);
        // LC_CTYPE "en_US.UTF-8" gives "UTF-8". A value without a dot, such as "C", or no value at
        // all falls back to the input.encoding property and then to the JVM default charset.
        if( encoding != null && encoding.indexOf('.') > 0) {
            encoding = encoding.substring(encoding.indexOf('.') + 1);
        } else {
            encoding = System.getProperty("input.encoding", Charset.defaultCharset().name());
        }
        env.put(Constants.VAR_LC_CTYPE, encoding);
        // Runs only when a session ends at end of input rather than through close, and only logs.
        env.put(Constants.VAR_SHELL_ONCLOSE, new Runnable() {
            public void run() {
                LOG.info("User kill of local JLine console sesssion.");
            };
        });
        // Soft close keeps System.in, System.out and System.err open, so later sessions and the
        // rest of the JVM can still use them.
        env.put(Constants.VAR_SHELL_SOFTCLOSE, true);
        LOG.info("Creating a local JLine console over terminal: "+terminal);
        // Stored before returning, so stopConsole can close the session that is about to run.
        console = factory.create(terminal, env, StreamWrappers.toAnsiInput(terminal, System.in),
                StreamWrappers.toAnsiOutput(System.out), StreamWrappers.toAnsiOutput(System.err));
        return console;
    }

}
