package com.zallador.platform.console;

import com.zallador.platform.console.internal.ConsoleImpl;

import org.apache.felix.service.command.CommandSession;

/**
 * Utility class for easy access to the current thread's {@linkplain CommandSession command session}
 */
public class CurrentCommandSession {

    private CurrentCommandSession() {}

    /**
     * Get the current thread's {@link CommandSession} or <code>null</code> if no shell in running in that thread.
     *
     * @return the session or null
     */
    public static CommandSession get() {
        // Returns the console bound to this thread, or inherited from a parent thread, by
        // ConsoleImpl.run; otherwise null.
        Console console = ConsoleImpl.getCurrentConsole();
        return  console != null ? console.getSession() : null;
    }
}
