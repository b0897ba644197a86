/*
 * Runs a console for one SSH shell channel. The server first hands in the streams and exit
 * callback through the setters, then calls start, which reads those fields, so they must be set
 * before it. Start wraps the output and error streams, copies the client environment and asks the
 * console factory for a console that runs on its own daemon thread. The console ends the session
 * through the Runnable stored under ".shell.onclose", which reports exit status 0; destroy closes
 * the console and logs out.
 */
package com.zallador.platform.sshd.internal;

import com.zallador.platform.console.Console;
import com.zallador.platform.console.ConsoleFactory;
import com.zallador.security.authz.AuthorizationService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.command.Command;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SSH session/console adapter that delegates the actual work to another {@link Console} instance.
 *
 */
public class SshConsoleSession implements Command {
    private static final Logger LOG = LoggerFactory.getLogger(SshConsoleSession.class);
    private final AuthorizationService authz;
    private final ConsoleFactory consoleFactory;
    private InputStream in;
    private OutputStream out;
    private OutputStream err;
    private ExitCallback exitCallback;
    /**
     * Volatile because start writes it and destroy may read it from another thread; it stays null
     * if creation fails, which destroy checks.
     */
    private volatile Console console;

    public SshConsoleSession(ConsoleFactory consoleFactory, AuthorizationService authz) {
        this.authz = authz;
        this.consoleFactory = consoleFactory;
    }

    @Override
    public void setInputStream(InputStream in) {
        this.in = in;
    }

    @Override
    public void setOutputStream(OutputStream out) {
        this.out = out;
    }

    @Override
    public void setErrorStream(OutputStream err) {
        this.err = err;
    }

    @Override
    public void setExitCallback(ExitCallback exit) {
        this.exitCallback = exit;
    }

    @Override
    public void start(Environment env) {
        SshTerminal terminal = new SshTerminal(env);

        PrintStream consoleOut = new PrintStream(new SshOutputStream(out));
        PrintStream consoleErr = new PrintStream(new SshOutputStream(err));

        // Copied into an Object-valued map so the close callback below can sit beside the client's
        // string variables.
        Map<String, Object> sessionEnv = new HashMap<>();
        for (Map.Entry<String, String> e : env.getEnv().entrySet()) {
            sessionEnv.put(e.getKey(), e.getValue());
        }

        // termination callback key from Shell Platform
        sessionEnv.put(".shell.onclose", new Runnable() {
            @Override
            public void run() {
                exitCallback.onExit(0);
            }
        });

        try {
            // On failure the session ends with a nonzero exit status and no thread starts.
            console = this.consoleFactory.create(terminal, sessionEnv, in, consoleOut, consoleErr);
        } catch (IOException e) {
            LOG.error("Failed to open SSH console", e);
            exitCallback.onExit(13);
            return;
        }

        Thread thread = new Thread(console);
        // For a client user admin the thread is named "SSH Console admin"; daemon status keeps a
        // still-running console from holding the JVM open.
        thread.setName("SSH Console " + env.getEnv().get(Environment.ENV_USER));
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void destroy() {
        if (console != null) {
            console.close();
        }
        try {
            // A failed logout is rethrown after the console is already closed, and the closing log
            // line is then skipped.
            authz.logout();
        } catch (Exception e) {
            throw new SecurityException("Authorization service unavailable on logout");
        }
        LOG.info("{}: closed", this);
    }

}
