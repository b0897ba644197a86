/*
 * Starts one background DirectoryWatcher per DirectoryChangeObserver and stops it when that
 * observer goes away. Because the reference is dynamic with multiple cardinality, the OSGi runtime
 * binds each observer service through addDirectoryChangeObserver and unbinds it through
 * removeDirectoryChangeObserver. The Future of each watch is kept per observer so that removal can
 * interrupt that watch thread. Both methods are synchronized because they share the future map.
 */
package com.zallador.platform.management.core.directory.watch.impl;

import com.zallador.platform.management.core.directory.watch.DirectoryChangeObserver;
import com.zallador.platform.management.core.directory.watch.DirectoryWatchService;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component(service = DirectoryWatchService.class, immediate = true)
public class DirectoryWatchServiceImpl implements DirectoryWatchService {
    private static final Logger LOGGER = LoggerFactory.getSlf4jLogger(DirectoryWatchServiceImpl.class);

    /**
     * Guarded by this instance's lock through the synchronized methods; an entry lives from bind
     * until unbind, keyed by the observer's equals and hashCode.
     */
    private Map<DirectoryChangeObserver, Future<?>> directoryWatchFutures = new HashMap<>();

    @Override
    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC, unbind = "removeDirectoryChangeObserver")
    public synchronized void addDirectoryChangeObserver(DirectoryChangeObserver observer) {
        LOGGER.debug("Adding observer - {}", observer);
        final DirectoryWatcher directoryWatcher = new DirectoryWatcher(observer);
        // Each observer runs on its own single-thread executor, so a blocking watch does not hold
        // up other observers. The executor is shut down at once: its thread ends with the watch,
        // and does not keep the JVM from ending.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> directoryWatchFuture = executor.submit(directoryWatcher);
        executor.shutdown();
        directoryWatchFutures.put(observer, directoryWatchFuture);
    }

    @Override
    public synchronized void removeDirectoryChangeObserver(DirectoryChangeObserver observer) {
        LOGGER.debug("Removing observer - {}", observer);
        Future<?> directoryWatchFuture = directoryWatchFutures.remove(observer);
        if (directoryWatchFuture != null) {
            LOGGER.debug("Cancel future - {}", directoryWatchFuture);
            // cancel(true) interrupts the watch thread, so its blocking take or sleep throws
            // InterruptedException, which ends the watch loop and closes its WatchService.
            directoryWatchFuture.cancel(true);
        }
    }
}
