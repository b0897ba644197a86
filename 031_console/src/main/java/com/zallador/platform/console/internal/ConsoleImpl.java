/*
 * Runs one interactive Gogo shell session over a JLine ConsoleReader. The constructor builds the
 * reader over the given streams and terminal, creates the CommandSession on the reader's input,
 * and seeds it with the reader, the history, the terminal, size functions and the caller's
 * environment. run binds the console to its thread, sources the init script and loops reading,
 * executing and printing commands until input ends or close is called. close clears the shared
 * running flag, flushes the streams, closes them unless soft close is set, and closes the session.
 */
package com.zallador.platform.console.internal;

import static org.fusesource.jansi.Ansi.ansi;
import static org.fusesource.jansi.Ansi.Color.DEFAULT;
import static org.fusesource.jansi.Ansi.Color.RED;

import com.zallador.platform.console.Console;
import com.zallador.platform.console.Constants;

import java.io.CharArrayWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jline.Terminal;
import jline.UnsupportedTerminal;
import jline.console.ConsoleReader;
import jline.console.UserInterruptException;
import jline.console.completer.Completer;
import jline.console.history.MemoryHistory;

import org.apache.felix.service.command.CommandProcessor;
import org.apache.felix.service.command.CommandSession;
import org.apache.felix.service.command.Converter;
import org.apache.felix.service.command.Function;

public class ConsoleImpl implements Console {

    private static final Logger LOG = Logger.getLogger(Console.class.getName());

    /**
     * Session variable used in error messages; an error is prefixed with its value only when that
     * value contains a colon.
     */
    private static final String VAR_SCRIPT_LOCATION = ".location";
    private static final String DEFAULT_PROMPT = "(no prompt)$ ";
    /**
     * Classpath resource used as the init script when the session holds no URL under
     * VAR_SHELL_INIT_SCRIPT.
     */
    private static final String DEFAULT_INITRC = "/shell.rc";

    private final CommandSession session;
    private final ConsoleReader reader;
    private final PrintStream out;
    private final PrintStream err;

    /**
     * Set by run and cleared by close, which may be called from another thread, hence volatile; it
     * also makes close do nothing on a console that is not running.
     */
    private volatile boolean running;

    /**
     * Inheritable, so threads started from the console thread, for example by commands, also see
     * this console through getCurrentConsole.
     */
    private static final InheritableThreadLocal<Console> CURRENT_CONSOLE = new InheritableThreadLocal<>();

    public static Console getCurrentConsole() {
        return CURRENT_CONSOLE.get();
    }

    public ConsoleImpl(CommandProcessor processor, Completer completer, Terminal terminal, Map<String, Object> env, InputStream in,
                       PrintStream out, PrintStream err) throws IOException {
        this.out = out;
        this.err = err;

        // Use a dumb terminal if JLine terminal is not set
        final Terminal term = terminal == null ? new UnsupportedTerminal() : terminal;

        // Create a decent console reader
        String encoding = getVar(env, String.class, Constants.VAR_LC_CTYPE, null);
        // Keeps only the part after the first dot of LC_CTYPE, e.g. "en_US.UTF-8" gives "UTF-8". A
        // value with no dot, or one starting with a dot, is used whole, and null is passed on as
        // is.
        if (encoding != null && encoding.indexOf('.') > 0) {
            encoding = encoding.substring(encoding.indexOf('.') + 1);
        }
        reader = new ConsoleReader(null, in, out, term, encoding);
        reader.setHistory(new MemoryHistory());

        // Create completion handler
        reader.addCompleter(completer);
        // With this set, Ctrl-C during readLine throws UserInterruptException, which run reports
        // as ^C before it keeps looping.
        reader.setHandleUserInterrupt(true);

        // Create new session
        session = processor.createSession(reader.getInput(), out, err);
        // Reader, history and terminal are exposed to scripts and commands under the .shell.jline
        // variables.
        session.put(Constants.VAR_SHELL_JLINE_READER, reader);
        session.put(Constants.VAR_SHELL_JLINE_HISTORY, reader.getHistory());
        session.put(Constants.VAR_SHELL_JLINE_TERMINAL, terminal);

        // Get the terminal size
        session.put("#" + Constants.VAR_LINES, new Function() {
            // The #-prefixed variables hold functions, so each read of LINES or COLUMNS queries
            // the terminal's current size instead of a value captured here.
            public Object execute(CommandSession session, List<Object> args) {
                return Integer.toString(term.getHeight());
            }
        });
        session.put("#" + Constants.VAR_COLUMNS, new Function() {
            public Object execute(CommandSession session, List<Object> args) {
                return Integer.toString(term.getWidth());
            }
        });

        // Start with given envinment
        for (Map.Entry<String, Object> e : env.entrySet()) {
            // Environment entries are copied after the built-ins, so an env key with the same name
            // replaces them.
            session.put(e.getKey(), e.getValue());
        }

    }

