/*
 * Runs on its own thread to watch one observer's directory and pass file events to it. run first
 * checks the observer, then creates a missing directory or replays the files already there as
 * creations. It then registers a WatchService for the requested change types and loops on a
 * blocking take until the key turns invalid or the thread is interrupted. For each created file it
 * waits until the file's length stops changing before notifying, and failures in the observer are
 * logged so that one bad event does not stop the watch.
 */
package com.zallador.platform.management.core.directory.watch.impl;

import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.core.directory.watch.DirectoryChangeObserver;
import com.zallador.platform.management.core.directory.watch.type.DirectoryChangeType;
import com.zallador.platform.management.util.FileSystemTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;

class DirectoryWatcher implements Runnable {
    private static final long INITIAL_FILE_CHANGE_LENGTH = 0L;
    private static final String INVALID_OBSERVER_TYPES_ERROR_KEY = "SPMCORE0005";
    private static final String INVALID_OBSERVER_DIR_ERROR_KEY = "SPMCORE0004";
    private static final String INVALID_OBSERVER_ERROR_KEY = "SPMCORE0003";
    private static final Logger LOGGER = LoggerFactory.getSlf4jLogger(DirectoryWatcher.class);
    private static final long CHANGLE_FILE_CHECK_MILLIS_DEFAULT = 100L;
    private static final String CHANGLE_FILE_CHECK_MILLIS_KEY = "template.dropins.file.change.detection.milliseconds";
    /**
     * Polling interval for the stable-length check, read once at class load from this system
     * property, with a default of 100 ms.
     */
    private static final long CHANGLE_FILE_CHECK_MILLIS = Long.getLong(CHANGLE_FILE_CHECK_MILLIS_KEY, CHANGLE_FILE_CHECK_MILLIS_DEFAULT);
    private final DirectoryChangeObserver changeObserver;

    /**
     * Constructor
     *
     * @param changeObserver - The observer which is going to be notified
     */
    public DirectoryWatcher(DirectoryChangeObserver changeObserver) {
        this.changeObserver = changeObserver;
    }

    @Override
    public void run() {
        try {
            LOGGER.debug("Directory watch start - {}", changeObserver);
            assertObserverState();
            File directory = changeObserver.getObservedDirectory().getAbsoluteFile();
            prepareObservedDirectory(directory);

            try (WatchService watcher = registerDirectoryWatcher(directory)) {
            WatchKey key;
            // Loops while key.reset() succeeds; reset fails once the directory is no longer
            // accessible or the service is closed, which ends the watch.
            do {
                key = watcher.take();
                for (WatchEvent<?> event : key.pollEvents()) {

                    final WatchEvent.Kind<?> kind = event.kind();

                    // OVERFLOW means events were lost and carries no file name, so it is skipped
                    // and the lost changes are not replayed.
                    if (StandardWatchEventKinds.OVERFLOW.equals(kind)) {
                        continue;
                    }

                    String fileName = extractContext(event).toString();
                    DirectoryChangeType changeType = DirectoryChangeType.transformFromKind(kind);
                    File change = new File(directory, fileName);

                    // Blocks this loop, so later events wait until a created file has settled.
                    ensureFileChangesCompleted(changeType, change);

                    invokeObserver(changeType, change);
                }
            } while (key.reset());
            }
        } catch (IOException e) {
            LOGGER.error("[SPMCORE0002]", e);
        } catch (InterruptedException e) {
            LOGGER.trace("[SPMCORE0002]", e);
            // Restores the interrupt flag after cancel(true) so the thread ends in the interrupted
            // state.
            Thread.currentThread().interrupt();
        }

    }

    private void invokeObserver(DirectoryChangeType changeType, File change) {
        try {
            LOGGER.debug("Handle: {} ,file: {} ,observer: {}", changeType, change, changeObserver);
            changeObserver.observe(changeType, change);
        } catch (Exception e) {
            // Catches every exception, runtime ones included, so a failing observer does not end
            // the watch loop.
            LOGGER.error("[SPMCORE0001]", e);
        }
    }

