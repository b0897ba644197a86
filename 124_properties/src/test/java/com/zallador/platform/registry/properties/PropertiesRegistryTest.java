/*
 * Runs PropertiesRegistry over a GitRepositoryImpl whose remote is a local bare repository. A
 * throwaway clone pushes one commit to that remote before the registry repository opens it. The
 * test adds one properties asset under namespace Prod, then reads it back by name, lists it, and
 * removes it. It also checks that an asset with no file.name is refused with an IOException.
 */
package com.zallador.platform.registry.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.repository.git.internal.GitRepositoryImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertiesRegistryTest {

    @TempDir
    Path dir;

    @Test
    void addsGetsListsAndRemovesPropertiesAssets() throws Exception {
        File remote = dir.resolve("remote.git").toFile();
        Git.init().setBare(true).setDirectory(remote).call().close();
        // The seed clone is only needed to push that first commit, so try-with-resources closes it
        // at once.
        try (Git seed = Git.cloneRepository().setURI(remote.toURI().toString()).setDirectory(dir.resolve("seed").toFile()).call()) {
            seed.commit().setMessage("start").call();
            seed.push().call();
        }
        // Unlike the ACDL test, no branch is configured, so the repository uses its own default.
        GitRepositoryImpl repository = new GitRepositoryImpl();
        Map<String, Object> repositoryConfig = new HashMap<>();
        repositoryConfig.put("name", "settings");
        repositoryConfig.put("localStore", dir.resolve("store").toUri().toString());
        repositoryConfig.put("remoteStore", remote.toURI().toString());
        repository.open(repositoryConfig);
        PropertiesRegistry registry = new PropertiesRegistry();
        registry.activate(Collections.singletonMap("repository.instance", repository));

        Properties asset = new Properties();
        // The file.name value "server" becomes the asset's name, used later in getAsset and
        // removeAsset.
        asset.setProperty("file.name", "server");
        asset.setProperty("port", "8080");
        registry.addAsset("Prod", asset);

        // Prod was never created explicitly, so the first addAsset made the namespace.
        assertEquals(Collections.singletonList("Prod"), registry.getNamespaceNames());
        assertEquals("8080", registry.getAsset("server", "Prod").getProperty("port"));
        assertEquals(1, registry.getAssets("Prod").length);
        assertThrows(IOException.class, () -> registry.addAsset("Prod", new Properties()), "an asset needs file.name");

        registry.removeAsset("server", "Prod");
        // A removed asset reads back as null rather than raising an error.
        assertNull(registry.getAsset("server", "Prod"));
        repository.close();
    }
}
