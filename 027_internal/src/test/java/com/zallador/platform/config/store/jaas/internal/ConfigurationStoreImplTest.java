/*
 * Tests a configuration store kept in the JAAS login file named by the
 * java.security.auth.login.config system property. Each realm becomes one configuration whose URI
 * fragment is the realm name. Modules are numbered, and each option is stored under an option key
 * with that module's index. The test reads, updates, creates and deletes realms and checks the
 * file and the listing.
 */
package com.zallador.platform.config.store.jaas.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationStoreImplTest {

    @TempDir
    Path dir;

    @Test
    void realmsAreReadUpdatedCreatedAndDeletedInTheJaasFile() throws Exception {
        // One realm R with one required module and two options; the pw option carries the secure
        // prefix.
        Path file = Files.writeString(dir.resolve("jaas.config"), "R {\n  a.Module required\n    @secure.pw=\"x\"\n    user=\"u\";\n};\n");
        // The property is set before the store is constructed and stays set for the rest of the
        // JVM.
        System.setProperty("java.security.auth.login.config", file.toString());
        ConfigurationStoreImpl store = new ConfigurationStoreImpl();
        URI id = store.list().keySet().iterator().next();
        assertEquals("R", id.getFragment());

        Map<String, Object> config = store.read(id);
        assertEquals("com.zallador.jaas.realm.pid", config.get("service.factoryPid"));
        assertEquals("a.Module", config.get("0.module"));
        // The secure prefix moves to the front of the indexed key: option pw of module 0 reads as
        // "@secure.0.option.pw".
        assertEquals("x", config.get("@secure.0.option.pw"));

        config.put("0.flag", "optional");
        config.put("0.option.user", "v");
        store.update(id, config);
        // The changed flag is written back into the file as "a.Module optional".
        assertTrue(Files.readString(file).contains("a.Module optional"));
        assertEquals("v", store.read(id).get("0.option.user"));

        config.put("0.option.extra", "e");
        // An option key the realm did not have before cannot be added by update.
        assertThrows(UnsupportedOperationException.class, () -> store.update(id, config));

        // Creating a realm with the factory pid appends realm S to the same file, so the listing
        // holds two entries.
        URI created = store.create(new HashMap<>(Map.of("service.factoryPid", "com.zallador.jaas.realm.pid", "realm", "S",
                "0.module", "b.Module", "0.flag", "sufficient")));
        assertEquals(2, store.list().size());
        store.delete(id);
        // Both realms live in one file, so the remaining realm's timestamp is that file's
        // modification time.
        assertEquals(Map.of(created, file.toFile().lastModified()), store.list());
    }
}
