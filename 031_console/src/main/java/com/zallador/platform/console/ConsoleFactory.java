package com.zallador.platform.console;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Map;

import jline.Terminal;

/**
 * Interface of the OSGi service to create consoles.
 */
public interface ConsoleFactory {

    /**
     * Create a console.
     *
     * @param terminal the terminal of the console
     * @param env the initial environment
     * @param in the input stream to read commands from
     * @param out the output stream for out prints
     * @param err the output stream for err prints
     * @return a new console instance ready to run, or <code>null</code> if the console can't be created
     * @throws IOException
     */
    Console create(Terminal terminal, Map<String, Object> env,
                   InputStream in, PrintStream out, PrintStream err) throws IOException;

}
