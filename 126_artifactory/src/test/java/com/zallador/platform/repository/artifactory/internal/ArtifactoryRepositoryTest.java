/*
 * Runs ArtifactoryRepository against a local ArtifactoryServer stub that serves the temp
 * directory. The "libs" folder is the repository named by remoteStoreRepository, and it holds
 * org/foo/bar/1.0/bar-1.0.jar. The test checks the first sync, URI building from Maven-style
 * coordinates, and download through ArtifactoryURLStreamHandler. It also checks that an unmatched
 * or ambiguous coordinate is rejected, and that a later sync reports only the new file.
 */
package com.zallador.platform.repository.artifactory.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.repository.Diff;
import com.zallador.platform.repository.Repository.Change;
import com.zallador.platform.stub.artifactory.ArtifactoryServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArtifactoryRepositoryTest {

    @TempDir
    Path dir;

    @Test
    void searchesListsAndDownloads() throws Exception {
        Path version = Files.createDirectories(dir.resolve("libs/org/foo/bar/1.0"));
        Files.writeString(version.resolve("bar-1.0.jar"), "jar");
        try (ArtifactoryServer server = new ArtifactoryServer(0, dir)) {
            ArtifactoryURLStreamHandler handler = new ArtifactoryURLStreamHandler();
            ArtifactoryRepository repo = new ArtifactoryRepository();
            repo.addUrlStreamHandler(handler);
            // The handler is registered before open, so downloads through it can use the same
            // server and credentials.
            repo.open(Map.of("name", "art", "remoteStore", server.url(), "remoteStoreRepository", "libs",
                    "username", "user", "password", "secret"));

            // With no previous state, sync reports every file as ADDED. Each URI uses the
            // artifactory scheme, the repository name "art" as host and the path below libs.
            Diff initial = repo.sync(null);
            assertEquals(Map.of(URI.create("artifactory://art/org/foo/bar/1.0/bar-1.0.jar"), Change.ADDED), initial.getChanges());

            // Dots in the group become folders, for example org.foo becomes org/foo, followed by
            // artifact/version/artifact-version.packaging.
            URI location = repo.createArtifactLocation(Map.of("group", "org.foo", "artifact", "bar", "version", "1.0", "packaging", "jar"));
            assertEquals(URI.create("artifactory://art/org/foo/bar/1.0/bar-1.0.jar"), location);
            // The URL gets its own handler that delegates to ArtifactoryURLStreamHandler, so the
            // artifactory scheme opens without a JVM-wide handler factory.
            URL url = new URL(null, location.toString(), new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return handler.openConnection(u);
                }
            });
            try (InputStream in = url.openStream()) {
                assertEquals("jar", new String(in.readAllBytes()));
            }

            // No war file exists for these coordinates, which raises IllegalArgumentException
            // instead of returning a URI.
            assertThrows(IllegalArgumentException.class,
                    () -> repo.createArtifactLocation(Map.of("group", "org.foo", "artifact", "bar", "version", "1.0", "packaging", "war")));

            // a second file of the same version makes the search ambiguous, and sync reports it
            Files.writeString(version.resolve("bar-1.0.pom"), "pom");
            // Without packaging, both bar-1.0.jar and bar-1.0.pom match, and more than one match
            // raises IOException.
            assertThrows(IOException.class, () -> repo.createArtifactLocation(Map.of("group", "org.foo", "artifact", "bar", "version", "1.0")));
            // Syncing from the first sync's end state reports only the file added since then.
            assertEquals(Map.of(URI.create("artifactory://art/org/foo/bar/1.0/bar-1.0.pom"), Change.ADDED),
                    repo.sync(initial.getEndState()).getChanges());
        }
    }
}
