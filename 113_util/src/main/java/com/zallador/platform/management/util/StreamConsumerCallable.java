package com.zallador.platform.management.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.Callable;

/**
 * Reads a stream to its end (in the platform's default charset) and returns what it read as text.
 * At most maxChars characters are kept; the rest is read and dropped, so the writer never blocks.
 */
public class StreamConsumerCallable implements Callable<String> {

    private final InputStream inputStream;
    private final int maxChars;
    private final int bufferKiloBytes;

    /**
     * @param inputStream the stream to read; closed when its end is reached
     * @param maxChars the most characters kept
     * @param bufferKiloBytes size of the read buffer in kilobytes
     */
    public StreamConsumerCallable(InputStream inputStream, int maxChars, int bufferKiloBytes) {
        this.inputStream = inputStream;
        this.maxChars = maxChars;
        this.bufferKiloBytes = bufferKiloBytes;
    }

    @Override
    public String call() throws IOException {
        StringBuilder result = new StringBuilder();
        char[] buffer = new char[Math.max(1, bufferKiloBytes) * 1024];
        try (Reader reader = new InputStreamReader(inputStream)) {
            int read;
            while ((read = reader.read(buffer)) != -1) {
                int keep = Math.min(read, maxChars - result.length());
                if (keep > 0) {
                    result.append(buffer, 0, keep);
                }
            }
        }
        return result.toString();
    }
}
