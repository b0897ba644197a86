/*
 * Value object for one file listed by an Artifactory search, identified by its name and folder
 * path and carrying creation and update times. Equality covers all four fields, and the hash is
 * computed once in the constructor.
 */
package com.zallador.platform.repository.artifactory.internal;

import java.time.Instant;

public class Artifact
{
    public final String name;
    public final String path;

    public final Instant created;
    public final Instant updated;

    /**
     * Cached hash, so every field must be non-null at construction or the constructor throws
     * NullPointerException.
     */
    public final int hash;

    public Artifact(String name, String path, Instant created, Instant updated)
    {
        this.name = name;
        this.path = path;
        this.created = created;
        this.updated = updated;

        // Combines all four fields that equals compares, so equal artifacts always get equal
        // hashes.
        int h = 17;
        h = 31 * h + name.hashCode();
        h = 31 * h + path.hashCode();
        h = 31 * h + created.hashCode();
        h = 32 * h + updated.hashCode();
        this.hash = h;
    }

    /**
     * Compares only identity (name and path), so two listings of the same file with different
     * timestamps still match here but not in equals.
     */
    public boolean isSame(Artifact art)
    {
        return this.name.equals(art.name) &&
               this.path.equals(art.path);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        Artifact other = (Artifact)o;

        // Timestamps are included, so a re-uploaded file with a new update time is not equal to
        // its earlier listing.
        return this.name.equals(other.name) &&
               this.path.equals(other.path) &&
               this.created.equals(other.created) &&
               this.updated.equals(other.updated);
    }

    @Override
    public int hashCode()
    {
        return this.hash;
    }
}
