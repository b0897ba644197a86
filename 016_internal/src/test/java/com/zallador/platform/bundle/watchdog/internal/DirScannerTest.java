/*
 * Checks that DirScanner reports a file only once it looks the same on two scans in a row, unless
 * scan is told to report at once.
 */
package com.zallador.platform.bundle.watchdog.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.bundle.watchdog.internal.DirScanner.Change;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirScannerTest {

    @TempDir
    Path dir;

    @Test
    void aChangedFileIsReportedOnceItLooksTheSameOnTwoScans() throws Exception {
        DirScanner scanner = new DirScanner(dir.toFile());
        File jar = Files.writeString(dir.resolve("a.jar"), "1").toFile();
        // The first scan sees the new file but holds it back until the next scan finds it
        // unchanged.
        assertEquals(Map.of(), scanner.scan(false));
        assertEquals(Map.of(jar, Change.ADDED), scanner.scan(false));

        // Writing two bytes changes the size, so the scanner sees the file as changed.
        Files.writeString(jar.toPath(), "22");
        assertEquals(Map.of(), scanner.scan(false));
        assertEquals(Map.of(jar, Change.MODIFIED), scanner.scan(false));
        assertEquals(Map.of(), scanner.scan(false));

        Files.delete(jar.toPath());
        // A removal is expected on the first scan after the delete, with no waiting scan.
        assertEquals(Map.of(jar, Change.REMOVED), scanner.scan(false));
    }

    @Test
    void reportNowActsOnTheFirstScan() throws Exception {
        DirScanner scanner = new DirScanner(dir.toFile());
        File jar = Files.writeString(dir.resolve("a.jar"), "1").toFile();
        assertEquals(Map.of(jar, Change.ADDED), scanner.scan(true));
    }
}
