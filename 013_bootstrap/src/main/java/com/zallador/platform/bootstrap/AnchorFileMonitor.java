package com.zallador.platform.bootstrap;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.concurrent.Callable;

/**
 * A watcher of a file. Executes a command once the file is deleted. If the file does not
 * exist when started then simply execute the command directly.
 *
 * Useful to trigger actions on external events such as process deaths by cleaning up a presence file.
 *
 */
public class AnchorFileMonitor {

    /** Action executed when the file is missing */
    private final Callable<String>           handler;

    /** The file whose deletion triggers the handler */
    private final Path                       anchor;

    /**
     * Created in start and closed in stop. Closing it is what unblocks the watcher thread waiting
     * in take().
     */
    private WatchService                     watcher;
    /**
     * Non-null only while the monitor is started, so start and stop use it as the started flag.
     */
    private Thread                           thread;

    /**
     * @param anchor the file to watch for deletion.
     * @param handler the handler executed when the anchor is deleted, or is not present when the monitor starts.
     */
    public AnchorFileMonitor(Path anchor, Callable<String> handler) throws IOException {
        this.handler = handler;
        this.anchor = anchor;
    }

    /**
     * Start the monitor.
     */
    public synchronized void start() throws IOException {
        if (thread != null) {
            throw new IllegalStateException("Already started");
        }

        watcher = FileSystems.getDefault().newWatchService();
        // A watch service observes directories, not single files, so the parent is registered and
        // events are filtered by file name. Registering before the thread starts means a later
        // deletion is queued rather than missed.
        try {
            anchor.getParent().register(watcher, StandardWatchEventKinds.ENTRY_DELETE); // we will register only for stop
                                                                                       // requests
        } catch (IOException e) {
            try {
                watcher.close();
            } catch (IOException closeExc) {
                e.addSuppressed(closeExc);
            }
            watcher = null;
            throw e;
        }

        thread = new Thread(() -> {

            // This check runs after registration, so a deletion during startup is caught either
            // here or by a queued event.
            if (Files.notExists(anchor)) {
                Log.info("Anchor does not exist: %s", anchor);
                execute();
                return;
            }

            try {

                Log.info("Starting to watch directory %s for anchor %s", anchor.getParent(), anchor.getFileName());

                WatchKey key;

                // reset returns false once the key is no longer valid, for example when the
                // service is closed, which ends the loop.
                do {
                    key = watcher.take();

                    for (WatchEvent<?> event : key.pollEvents()) {
                        WatchEvent.Kind<?> kind = event.kind();

                        Log.info("Received event %s for %s", kind, event.context());

                        // OVERFLOW means events may have been lost, so the anchor's existence is
                        // checked directly. For other kinds, only an event naming the anchor
                        // counts; a deletion of "other.txt" is skipped.
                        if (kind == StandardWatchEventKinds.OVERFLOW ? Files.exists(anchor)
                                                                     : !event.context().equals(anchor.getFileName())) {
                            continue;
                        }

                        // the event context is the file name relative to the watched directory
                        execute();
                    }

                } while (key.reset());

            } catch (InterruptedException | ClosedWatchServiceException e) {
                // it is alright to get an exception here on stop.
            }

            Log.info("Stopped to watch directory: %s", anchor.getParent());

        }, "Anchor watcher: " + anchor);

        // Daemon, so the watcher alone never keeps the JVM running.
        thread.setDaemon(true);

        thread.start();
    }

    /**
     * Stop the monitor.
     */
    public synchronized void stop() {

        if (thread == null) {
            return;
        }

        try {
            // Closing the service makes a blocked take() throw ClosedWatchServiceException. The
            // thread then finishes, so join returns.
            watcher.close();
            thread.join();

        } catch (IOException | InterruptedException e) {
            // can't do anything about here
        } finally {
            // Cleared even when close or join fails, so start can be called again.
            watcher = null;
            thread = null;
        }
    }

    /**
     * Handler failures are logged, not rethrown, so the watch loop keeps going after a failed run.
     */
    private void execute() {
        try {
            String exitMessage = handler.call();
            Log.info("Anchor deletion handler mesage: %s", exitMessage);

        } catch (Exception exc) {
            Log.error("Failed to execute action", exc);
        }
    }
}