    /** {@inheritDoc} */
    public CommandSession getSession() {
        return session;
    }

    /** {@inheritDoc} */
    public void run() {

        // A second run while the first is active fails; only close resets the flag.
        if (running) {
            throw new IllegalStateException("Console already running");
        }
        running = true;

        try {
            // Lets CurrentCommandSession, and through it the shared completer, find this session
            // while readLine runs on this thread.
            CURRENT_CONSOLE.set(this);

            // Run initrc script
            URL shellrc = getVar(session, URL.class, Constants.VAR_SHELL_INIT_SCRIPT);
            // When the session holds no URL (the key is absent, null or of another type), the
            // bundled script is used and recorded back into the session.
            if( shellrc == null ) {
                shellrc = getClass().getResource(DEFAULT_INITRC);
                session.put(Constants.VAR_SHELL_INIT_SCRIPT, shellrc);
            }
            LOG.fine("Using "+Constants.VAR_SHELL_INIT_SCRIPT+": "+shellrc);
            // source only logs script failures, so the loop starts even when the init script
            // breaks.
            source(session, shellrc);

            // Loop on command input sources
            while (running ) {
                try {

                    // Read command
                    String command = readCommand();
                    // readLine returns null at end of input, which ends the loop and, below,
                    // triggers the close callback.
                    if( command == null ) break;
                    // A close from another thread while readLine was blocked clears running, and
                    // the line just read is dropped.
                    if( !running ) break;

                    // Run command
                    Object result = session.execute(command);
                    // The result is stored even when it is null, overwriting the previous one.
                    session.put(Constants.VAR_SHELL_LAST_RESULT, result);

                    // Format and print result
                    if (result != null && getVar(session, Boolean.class, Constants.VAR_SHELL_LAST_RESULT_FORMAT, true)) {
                        // Printing is on unless VAR_SHELL_LAST_RESULT_FORMAT holds a Boolean
                        // false; a missing or non-Boolean value counts as true.
                        CharSequence formatted = session.format(result, Converter.INSPECT);
                        session.getConsole().println(formatted);
                    }

                } catch (UserInterruptException e) {
                    session.getConsole().println("^C");
                } catch (Throwable t) {
                    // Any Throwable, including Errors and IOExceptions from reading, is recorded
                    // and printed, and the loop goes on with the next command.
                    session.put(Constants.VAR_SHELL_LAST_ERROR, t);
                    String msg = "Error executing command";
                    Object loc = session.get(VAR_SCRIPT_LOCATION);
                    // For example, a location "file:/x/shell.rc" yields "file:/x/shell.rc: Error
                    // executing command".
                    if( loc != null && loc.toString().contains(":") ) {
                        msg = loc+": "+msg;
                    }
                    printError(session.getConsole(), msg, t);
                }
            }
            // Still running here means input ended rather than close being called. The callback is
            // fetched before close because close closes the session.
            if( running ) {
                Runnable callback = getVar(session, Runnable.class, Constants.VAR_SHELL_ONCLOSE, null);
                close();
                if( callback != null ) {
                    try {
                        callback.run();
                    } catch(Exception e) {
                        LOG.log(Level.INFO, "Error calling user session close callback", e);
                    }
                }
            }
        } catch (Exception e) {
            // Failures outside the per-command handling are logged, and the console is closed.
            LOG.log(Level.SEVERE, "Failed to run console", e);
            close();
        } finally {
            // Cleared on every exit path, so the thread no longer reports this console after run
            // returns.
            CURRENT_CONSOLE.remove();
        }
    }

