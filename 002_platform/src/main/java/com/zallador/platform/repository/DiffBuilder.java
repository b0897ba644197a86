package com.zallador.platform.repository;

import com.zallador.platform.g11n.Resources;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A DIFF builder which allows the user to specify the changes on specific repository entries.
 *
 * @param <T> the repository state type
 */
public class DiffBuilder<T extends RepositoryState> {

    private final T startState;
    private final T endState;
    /**
     * Stays false with the two-argument constructor. In that case recording a second change for a
     * URI silently replaces the first.
     */
    private boolean failOnMultipleChangesPerEntry;
    private final Map<URI, Repository.Change> changes;

    /**
     * Create a new instance.
     *
     * @param startState the previous repository state
     * @param endState   the new repository state
     */
    public DiffBuilder(T startState, T endState) {
        this.startState = startState;
        this.endState = endState;
        this.changes = new HashMap<>();
    }

    /**
     * Create a new instance. The behaviour of the execution state can be configured.
     *
     * @param startState                 the previous repository state
     * @param endState                   the new repository state
     * @param failOnMultipleChangesPerEntry if <code>true</code> then recording a change will fail when a change
     *                                   is already recorded for the same entry
     */
    public DiffBuilder(T startState, T endState, boolean failOnMultipleChangesPerEntry) {
        this.startState = startState;
        this.endState = endState;
        this.failOnMultipleChangesPerEntry = failOnMultipleChangesPerEntry;
        this.changes = new HashMap<>();
    }

    public T getStartState() {
        return startState;
    }

    public T getEndState() {
        return endState;
    }

    public boolean isFailOnMultipleChangesPerEntry() {
        return failOnMultipleChangesPerEntry;
    }

    public void setFailOnMultipleChangesPerEntry(boolean failOnMultipleChangesPerEntry) {
        this.failOnMultipleChangesPerEntry = failOnMultipleChangesPerEntry;
    }

    /**
     * Add one or more added changes.
     *
     * @param entry the entry
     * @return self
     * @throws IllegalArgumentException if there already exists a change for this entry and failOnMultipleChangesPerEntry is set to <code>true</code>
     */
    public DiffBuilder<T> added(URI... entry) throws IllegalArgumentException {
        return changes(Repository.Change.ADDED, entry);
    }

    /**
     * Add one or more removed changes.
     *
     * @param entry the entry
     * @return self
     * @throws IllegalArgumentException if there already exists a change for this entry and failOnMultipleChangesPerEntry is set to <code>true</code>
     */
    public DiffBuilder<T> removed(URI... entry) throws IllegalArgumentException {
        return changes(Repository.Change.REMOVED, entry);
    }

    /**
     * Add one or more modified changes.
     *
     * @param entry the entry
     * @return self
     * @throws IllegalArgumentException if there already exists a change for this entry and failOnMultipleChangesPerEntry is set to <code>true</code>
     */
    public DiffBuilder<T> modified(URI... entry) throws IllegalArgumentException {
        return changes(Repository.Change.MODIFIED, entry);
    }

    /**
     * Build a {@link Diff} instance.
     *
     * @return a {@link Diff} instance
     */
    public Diff build() {
        // Hands over a copy of the builder's map. Changes recorded after this call therefore do not
        // appear in any Diff already built. A null start or end state is only rejected here, by
        // the Diff constructor.
        return new Diff(getStartState(), getEndState(), new HashMap<>(changes));
    }

    /**
     * Gathers every conflicting entry before throwing, so the message lists all of them, e.g.
     * "file:/a -> ADDED,file:/b -> REMOVED". Only changes from earlier calls are checked, so the
     * same URI passed twice in one call is never rejected.
     */
    private void assertEntryNotPresent(URI... entry) throws IllegalArgumentException {
        Map<URI, Repository.Change> existingEntries = new HashMap<>();
        for (URI currentEntry : entry) {
            Repository.Change change = changes.get(currentEntry);
            if (change != null) {
                existingEntries.put(currentEntry, change);
            }
        }
        if (existingEntries.size() > 0) {
            throw new IllegalArgumentException(Resources.getMessage(getClass().getClassLoader(), Messages.ERROR_MULTIPLE_CHANGES_PER_ENTRY, existingEntries.entrySet().stream().map(e -> String.format("%s -> %s", e.getKey(), e.getValue())).collect(Collectors.joining(","))));
        }
    }

    /**
     * The check runs before any put. If it fails, none of this call's entries are recorded.
     * Otherwise the last change recorded for a URI wins. An empty argument list records nothing.
     */
    private DiffBuilder<T> changes(Repository.Change change, URI... entry) {
        if (failOnMultipleChangesPerEntry) {
            assertEntryNotPresent(entry);
        }
        Arrays.asList(entry).forEach(e -> {
            changes.put(e, change);
        });
        return this;
    }
}
