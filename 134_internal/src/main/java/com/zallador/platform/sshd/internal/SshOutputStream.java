package com.zallador.platform.sshd.internal;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output of an SSH shell: each line feed goes out as CR LF, as the client's terminal in raw mode
 * needs to start the next line at its first column. Closing it only flushes: the SSH server sends
 * the exit status through the channel's stream and closes it when the shell exits.
 */
public class SshOutputStream extends FilterOutputStream {

    public SshOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int b) throws IOException {
        if (b == '\n') {
            out.write('\r');
        }
        out.write(b);
    }

    @Override
    public void close() throws IOException {
        flush();
    }
}
