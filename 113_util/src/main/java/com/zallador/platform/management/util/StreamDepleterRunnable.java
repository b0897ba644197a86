package com.zallador.platform.management.util;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;

/**
 * Reads a stream to its end and drops what it reads, so the process writing into it never blocks
 * on a full pipe.
 */
public class StreamDepleterRunnable implements Runnable {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(StreamDepleterRunnable.class);

    private final InputStream inputStream;

    public StreamDepleterRunnable(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try (InputStream in = inputStream) {
            while (in.read(buffer) != -1) {
                // dropped
            }
        } catch (IOException e) {
            logger.debug("Reading the process output ended with an error", e);
        }
    }
}
