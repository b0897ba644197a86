/*
 * Snapshot of an Artifactory repository listing, keyed by "path/name", that sync compares against
 * a newer listing to find added, removed and changed files. Equality and hash depend only on the
 * artifact map, timestamps included, so two listings with identical files and times are equal
 * whatever order they came in.
 */
package com.zallador.platform.repository.artifactory.internal;

import com.zallador.platform.repository.RepositoryState;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ArtifactoryRepositoryState implements RepositoryState
{
    /**
     * Keyed by the folder path and file name joined with a slash, the same keys sync turns into
     * public URIs.
     */
    private final Map<String, Artifact> artifacts;
    private final int hash;

    public ArtifactoryRepositoryState(List<Artifact> artifacts)
    {
        // Collectors.toMap rejects duplicate keys with IllegalStateException, so one listing
        // cannot contain the same path and name twice.
        this.artifacts = artifacts.stream().collect(Collectors.toMap(a -> a.path + "/" + a.name, Function.identity()));
        // Map hash is the sum of its entry hashes, so it does not depend on list order; it is
        // cached at construction.
        this.hash = this.artifacts.hashCode();
    }

    @Override
    public String getId()
    {
        // The id is derived from the hash, so equal listings in any order give the same id.
        return String.valueOf(this.hash);
    }

    public Map<String, Artifact> getArtifacts()
    {
        return this.artifacts;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        ArtifactoryRepositoryState other = (ArtifactoryRepositoryState)o;

        // Compares full Artifact values, so a change in any timestamp makes two states unequal
        // even with the same file set.
        return this.artifacts.equals(other.artifacts);
    }

    @Override
    public int hashCode()
    {
        return this.hash;
    }
}