    /** {@inheritDoc} */
    public void close() {
        // Only the first close after run started does any work; later calls, and calls made before
        // run, return at once.
        if (!running) return;
        running = false;
        // Streams are flushed before they may be closed, so pending output is written out first.
        flush(out, err);
        // Soft close leaves the input, out and err open, which LocalConsoleManager relies on for
        // the process's standard streams; the session is closed either way.
        if(! getVar(session, Boolean.class, Constants.VAR_SHELL_SOFTCLOSE, false)) {
            close(reader.getInput(), out, err);
        }
        session.close();
    }

    private String readCommand() throws IOException {
        // The prompt is read again for every command, so a change to PROMPT takes effect at the
        // next line; a non-String value falls back to DEFAULT_PROMPT.
        String prompt = getVar(session, String.class, Constants.VAR_PROMPT, DEFAULT_PROMPT);
        String command = reader.readLine(prompt);
        if( command == null ) return null;
        // Blank lines are returned for execution but never recorded. Other lines are added when
        // the history is empty and otherwise passed to replace.
        if (!command.trim().isEmpty()) {
            if (reader.getHistory().isEmpty()) {
                reader.getHistory().add(command);
            } else {
                reader.getHistory().replace(command);
            }
        }
        return command;

    }

    /**
     * Falls back to the exception's class name when it has no message; a bare NullPointerException
     * prints "Error executing command: java.lang.NullPointerException" in red, then resets the
     * colours.
     */
    private static void printError(PrintStream out, String msg, Throwable err) {
        String header = msg != null ? msg : "Error";
        String error = err.getMessage() != null ? err.getMessage() : err.getClass().getName();
        out.println(ansi()
                .fg(RED)
                .a(header)
                .a(": ")
                .a(error)
                .fg(DEFAULT)
                .reset());
    }

    /**
     * Reads the whole resource into memory in 8 KB chunks and runs it in the session as one
     * script. A null URL does nothing, and failures to open, read or execute are logged at
     * WARNING, not thrown. The reader decodes with the platform default charset.
     */
    private static void source(CommandSession session, URL url) {
        if( url == null ) return;
        Reader read = null;
        try {
            read = new InputStreamReader(url.openStream());
            CharArrayWriter out = new CharArrayWriter();
            char[] buf = new char[8192];
            int n = 0;
            while ((n = read.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            session.execute(new String(out.toCharArray()));
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Failed to execute script "+url,  e);
        } finally {
            if (read != null) {
                try {
                    read.close();
                } catch (IOException e) {}
            }
        }
    }

    private static <T> T getVar(CommandSession session, Class<T> type, String name) {
        return getVar(session, type, name, null);
    }

    /**
     * Returns def when the variable is missing or of another type, e.g. PROMPT holding an Integer
     * yields the default prompt.
     */
    private static <T> T getVar(CommandSession session, Class<T> type, String name, T def) {
        Object obj = session.get(name);
        if (type.isInstance(obj)) {
            return type.cast(obj);
        }
        return def;
    }

    /**
     * Same lookup over the raw environment map, used in the constructor before the session exists.
     */
    private static <T> T getVar(Map<String, Object> env, Class<T> type, String name, T def) {
        Object obj = env.get(name);
        if (type.isInstance(obj)) {
            return type.cast(obj);
        }
        return def;
    }

    /**
     * Closes each item in turn and ignores IOExceptions, so one failure does not skip the rest.
     */
    private static void close(Closeable ...list) {
        for( Closeable c : list ) {
            try {
                c.close();
            } catch (IOException e) {}
        }
    }

    private static void flush(PrintStream ...list) {
        for( PrintStream p : list ) {
            p.flush();
        }
    }

}
