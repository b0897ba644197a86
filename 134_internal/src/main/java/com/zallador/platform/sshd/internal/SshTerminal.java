package com.zallador.platform.sshd.internal;

import jline.TerminalSupport;

import org.apache.sshd.server.Environment;

/**
 * JLine terminal of an SSH shell: an ANSI terminal whose size is the COLUMNS and LINES of the SSH
 * environment, which the server updates when the client's window changes.
 */
public class SshTerminal extends TerminalSupport {
    private final Environment env;

    public SshTerminal(Environment env) {
        super(true);
        this.env = env;
        setAnsiSupported(true);
    }

    @Override
    public int getWidth() {
        return size(Environment.ENV_COLUMNS, DEFAULT_WIDTH);
    }

    @Override
    public int getHeight() {
        return size(Environment.ENV_LINES, DEFAULT_HEIGHT);
    }

    /** A client without a window (e.g. ssh -tt from a script) sends no size or 0. */
    private int size(String key, int def) {
        try {
            int size = Integer.parseInt(env.getEnv().get(key));
            return size > 0 ? size : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
