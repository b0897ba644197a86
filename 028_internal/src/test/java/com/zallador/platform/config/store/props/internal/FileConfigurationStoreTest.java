/*
 * Tests the properties file store inside a temporary directory that stands in for the OSGi data
 * location. The store is activated with that location, and each test creates configurations and
 * then reads, updates, lists or deletes them. The tests check file names, the loader and source
 * properties added on read, the rejection of invalid input, and the effect of an update on
 * timestamps.
 */
package com.zallador.platform.config.store.props.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.service.datalocation.Location;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileConfigurationStoreTest {

    @TempDir
    Path area;

    private FileConfigurationStore store() throws Exception {
        FileConfigurationStore store = new FileConfigurationStore();
        // Every location call answers a URL for the temporary directory joined with the first
        // argument as a relative path.
        store.setLocation((Location) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Location.class },
                (proxy, method, args) -> new File(area.toFile(), (String) args[0]).toURI().toURL()));
        // The location must be set before activate.
        store.activate();
        return store;
    }

    @Test
    void createReadUpdateListAndDelete() throws Exception {
        FileConfigurationStore store = store();
        URI single = store.create(new HashMap<>(Map.of("service.pid", "a.b", "k", "v")));
        URI factory = store.create(new HashMap<>(Map.of("service.factoryPid", "f", "k", "w")));
        // A configuration with a service pid is stored as "<pid>.properties" in the loader's
        // directory.
        assertTrue(single.getPath().endsWith("/com.zallador.platform.config.propsloader/a.b.properties"));
        assertEquals(2, store.list().size());

        Map<String, Object> read = store.read(single);
        assertEquals("a.b", read.get("service.pid"));
        // Read adds the loader pid and the source URI to what the file holds.
        assertEquals("file.property.loader", read.get("com.zallador.config.loader.pid"));
        assertEquals(single.toString(), read.get("com.zallador.config.source"));
        assertEquals("f", store.read(factory).get("service.factoryPid"));

        read.put("k", "changed");
        store.update(single, read);
        assertEquals("changed", store.read(single).get("k"));

        store.delete(factory);
        // After the factory configuration is deleted, the listing maps the remaining URI to its
        // file's modification time.
        assertEquals(Map.of(single, new File(single).lastModified()), store.list());
        // Neither a service pid nor a factory pid is given, so create is refused.
        assertThrows(IllegalArgumentException.class, () -> store.create(new HashMap<>(Map.of("k", "v"))));
    }

    @Test
    void failedCreateLeavesNoFileBehind() throws Exception {
        FileConfigurationStore store = store();
        // An array value cannot be stored, so create fails.
        assertThrows(IllegalArgumentException.class,
                () -> store.create(new HashMap<>(Map.of("service.pid", "p", "k", new String[] { "a" }))));
        // The failed create leaves no file, so the listing is empty and the same pid can be
        // created next.
        assertTrue(store.list().isEmpty());
        store.create(new HashMap<>(Map.of("service.pid", "p", "k", "v")));
    }

    @Test
    void updateWithNegativeTimestampIsNotReportedAsAChange() throws Exception {
        FileConfigurationStore store = store();
        URI src = store.create(new HashMap<>(Map.of("service.pid", "p", "k", "v")));
        long before = store.list().get(src);
        // The pause lets a real change of timestamp show up in the file's modification time.
        Thread.sleep(20);
        Map<String, Object> config = store.read(src);
        config.put("k", "written back");
        // A timestamp of -1 makes update write the content but return and list the earlier
        // timestamp, so pollers see no change.
        config.put("com.zallador.config.timestamp", "-1");
        assertEquals(before, store.update(src, config));
        assertEquals(before, store.list().get(src));
        assertEquals("written back", store.read(src).get("k"));
    }
}
