package com.zallador.platform.repository;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Base interface for filters allowing the users to filter artifacts contained
 * in the local repository.
 */
public interface RepositoryFilter {

    /**
     * Checks whether a given folder is a valid one. Useful to implement blacklisting
     * or white listing of folders based on their names or other properties. By default
     * every directory is accepted for synchronization.
     *
     * @return the folder filter
     */
    public default DirectoryStream.Filter<Path> getValidFoldersFilter() {
        
        // Accepts any path that is a directory and rejects regular files. Files.isDirectory
        // follows symbolic links, so a link pointing to a directory is accepted too. Override this
        // to narrow the selection by name.
        return new DirectoryStream.Filter<Path>() {
            @Override
            public boolean accept(Path path) throws IOException {
                return Files.isDirectory(path);
            }
        };
    }
}
