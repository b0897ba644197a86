package com.zallador.platform.console;

import java.io.Closeable;

import org.apache.felix.service.command.CommandSession;

/**
 * The central interface of the console. An instance of this interface represents a shell.
 */
public interface Console extends Runnable, Closeable {

    /**
     * Get the command session that represents the console's session.
     *
     * @return the session
     */
    CommandSession getSession();

    /**
     * Run the shell.
     */
    @Override
    public void run();

    /**
     * Close the shell.
     */
    @Override
    public void close();

}
