package com.zallador.platform.repository;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

/**
 * Immutable pairing of two repository states with the per-URI changes between them. All three
 * parts are required, so a null in any of them fails construction with IllegalArgumentException.
 */
public class Diff {

    private final RepositoryState startState;
    private final RepositoryState endState;
    private final Map<URI, Repository.Change> changes;

    public Diff(RepositoryState startState, RepositoryState endState, Map<URI, Repository.Change> changes) {
        if (startState == null) {
            throw new IllegalArgumentException("Start repository state must not be null");
        }
        if (endState == null) {
            throw new IllegalArgumentException("End repository state must not be null");
        }
        if (changes == null) {
            throw new IllegalArgumentException("Changes must not be null");
        }
        this.startState = startState;
        this.endState = endState;
        // This is a read-only view, not a copy. Later writes to the caller's map still show up
        // here; DiffBuilder passes a copy of its own map.
        this.changes = Collections.unmodifiableMap(changes);
    }

    /**
     * Get the repository state before the DIFF operation.
     *
     * @return the repository state before the DIFF operation
     */
    public RepositoryState getStartState() {
        return startState;
    }

    /**
     * Get the repository state after the DIFF operation.
     *
     * @return the repository state after the DIFF operation
     */
    public RepositoryState getEndState() {
        return endState;
    }

    /**
     * Get the changes which exist between the starting and the ending repository states. The <code>Map</code>
     * key is the changed artifact URI, the value denotes the kind of change.
     *
     * @return the changes
     */
    public Map<URI, Repository.Change> getChanges() {
        return changes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Diff diff = (Diff) o;

        if (!getStartState().equals(diff.getStartState())) {
            return false;
        }

        if (!getEndState().equals(diff.getEndState())) {
            return false;
        }

        return getChanges().equals(diff.getChanges());
    }

    /**
     * Uses the same three fields as equals, so equal diffs always hash alike.
     */
    @Override
    public int hashCode() {
        int result = getStartState().hashCode();
        result = 31 * result + getEndState().hashCode();
        result = 31 * result + getChanges().hashCode();
        return result;
    }

    @Override
    public String toString() {
        return String.format("[%s startState: %s, endState: %s, changes: %s]", this.getClass().getName(), getStartState(), getEndState(), changes);
    }
}
