package com.zallador.platform.management.core.directory.watch;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.core.directory.watch.type.DirectoryChangeType;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Handles the events occurred in the different directories.
 */
public interface DirectoryChangeObserver {

    /**
     * Get the full path of a directory which is going to be observed.
     *
     * @return Directory
     */
    File getObservedDirectory();

    /**
     * Get the types of change to observe.
     *
     * @return Collection<DirectoryChangeType>
     */
    Collection<DirectoryChangeType> getObservedDirectoryChangeTypes();

    /**
     * Observe the events occurred in the different directories.
     *
     * @param changeType - the type of the change occurred
     * @param file       - The file on which the event occurred
     * @throws PlatformManagerException - if handling the change fails
     * @throws IOException              - if an I/O error occurs while handling the change
     */
    void observe(DirectoryChangeType changeType, File file) throws PlatformManagerException, IOException;
}
