package com.zallador.platform.bootstrap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.equinox.launcher.Main;

/**
 * Platform bootstrap to create and manage platform instances.
 *
 */
public class Bootstrap {

    /**
     * A property holding the place where the shutdown anchor needs to be written.
     */
    public static final String SHUTDOWN_ANCHOR = "com.zallador.platform.bootstrap.anchor";

    /** Single handler controlling the shutdown - this would shutdown the whole JVM - /!\ **/
    private static Callable<String>   shutdownHandler;

    /**
     * Set only when the anchor property is configured and the monitor has started. Cleared by
     * shutdown.
     */
    private static AnchorFileMonitor shutdownMonitor;

    /**
     * Supported commands.
     */
    public enum Command {
        /**
         * Start up an platform instance.
         */
        STARTUP("[equinox startup parameters]") {
            @Override
            public void execute(String[] arg) throws Exception {
                Bootstrap.startup(arg);
            }
        },

        /**
         * Shutdown the current platform instance.
         */
        SHUTDOWN("") {
            @Override
            public void execute(String[] arg) throws Exception {
                Bootstrap.shutdown(arg);
            }
        };

        /** Command usage */
        private final String usage;

        Command(String usage) {
            this.usage = usage;
        }

        /**
         * Execute a command.
         */
        public abstract void execute(String[] arg) throws Exception;

        /**
         * Throw a usage for the bootstrap command.
         */
        public static void throwUsage() {
            // With the current commands this builds "Usage: (startup [equinox startup parameters]
            // | shutdown )".
            StringBuilder res = new StringBuilder("Usage: (");

            Command[] commands = Command.values();
            for (int i = 0; i < commands.length; i++) {
                Command cmd = commands[i];
                res.append(cmd.name().toLowerCase()).append(" ").append(cmd.usage);

                if (i < commands.length - 1) {
                    res.append(" | ");
                }
            }
            res.append(")");

            throw new IllegalArgumentException(res.toString());
        }
    }

    public static void main(String[] args) throws Exception {

        // throwUsage always throws, so args[0] is never read from an empty array.
        if (args.length == 0) {
            Command.throwUsage();
        }

        String cmd = args[0];
        // Everything after the command name is passed on: "startup -console" gives the command
        // "startup" and the arguments ["-console"].
        String[] cmdArgs = new String[args.length - 1];

        System.arraycopy(args, 1, cmdArgs, 0, cmdArgs.length);

        Command command = null;
        try {
            // Command names are case-insensitive. An unknown name makes valueOf throw, and the
            // usage message is thrown in its place.
            command = Command.valueOf(cmd.toUpperCase());
        } catch (IllegalArgumentException e) {
            Command.throwUsage();
        }
        command.execute(cmdArgs);
    }

    private static void startup(String[] args) throws Exception {

        Log.info("Starting...");
        
        // set the framework parent class loader to the current class loader
        String forcedParentLoader = "current";
        // setProperty returns the previous value, which is used here only to report that a
        // different setting was overridden.
        String oldParentLoader = System.setProperty("osgi.frameworkParentClassloader", forcedParentLoader);
        
        if (oldParentLoader != null && !oldParentLoader.equals(forcedParentLoader))
            Log.info("Forced framework parent class loader setting %s over %s", forcedParentLoader, oldParentLoader);
        
        Main.main(args);
    }

    private static void shutdown(String[] args) throws Exception {

        Callable<String> handler = null;

        // do shutdown while holding the lock
        synchronized (Bootstrap.class) {

            // The handler is taken and cleared under the lock, so only one shutdown runs. Any
            // later call fails with IllegalStateException.
            if (shutdownHandler == null) {
                throw new IllegalStateException("No platform instance is running in current JVM.");
            }

            // stop the monitor running if any
            if (shutdownMonitor != null) {
                // The monitor is stopped first, so deleting the anchor during shutdown cannot
                // start the handler again.
                shutdownMonitor.stop();
                shutdownMonitor = null;
            }

            // remember the command
            handler = shutdownHandler;

            // clear the handler
            shutdownHandler = null;
        }

        Log.info("Stopping...");
        // Called outside the lock, so a slow handler does not hold Bootstrap.class.
        String exitMessage = handler.call();
        Log.info(exitMessage);

    }

    /**
     * Supply a shutdown method and enable cross-JVM shutdown.
     *
     * @param handler the actual implementation of the shutdown.
     */
    public static synchronized void initShutdown(Callable<String> handler) {

        // already initialized: ignore the new handler
        if (shutdownHandler != null) {
            // The first handler wins. Later calls neither replace it nor start a second monitor.
            Log.info("Shutdown handler already initialized. Ignoring %s", handler);
            return;
        }

        // remember for shutdown command
        shutdownHandler = handler;

        Log.info("Initialized shutdown handler to %s", handler);

        // register the anchor file for shutdown if any
        String shutdownAnchor = System.getProperty(SHUTDOWN_ANCHOR);

        // A blank or whitespace-only value counts as unset.
        if (isEmtpy(shutdownAnchor)) {
            Log.info("Exteral shutdown disabled. No shutdown anchor set with system property '%s'.", SHUTDOWN_ANCHOR);
            return;
        }

        try {
            
            Path anchor = new File(shutdownAnchor).toPath();

            // write the PID to the anchor file
            try (InputStream bytes = new ByteArrayInputStream(resolveJvmPid().getBytes("UTF-8"))) {
                // The anchor holds the PID, or "-1" if it cannot be found. Any existing file is
                // overwritten.
                Files.copy(bytes, anchor, StandardCopyOption.REPLACE_EXISTING);
            }

            // delete the anchor on exit
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                // we don't really care if it is deleted or not...
                try {
                    Files.deleteIfExists(anchor);
                } catch (Exception e) {
                    Log.info("Error cleaning up anhcnor: %s", anchor);
                }
            }, "Shutdown anchor cleaner: " + anchor));

            // When another process deletes the anchor, the monitor runs the same handler directly,
            // not through shutdown().
            shutdownMonitor = new AnchorFileMonitor(anchor, handler);
            shutdownMonitor.start();

        } catch (Exception e) {
            // A failure here leaves shutdownHandler set, so the in-JVM shutdown command still
            // works.
            Log.error("Failed to start the shutdown anchor monitor: %s", e);
        }
    }

    /**
     * Obtain the JVM PID from the runtime name.
     *
     * @return the PID of the JVM or "-1" if cannot obtain.
     */
    private static String resolveJvmPid() {

        // "<pid>@(.*)" is the expected format
        String pidAndHost = ManagementFactory.getRuntimeMXBean().getName();

        // Must match the whole name. "4242@host" gives "4242"; a name without leading digits and
        // "@" falls back to "-1".
        Pattern RUNTIME_NAME_SPLIT = Pattern.compile("([0-9]+)@(?:.*)");

        Matcher split = RUNTIME_NAME_SPLIT.matcher(pidAndHost);

        if (split.matches()) {
            Log.info("Parsed JVM PID from the Runtime name: %s", pidAndHost);
            return split.group(1);
        }

        Log.error("Failed to obtain JVM PID. Using -1.");

        return "-1";
    }

    private static boolean isEmtpy(String str) {
        return str == null || str.trim().isEmpty();
    }
}
