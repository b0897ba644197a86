package com.zallador.platform.repository.localfolder;

import com.zallador.platform.repository.RepositoryState;

import java.net.URI;
import java.util.Map;

/**
 * Interface defines the state of the file system at a particular point in time.
 *
 * It's main usage is to represent a point in time on the history of the file system
 */
public interface LocalFolderRepositoryState extends RepositoryState {

  /**
   * @return A map containing paths of files and their corresponding checksums
   */
  Map<URI, String> getFileChecksums();
  
  /**
   * @return The absolute path to the local store
   */
  URI getLocalRepoStore();

}
