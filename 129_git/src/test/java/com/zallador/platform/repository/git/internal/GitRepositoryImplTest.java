/*
 * Tests GitRepositoryImpl against a bare repository that a seed clone fills, opening instances on
 * it with open() and checking their sync diffs, working files and git refs. Two instances on the
 * same remote show that what one pushes, the other receives. The LFS test serves the remote
 * through GitHttpServer, so a pointer file is resolved by download.
 */
package com.zallador.platform.repository.git.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.lar.instance.error.ComponentErrorsRegistry;
import com.zallador.platform.repository.Repository.Change;
import com.zallador.platform.repository.git.GitHttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GitRepositoryImplTest {

    @TempDir
    Path dir;

    /**
     * Exceptions the repository reports through the registry, keyed by service pid; the
     * failed-open test reads them here.
     */
    private final Map<String, Exception> errors = new HashMap<>();

    private final ComponentErrorsRegistry errorsRegistry = new ComponentErrorsRegistry() {
        public void addException(String pid, Exception e) { errors.put(pid, e); }
        public Exception getException(String pid) { return errors.get(pid); }
        public boolean removeException(String pid) { return errors.remove(pid) != null; }
    };

    /** A bare remote holding one commit with readme.txt. */
    private Path remote() throws Exception {
        Path bare = dir.resolve("remote.git");
        // Uses remote.git and seed under the test folder, so it can run only once per test.
        Git.init().setBare(true).setDirectory(bare.toFile()).call().close();
        try (Git seed = Git.cloneRepository().setURI(bare.toUri().toString()).setDirectory(dir.resolve("seed").toFile()).call()) {
            Files.writeString(dir.resolve("seed/readme.txt"), "hello");
            seed.add().addFilepattern(".").call();
            seed.commit().setMessage("initial").call();
            seed.push().call();
        }
        return bare;
    }

    private GitRepositoryImpl open(String name, String remoteStore, String branch) {
        GitRepositoryImpl repo = new GitRepositoryImpl();
        repo.setComponentErrorsRegistry(errorsRegistry);
        // Copied into a HashMap because Map.of cannot take the optional branch later. service.pid
        // is "git.pid-" plus the name, the key under which errors are recorded, and each instance
        // gets its own localStore folder named after it.
        Map<String, Object> config = new HashMap<>(Map.of("name", name, "service.pid", "git.pid-" + name,
                "localStore", dir.resolve(name).toUri().toString(), "remoteStore", remoteStore));
        if (branch != null) {
            config.put("branch", branch);
        }
        repo.open(config);
        return repo;
    }

    @Test
    void clonesCommitsTagsPushesAndFetches() throws Exception {
        String remote = remote().toUri().toString();
        GitRepositoryImpl writer = open("writer", remote, "master");
        GitRepositoryImpl reader = open("reader", remote, "master");
        Path readme = dir.resolve("reader/readme.txt");
        // The reader's clone already holds the seed commit, so its first diff reports readme.txt
        // as ADDED.
        assertEquals(Map.of(readme.toUri(), Change.ADDED), reader.getInitialSyncDiff().getChanges());

        Files.writeString(dir.resolve("writer/asset.txt"), "v1");
        Files.delete(dir.resolve("writer/readme.txt"));
        // The writer adds asset.txt, removes readme.txt and pushes with tag S1; the reader's
        // checks below expect the commit message "[S1]add asset" and the tag ref.
        assertTrue(writer.syncBack(false, "S1", "add asset"));

        // the first lock of the reader fetches and resets to the remote branch
        assertTrue(reader.tryLock());
        try {
            assertTrue(Files.exists(dir.resolve("reader/asset.txt")));
            assertFalse(Files.exists(readme));
            RevCommit head = reader.getGitWrapper().log().setMaxCount(1).call().iterator().next();
            assertEquals("[S1]add asset", head.getFullMessage());
            assertNotNull(reader.getGitWrapper().getRepository().findRef("refs/tags/S1"));
        } finally {
            reader.unlock();
        }

        Files.writeString(dir.resolve("writer/asset.txt"), "v2");
        // The writer pushes v2; the reader's sync then reports only asset.txt, as MODIFIED.
        writer.syncBack();
        assertEquals(Map.of(dir.resolve("reader/asset.txt").toUri(), Change.MODIFIED), reader.sync().getChanges());
    }

    @Test
    void failedOpenIsRecordedUnderTheServicePid() throws Exception {
        String remote = remote().toUri().toString();
        // An unknown branch makes open throw IllegalArgumentException, and the same exception is
        // stored under git.pid-broken.
        assertThrows(IllegalArgumentException.class, () -> open("broken", remote, "no-such-branch"));
        assertTrue(errors.get("git.pid-broken") instanceof IllegalArgumentException);
        open("fixed", remote, "master");
        assertFalse(errors.containsKey("git.pid-fixed"));
    }

    @Test
    void lfsPointerIsDownloadedThroughTheBatchApi() throws Exception {
        Path served = Files.createDirectories(dir.resolve("served"));
        try (GitHttpServer server = new GitHttpServer(served)) {
            byte[] content = "large binary content".getBytes();
            Path bare = served.resolve("remote.git");
            Git.init().setBare(true).setDirectory(bare.toFile()).call().close();
            try (Git seed = Git.cloneRepository().setURI(bare.toUri().toString()).setDirectory(dir.resolve("seed").toFile()).call()) {
                // The committed file holds only the pointer text; the 20 content bytes stay under
                // served/lfs.
                Files.writeString(Files.createDirectories(dir.resolve("seed/com/acme")).resolve("big.bin"), server.storeLfsObject(content));
                seed.add().addFilepattern(".").call();
                seed.commit().setMessage("lfs").call();
                seed.push().call();
                // Writes info/refs and objects/info/packs after the push, as the clone over HTTP
                // reads them to find the refs and packs.
                GitHttpServer.updateServerInfo(Git.open(bare.toFile()).getRepository());
            }
            GitRepositoryImpl repo = open("lfs", server.url() + "remote.git", null);
            // Group com.acme, artifact big and extension bin resolve to com/acme/big.bin, the
            // pointer committed above.
            Path file = Paths.get(repo.createArtifactLocation(Map.of("group", "com.acme", "artifact", "big", "extension", "bin")));
            assertArrayEquals(content, Files.readAllBytes(file));
            // The downloaded content is kept under the instance's .git/lfs folder, not in the
            // working tree.
            assertTrue(file.startsWith(dir.resolve("lfs/.git/lfs")));
            // a cached copy of the wrong length is replaced by a new download
            Files.writeString(file, "stale");
            assertArrayEquals(content, Files.readAllBytes(Paths.get(
                    repo.createArtifactLocation(Map.of("group", "com.acme", "artifact", "big", "extension", "bin")))));
        }
    }
}
