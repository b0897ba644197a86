/*
 * Tests LocalFolderRepositoryImpl on a temporary folder. It checks the first scan's diff, the
 * changes that later syncs report, scanning by content against scanning by metadata, artifact
 * paths, and the rules for foreign states and closed instances. Each sync reports changes since
 * the previous one and advances the stored state.
 */
package com.zallador.platform.repository.localfolder.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.repository.Repository.Change;
import com.zallador.platform.repository.RepositoryState;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalFolderRepositoryImplTest {

    @TempDir
    Path dir;

    private LocalFolderRepositoryImpl open(Path store, boolean scanContent) {
        LocalFolderRepositoryImpl repo = new LocalFolderRepositoryImpl();
        repo.open(Map.of("name", "docs", "localStore", store.toUri().toString(), "scanFileContent", String.valueOf(scanContent)));
        return repo;
    }

    @Test
    void syncReportsAddedModifiedAndRemovedFiles() throws Exception {
        Path kept = Files.writeString(dir.resolve("kept.txt"), "a");
        Path changed = Files.writeString(Files.createDirectories(dir.resolve("sub")).resolve("changed.txt"), "b");
        Path removed = Files.writeString(dir.resolve("removed.txt"), "c");
        LocalFolderRepositoryImpl repo = open(dir, false);
        // The first scan reports every file as ADDED, including sub/changed.txt in a subfolder.
        assertEquals(Map.of(kept.toUri(), Change.ADDED, changed.toUri(), Change.ADDED, removed.toUri(), Change.ADDED),
                repo.getInitialSyncDiff().getChanges());

        Files.writeString(changed, "bb");
        Files.delete(removed);
        Path added = Files.writeString(dir.resolve("sub/added.txt"), "d");
        assertEquals(Map.of(changed.toUri(), Change.MODIFIED, removed.toUri(), Change.REMOVED, added.toUri(), Change.ADDED),
                repo.sync().getChanges());
        // Nothing changed since the last sync, so the diff is empty.
        assertEquals(Map.of(), repo.sync().getChanges());
    }

    @Test
    void contentScanIgnoresATouchWithoutChange() throws Exception {
        Path file = Files.writeString(dir.resolve("f.txt"), "same");
        LocalFolderRepositoryImpl byContent = open(dir, true);
        LocalFolderRepositoryImpl byMetadata = open(dir, false);
        // Moves the modification time 5 seconds on without changing the bytes. The content scan
        // reports nothing, the metadata scan reports MODIFIED, and each instance keeps its own
        // state.
        Files.setLastModifiedTime(file, FileTime.fromMillis(Files.getLastModifiedTime(file).toMillis() + 5000));
        assertEquals(Map.of(), byContent.sync().getChanges());
        assertEquals(Map.of(file.toUri(), Change.MODIFIED), byMetadata.sync().getChanges());
    }

    @Test
    void artifactLocationAndForeignStateRules() throws Exception {
        LocalFolderRepositoryImpl repo = open(dir, false);
        // The group's dots become folders and the file name is artifact.extension; version 1 does
        // not appear in the path.
        assertEquals(URI.create(dir.toUri() + "com/acme/lib.jar"),
                repo.createArtifactLocation(Map.of("group", "com.acme", "artifact", "lib", "extension", "jar", "version", "1")));
        // A key outside the known coordinates, here "other", is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> repo.createArtifactLocation(Map.of("group", "g", "artifact", "a", "extension", "jar", "other", "x")));
        // A state taken from an instance on another folder is refused by sync with
        // RepositoryException.
        RepositoryState otherFolderState = open(Files.createDirectory(dir.resolve("other")), false).getInitialSyncDiff().getEndState();
        assertThrows(com.zallador.platform.repository.RepositoryException.class, () -> repo.sync(otherFolderState));
        repo.close();
        // Once closed, the instance throws IllegalStateException on sync.
        assertThrows(IllegalStateException.class, repo::sync);
    }
}
