/*
 * Drives a RepositoryExecutor over a LocalFolderRepositoryImpl on a temp folder. The collector job
 * records each notification as a map from file name to change. open tells every job added so far
 * of an empty map, and each accept call polls and notifies only when files changed. A job added
 * later also gets an empty map at once, and after close, polls no longer reach any job.
 */
package com.zallador.platform.repository.executor.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.RepositoryJob;
import com.zallador.platform.repository.localfolder.internal.LocalFolderRepositoryImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepositoryExecutorTest {

    @Test
    void pollsTellJobsWhichFilesChanged(@TempDir Path dir) throws Exception {
        // old.txt exists before the repository opens, so it counts as part of the starting
        // content, not as a change.
        Files.write(dir.resolve("old.txt"), "1".getBytes());
        LocalFolderRepositoryImpl repository = new LocalFolderRepositoryImpl();
        Map<String, Object> config = new HashMap<>();
        config.put("name", "files");
        config.put("localStore", dir.toUri().toString());
        repository.open(config);
        RepositoryExecutor executor = new RepositoryExecutor();
        executor.setRepository(repository);
        List<Map<String, Repository.Change>> notifications = new ArrayList<>();
        executor.addJob(collector(notifications));

        // The same config map opens both the repository and the executor.
        executor.open(config);
        // Nothing changed since open, so this poll adds no notification.
        executor.accept(null);
        Files.write(dir.resolve("new.txt"), "2".getBytes());
        Files.delete(dir.resolve("old.txt"));
        // Both changes fall in one poll, so the job gets one map with new.txt ADDED and old.txt
        // REMOVED.
        executor.accept(null);
        Map<String, Repository.Change> changes = new HashMap<>();
        changes.put("new.txt", Repository.Change.ADDED);
        changes.put("old.txt", Repository.Change.REMOVED);
        assertEquals(Arrays.asList(Collections.emptyMap(), changes), notifications,
                "an empty map on start, nothing for a poll without changes");

        List<Map<String, Repository.Change>> late = new ArrayList<>();
        // The job added while the executor is open immediately gets the empty map that the late
        // list holds at the end.
        executor.addJob(collector(late));
        executor.close(config);
        Files.write(dir.resolve("new.txt"), "3".getBytes());
        // new.txt is rewritten after close, yet the late job gets nothing more.
        executor.accept(null);
        assertEquals(Collections.singletonList(Collections.emptyMap()), late, "a closed executor does not poll");
    }

    /**
     * Keys each change by file name only. Paths.get on the URI requires the file scheme, which the
     * local folder repository's URIs use here.
     */
    private static RepositoryJob collector(List<Map<String, Repository.Change>> notifications) {
        return (repository, changes) -> notifications.add(changes.entrySet().stream()
                .collect(Collectors.toMap(e -> Paths.get(e.getKey()).getFileName().toString(), Map.Entry::getValue)));
    }
}
