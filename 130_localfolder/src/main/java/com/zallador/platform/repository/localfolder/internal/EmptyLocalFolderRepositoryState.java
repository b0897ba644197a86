/*
 * Stands for a local folder with no files, for use as the start state of a diff, so that every
 * file in a real state shows up as added. It holds only the store URI, which the constructor
 * requires to be non-null. It has no state id, so getId throws, and equality and hash codes rest
 * on the store alone.
 */
package com.zallador.platform.repository.localfolder.internal;

import com.zallador.platform.repository.localfolder.LocalFolderRepositoryState;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

/**
 * This class represents an empty state for local repository .
 */
public class EmptyLocalFolderRepositoryState implements LocalFolderRepositoryState {

  // --- (Constants) ------------------------------------------------------------------------------

  private static final long serialVersionUID = 1L;

  // --- (Attributes) -----------------------------------------------------------------------------
  
  private final URI localRepoStore;

  // --- Construction -----------------------------------------------------------------------------

  EmptyLocalFolderRepositoryState(URI localRepoStore) {
    if (localRepoStore == null) {
      throw new IllegalArgumentException("Local repo store must not be null");
    }
    this.localRepoStore = localRepoStore;
  }

  //--- Properties --------------------------------------------------------------------------------

  public String getId() {
    // Callers that need an id must only use states built from a real scan.
    throw new UnsupportedOperationException("An empty local folder repository does not have a state id");
  }

  @Override
  public Map<URI, String> getFileChecksums() {
    // The empty map makes every file of the other state count as added in a diff.
    return Collections.emptyMap();
  }

  //--- Operations --------------------------------------------------------------------------------

  @Override
  public URI getLocalRepoStore() {
    return this.localRepoStore;
  }
  
  @Override
  public String toString() {
    // There is no state id to show, so describe the state by its store.
    return "EmptyLocalFolderRepositoryState[" + this.localRepoStore + "]";
  }

  // (Internal) -------------------------------------------------------------------------------------

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    EmptyLocalFolderRepositoryState that = (EmptyLocalFolderRepositoryState) o;
    // Two empty states for the same store are equal, whatever instance they are.
    return this.localRepoStore.equals(that.localRepoStore);
  }

  @Override
  public int hashCode() {
    int result = getLocalRepoStore().hashCode();
    // Depends only on the store, which keeps it in line with equals; the factor 31 does not change
    // which states collide.
    return 31 * result;
  }

}
