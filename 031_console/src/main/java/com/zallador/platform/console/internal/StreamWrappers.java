package com.zallador.platform.console.internal;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import jline.Terminal;

import org.fusesource.jansi.AnsiConsole;

/**
 * Wraps the JVM's standard streams for the local console: input as the terminal delivers it (key
 * events of a Windows console become ANSI sequences), output through Jansi (ANSI sequences are
 * translated on Windows and stripped when the stream is not a terminal). System.in, System.out and
 * System.err are read from their file descriptors: Gogo replaces them by streams that follow the
 * command session of the current thread, and those would lead back to the console itself.
 */
final class StreamWrappers {

    private StreamWrappers() {}

    static InputStream toAnsiInput(Terminal terminal, InputStream in) throws IOException {
        return terminal.wrapInIfNeeded(in == System.in ? new FileInputStream(FileDescriptor.in) : in);
    }

    static PrintStream toAnsiOutput(PrintStream out) {
        OutputStream stream = out;
        int fileno = 1;
        if (out == System.out) {
            stream = new FileOutputStream(FileDescriptor.out);
        } else if (out == System.err) {
            stream = new FileOutputStream(FileDescriptor.err);
            fileno = 2;
        }
        return new PrintStream(AnsiConsole.wrapOutputStream(stream, fileno), true);
    }
}