    private void ensureFileChangesCompleted(DirectoryChangeType changeType, File change) throws InterruptedException {
        if (changeType != DirectoryChangeType.ENTRY_CREATED) {
            return;
        }

        LOGGER.debug("Change watch start for file: {}", change);
        boolean fileIsStillChanging = true;
        // The loop stops once two reads in a row agree, starting from 0: lengths 500 then 500 end
        // after two sleeps, 500, 900, 900 take three, and a file that reads 0 at the first check,
        // or is already gone, ends after one.
        long currentFileLength = INITIAL_FILE_CHANGE_LENGTH;

        while (fileIsStillChanging) {
            Thread.sleep(CHANGLE_FILE_CHECK_MILLIS);
            long changedFileLength = change.length();
            fileIsStillChanging = currentFileLength != changedFileLength;
            currentFileLength = changedFileLength;
        }
        LOGGER.debug("Change watch end for file: {}", change);
    }

    private WatchService registerDirectoryWatcher(File directory) throws IOException {
        WatchService watcher = FileSystems.getDefault().newWatchService();
        Path dir = Paths.get(directory.getPath());
        Collection<DirectoryChangeType> observedDirectoryChangeTypes = changeObserver.getObservedDirectoryChangeTypes();
        // Only the kinds the observer asked for are registered, so other events never reach the
        // loop.
        dir.register(watcher, DirectoryChangeType.transformToKinds(observedDirectoryChangeTypes));
        LOGGER.debug("Directory watched - {} types: {}", directory, observedDirectoryChangeTypes.toString());
        return watcher;
    }

    /**
     * Checked before anything else; the IllegalStateException is not caught in run, so it ends the
     * task and is held only in the Future.
     */
    private void assertObserverState() {
        if (changeObserver == null) {
            String message = Resources.getMessage(
                    INVALID_OBSERVER_ERROR_KEY,
                    DirectoryWatcher.class);
            throw new IllegalStateException(message);
        }
        if (changeObserver.getObservedDirectory() == null) {
            String message = Resources.getMessage(
                    INVALID_OBSERVER_DIR_ERROR_KEY,
                    DirectoryWatcher.class);
            throw new IllegalStateException(message);
        }
        Collection<DirectoryChangeType> changeTypes = changeObserver.getObservedDirectoryChangeTypes();
        if (changeTypes == null || changeTypes.isEmpty()) {
            String message = Resources.getMessage(
                    INVALID_OBSERVER_TYPES_ERROR_KEY,
                    DirectoryWatcher.class);
            throw new IllegalStateException(message);
        }
    }


    private void prepareObservedDirectory(File directory) throws IOException {
        if (directory.exists()) {
            handleExistingContent(directory);
        } else {
            LOGGER.debug("Directory created - {}", directory);
            FileSystemTools.createDir(directory);
        }
    }

    private void handleExistingContent(File directory) {
        // Existing files are replayed as ENTRY_CREATED only when creations are observed, so files
        // present before the watch starts still reach the observer, without the stable-length
        // wait.
        if (!changeObserver.getObservedDirectoryChangeTypes().contains(DirectoryChangeType.ENTRY_CREATED)) {
            return;
        }
        // listFiles returns null on an I/O error, and then nothing is replayed; subdirectories are
        // passed along too.
        File[] listOfFiles = directory.listFiles();
        if (listOfFiles != null && listOfFiles.length > 0) {
            List<File> directoryFiles = Arrays.asList(listOfFiles);
            directoryFiles.stream().forEach(file -> invokeObserver(DirectoryChangeType.ENTRY_CREATED, file));
        }
    }

    private Path extractContext(WatchEvent<?> event) {
        // For the create, delete and modify kinds the context is a Path relative to the watched
        // directory, which is why run joins it with the directory.
        return (Path) event.context();
    }
}
