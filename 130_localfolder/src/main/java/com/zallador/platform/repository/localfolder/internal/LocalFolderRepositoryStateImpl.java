/*
 * Holds one scan of a local folder: a UUID naming the scan, the store it was taken from, and a
 * read-only map from file URI to checksum. All three are required and fixed once built. Equality
 * uses only the UUID and the store, so two scans with matching checksums but different UUIDs are
 * still different states.
 */
package com.zallador.platform.repository.localfolder.internal;

import com.zallador.platform.repository.localfolder.LocalFolderRepositoryState;

import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * This class represents a state of a local folder repository at a certain point in time.
 */
public class LocalFolderRepositoryStateImpl implements LocalFolderRepositoryState {

  // --- (Attributes) -----------------------------------------------------------------------------

  private final UUID uuid;
  private final URI localRepoStore;
  private final Map<URI, String> fileChecksums;

  private static final long serialVersionUID = 1L;

  // --- Construction -----------------------------------------------------------------------------

  LocalFolderRepositoryStateImpl(UUID uuid, URI localRepoStore, Map<URI, String> fileChecksums) {
    // Each check throws IllegalArgumentException, so no state ever holds a null field.
    if (uuid == null) {
      throw new IllegalArgumentException("Uuid must not be null");
    }
    if (localRepoStore == null) {
      throw new IllegalArgumentException("Local repo store must not be null");
    }
    if (fileChecksums == null) {
      throw new IllegalArgumentException("File checksums must not be null");
    }
    this.uuid = uuid;
    this.localRepoStore = localRepoStore;
    // A read-only view, not a copy: callers of getFileChecksums cannot change it, but changes made
    // to the passed map would still show through.
    this.fileChecksums = Collections.unmodifiableMap(fileChecksums);
  }

  //--- Properties --------------------------------------------------------------------------------

  public String getId() {
    // The UUID in its standard string form also serves as toString.
    return this.uuid.toString();
  }

  public UUID getUUID() {
    return uuid;
  }

  //--- Operations --------------------------------------------------------------------------------

  @Override
  public URI getLocalRepoStore() {
    return this.localRepoStore;
  }

  @Override
  public Map<URI, String> getFileChecksums() {
    return this.fileChecksums;
  }

  @Override
  public String toString() {
    return getId();
  }

  // (Internal) -------------------------------------------------------------------------------------

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    LocalFolderRepositoryStateImpl that = (LocalFolderRepositoryStateImpl) o;
    // The checksum map takes no part in equality; the UUID alone tells scans apart.
    return this.uuid.equals(that.uuid) && this.localRepoStore.equals(that.localRepoStore);
  }

  @Override
  public int hashCode() {
    int result = getUUID().hashCode();
    // Combines both fields compared in equals, so equal states always hash alike.
    result = 31 * result + getLocalRepoStore().hashCode();
    return result;
  }
}
