/*
 * Maps between three directory change constants and the java.nio.file watch event kinds in both
 * directions. transformToKinds turns requested change types into the Kind array that WatchService
 * registration takes, and transformFromKind turns a received event's kind back into a constant.
 */
package com.zallador.platform.management.core.directory.watch.type;

import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.util.ArrayList;
import java.util.Collection;

/**
 * This enumeration is used as an abstraction of the different directory change types provided by
 * package java.nio.file. Use the transformXXX methods to map between this enumeration and
 * java.nio.file.StandardWatchEventKinds.
 */
public enum DirectoryChangeType {
    ENTRY_CREATED, ENTRY_MODIFIED, ENTRY_DELETED;

    /**
     * Starts from ENTRY_CREATED and overrides it only on a match, so any kind that is neither
     * ENTRY_DELETE nor ENTRY_MODIFY, such as OVERFLOW or null, comes back as ENTRY_CREATED.
     */
    public static DirectoryChangeType transformFromKind(WatchEvent.Kind<?> kind) {
        DirectoryChangeType result = ENTRY_CREATED;

        if (StandardWatchEventKinds.ENTRY_DELETE.equals(kind))
            result = ENTRY_DELETED;

        if (StandardWatchEventKinds.ENTRY_MODIFY.equals(kind))
            result = ENTRY_MODIFIED;

        return result;
    }

    /**
     * Keeps the collection's iteration order and any duplicates; an empty collection yields an
     * empty array.
     */
    public static WatchEvent.Kind<?>[] transformToKinds(Collection<DirectoryChangeType> changeTypes) {
        ArrayList<WatchEvent.Kind<?>> resultKinds = new ArrayList<>();

        for (DirectoryChangeType directoryChangeType : changeTypes) {
            WatchEvent.Kind<?> kind = transformToKind(directoryChangeType);

            resultKinds.add(kind);
        }

        return resultKinds.toArray(new WatchEvent.Kind[resultKinds.size()]);
    }

    /**
     * Same default-then-override pattern, so null or anything other than ENTRY_DELETED or
     * ENTRY_MODIFIED maps to ENTRY_CREATE.
     */
    private static WatchEvent.Kind<?> transformToKind(DirectoryChangeType changeType) {
        WatchEvent.Kind<?> result = StandardWatchEventKinds.ENTRY_CREATE;

        if (changeType == ENTRY_DELETED)
            result = StandardWatchEventKinds.ENTRY_DELETE;

        if (changeType == ENTRY_MODIFIED)
            result = StandardWatchEventKinds.ENTRY_MODIFY;

        return result;
    }
}
