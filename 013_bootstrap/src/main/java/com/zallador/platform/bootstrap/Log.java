/*
 * Prints bootstrap log lines to standard output with the date and level; info formats its
 * arguments through String.format, while error prints its message unformatted, plus any stack
 * trace.
 */
package com.zallador.platform.bootstrap;

import java.util.Date;
import java.util.Optional;

public class Log {

    private enum Level {INFO, ERROR};

    public static void info(String message, Object... args) {
        log(Level.INFO, String.format(message, args), Optional.empty());
    }

    public static void error(String message) {
        // A null throwable becomes an empty Optional, so no trace is printed.
        error(message, null);
    }

    public static void error(String message, Throwable error) {
        log(Level.ERROR, message, Optional.ofNullable(error));
    }

    private static void log(Level level, String message, Optional<Throwable> trace) {
        System.out.printf("[%s] [%s] Bootstrap: %s\n", new Date(), level, message);

        trace.ifPresent(tr -> tr.printStackTrace(System.out));
    }
}
