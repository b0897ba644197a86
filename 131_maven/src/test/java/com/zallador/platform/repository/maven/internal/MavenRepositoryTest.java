package com.zallador.platform.repository.maven.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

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

class MavenRepositoryTest {

    @TempDir
    Path dir;

    @Test
    void resolvesCoordinatesAndDownloadsThroughTheUrlHandler() throws Exception {
        // Laid out as releases/group path/version/artifact-version-classifier.packaging, the file
        // that the src zip coordinates below resolve to.
        Files.writeString(Files.createDirectories(dir.resolve("releases/org/foo/bar/1.0")).resolve("bar-1.0-src.zip"), "sources");
        try (ArtifactoryServer server = new ArtifactoryServer(0, dir)) {
            MavenURLStreamHandler handler = new MavenURLStreamHandler();
            // outside OSGi the framework does not route maven: URLs to the handler service
            URL.setURLStreamHandlerFactory(protocol -> "maven".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws java.io.IOException {
                    return handler.openConnection(u);
                }
            } : null);
            MavenRepository repo = new MavenRepository();
            repo.addUrlStreamHandler(handler);
            // remoteStoreRepository selects the releases folder under the server's root.
            repo.open(Map.of("name", "central", "remoteStore", server.url(), "remoteStoreRepository", "/releases/",
                    "username", "", "password", ""));

            URI location = repo.createArtifactLocation(
                    Map.of("group", "org.foo", "artifact", "bar", "version", "1.0", "classifier", "src", "packaging", "zip"));
            assertEquals(URI.create("maven://central/org/foo/bar/1.0/bar-1.0-src.zip"), location);
            URL url = location.toURL();
            try (InputStream in = url.openStream()) {
                assertEquals("sources", new String(in.readAllBytes()));
            }
            // Without classifier and packaging, the file name is a-1.jar.
            assertEquals(URI.create("maven://central/g/a/1/a-1.jar"),
                    repo.createArtifactLocation(Map.of("group", "g", "artifact", "a", "version", "1")));
            // Any other key, such as type, is rejected with IllegalArgumentException.
            assertThrows(IllegalArgumentException.class,
                    () -> repo.createArtifactLocation(Map.of("group", "g", "artifact", "a", "version", "1", "type", "x")));
            repo.close();
            // After close, the handler no longer serves the repository's URLs, so opening one
            // throws IOException.
            assertThrows(IOException.class, () -> url.openStream());
        }
    }
}
