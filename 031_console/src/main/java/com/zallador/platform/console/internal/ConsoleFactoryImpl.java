/*
 * Builds consoles for the ConsoleFactory OSGi service. The constructor opens trackers for the
 * CommandProcessor and Completer services and wraps all tracked completers in one shared
 * completer. create fills defaults into the caller's environment, waits for a command processor
 * and hands everything to ConsoleImpl. The shared completer reads the calling thread's session
 * through CurrentCommandSession, so it works on a thread where a ConsoleImpl is running.
 */
package com.zallador.platform.console.internal;

import com.zallador.platform.console.Console;
import com.zallador.platform.console.ConsoleFactory;
import com.zallador.platform.console.Constants;
import com.zallador.platform.console.CurrentCommandSession;
import com.zallador.platform.console.completion.CommandLine;
import com.zallador.platform.console.internal.completion.CommandLineParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import jline.Terminal;
import jline.console.completer.AggregateCompleter;
import jline.console.completer.Completer;

import org.apache.felix.service.command.CommandProcessor;
import org.apache.felix.service.command.CommandSession;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class ConsoleFactoryImpl implements ConsoleFactory {

    private static final Logger LOG = Logger.getLogger(ConsoleFactoryImpl.class.getName());

    /**
     * Upper bound of five minutes (300000 ms) that create blocks waiting for a CommandProcessor
     * before it fails.
     */
    private static final long SERVICE_TIMEOUT = TimeUnit.MINUTES.toMillis(5);

    private final ServiceTracker<CommandProcessor, CommandProcessor> processor;
    private final ServiceTracker<Completer, Completer> completers;
    private final Completer completer;
    private final BundleContext bc;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public ConsoleFactoryImpl(BundleContext bc) {
        this.bc = bc;
        processor = new ServiceTracker(bc, CommandProcessor.class, null);
        processor.open();

        completers = new ServiceTracker(bc, Completer.class, null);
        completers.open();

        // One completer shared by every console this factory creates. Each call stores the parsed
        // command line under VAR_SHELL_COMMAND_LINE so the tracked completers can read it from the
        // session, and the finally block clears that variable again even when completion fails.
        completer = new Completer() {
            @Override
            public int complete(String buffer, int cursor, List<CharSequence> candidates) {
                CommandSession session = CurrentCommandSession.get();
                try {
                    session.put(CommandLine.VAR_SHELL_COMMAND_LINE, new CommandLineParser(buffer, cursor).parse());
                    // Services are fetched on every call, so completers registered or removed
                    // after a console started are picked up.
                    Completer[] services = completers.getServices(new Completer[0]);
                    List<CharSequence> dirty = new ArrayList<>();
                    int res = new AggregateCompleter(services).complete(buffer, cursor, dirty);
                    // A negative result from the aggregate means nothing matched; it is reported
                    // as -1 and no candidates are added.
                    if( res < 0 ) return -1;
                    // When the cursor sits on whitespace inside the buffer, each candidate is
                    // trimmed, e.g. a candidate "list " becomes "list".
                    if( cursor < buffer.length() && Character.isWhitespace(buffer.charAt(cursor)) ) {
                        for (int i = 0; i < dirty.size(); i++) {
                            dirty.set(i, dirty.get(i).toString().trim());
                        }
                    }
                    // The TreeSet drops duplicates reported by several completers and sorts the
                    // rest in natural order.
                    Set<CharSequence> clean = new TreeSet<>();
                    for(CharSequence c: dirty) clean.add(c);
                    candidates.addAll(clean);
                    return res;
                } catch (Exception e) {
                    // Any failure, including one from parsing, is logged at INFO and turned into
                    // -1, so the exception never reaches the reader.
                    LOG.log(Level.INFO, "Command line completion failed", e);
                    return -1;
                } finally {
                    session.put(CommandLine.VAR_SHELL_COMMAND_LINE, null);
                }
            }
        };
    }

    @Override
    public Console create(Terminal terminal, Map<String, Object> env, InputStream in, PrintStream out, PrintStream err) throws IOException {
        // A null env becomes a fresh map; a map the caller passes in is changed in place by the
        // defaults below.
        if( env == null ) env = new HashMap<>();
        // initEnvVar fills only absent keys, so a caller's entry wins even when its value is null;
        // TERM taken from the process environment may itself be null.
        initEnvVar(env, Constants.VAR_SHELL_INIT_SCRIPT, getDefaultShellRc());
        initEnvVar(env, Constants.VAR_TERM, System.getenv().get(Constants.VAR_TERM));
        CommandProcessor proc = getCommandProcessor();
        return new ConsoleImpl(proc, completer, terminal, env, in, out, err);
    }

    /**
     * Blocks for up to SERVICE_TIMEOUT. Both a timeout and an interrupt surface as
     * IllegalStateException, so create fails rather than returning null.
     */
    private CommandProcessor getCommandProcessor() {
        try {
            CommandProcessor proc = processor.waitForService(SERVICE_TIMEOUT);
            if (proc == null) {
                throw new IllegalStateException("Can't obtain CommandProcssor service");
            }
            return proc;
        } catch (InterruptedException e) {
            throw new IllegalStateException("Can't obtain CommandProcssor service", e);
        }
    }

    private static void initEnvVar(Map<String, Object> env, String key, Object def) {
        if( !env.containsKey(key) ) env.put(key, def);
    }

    /**
     * Reads the shellrc framework property, and a value that is not a URL is retried as a file
     * path: "/opt/app/shell.rc" fails as a URL and becomes "file:/opt/app/shell.rc". Returns null
     * when the property is unset or both forms fail, so ConsoleImpl falls back to its bundled
     * script.
     */
    private URL getDefaultShellRc() {
        String initrc = bc.getProperty(Activator.PROP_CONSOLE_SHELLRC);
        if (initrc != null) {
            try {
                return new URL(initrc);
            } catch ( Exception e ) {
                try {
                    return new URL("file:"+initrc);
                } catch (MalformedURLException e1) {
                    LOG.info("Failed to resolve location of default console initrc script \"" + initrc + "\": "+ e);
                    return null;
                }
            }
        }
        return null;
    }

}
