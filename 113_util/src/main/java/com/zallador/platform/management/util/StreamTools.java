package com.zallador.platform.management.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import org.slf4j.Logger;

/**
 * Stream helpers: quiet closing, copying a stream or a string into a file, reading lines.
 */
public final class StreamTools {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(StreamTools.class);

    private StreamTools() {
    }

    /**
     * Receives the lines readFileLines reads, one call per line.
     */
    public interface LineEventHandler {
        void handle(String line);
    }

    /**
     * Closes the stream, reader or writer; null is ignored and a failure is only logged.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                logger.debug("Closing {} failed", closeable, e);
            }
        }
    }

    /**
     * Copies the stream into the file, which is created or overwritten. The stream is closed.
     */
    public static void writeStreamToFile(InputStream in, File file) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Hands each line of the stream, decoded with the charset, to the handler. The stream is
     * closed.
     */
    public static void readFileLines(InputStream in, Charset charset, LineEventHandler handler) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                handler.handle(line);
            }
        }
    }

    /**
     * Writes the text into the file in the charset; the file is created or overwritten.
     */
    public static void stringToFile(String text, Charset charset, File file) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), charset)) {
            writer.write(text);
        }
    }
}
