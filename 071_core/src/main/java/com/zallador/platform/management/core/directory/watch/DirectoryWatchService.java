package com.zallador.platform.management.core.directory.watch;

/**
 * Each added observer gets its own background watch on its directory. Removing the observer
 * cancels that watch.
 */
public interface DirectoryWatchService {

    /**
     * Add an observer to a directory where a filesystem change would occur.
     * If the directory does not exists, it will be created automatically.
     * If the directory has files in it, event via directory content will be send.
     *
     * @param observer the observer to observe the directory.
     */
    void addDirectoryChangeObserver(DirectoryChangeObserver observer);


    /**
     * Cancel the directory change observing by given directory observer.
     *
     * @param observer to be removed from observed directories.
     */
    void removeDirectoryChangeObserver(DirectoryChangeObserver observer);
}
