/*
 * Tests log filters built by LogFilterBuilder over a ten-line log in which every third line is an
 * ERROR line. read rewrites the log and returns every line that LogContentsFactory yields through
 * the given filter, closing the reader afterwards. The last test depends on that close: it then
 * looks through /proc/self/fd, as found on Linux, for any descriptor still pointing at the log.
 */
package com.zallador.platform.management.diagnostics.logretrieval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zallador.platform.management.common.logretrieval.BufferedLineReader;
import com.zallador.platform.management.common.logretrieval.LogFilter;
import com.zallador.platform.management.diagnostics.logretrieval.filter.LogFilterBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A log is read through its filter: the first or last lines, or the first or last lines that match
 * a pattern.
 */
class LogFilterTest {

    @TempDir
    Path dir;

    private List<String> read(LogFilter filter) throws Exception {
        Path log = dir.resolve("platform.log");
        List<String> lines = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            // Produces INFO 1, INFO 2, ERROR 3, INFO 4, INFO 5, ERROR 6, INFO 7, INFO 8, ERROR 9,
            // INFO 10.
            lines.add((i % 3 == 0 ? "ERROR " : "INFO ") + i);
        }
        Files.write(log, lines);
        List<String> read = new ArrayList<>();
        // Try-with-resources closes the reader, which the descriptor check in the last test
        // depends on.
        try (BufferedLineReader reader = LogContentsFactory.createLogContents(log.toString(), filter).getContents()) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                read.add(line);
            }
        }
        return read;
    }

    @Test
    void headAndTailCountLinesFromEitherEnd() throws Exception {
        assertEquals(List.of("INFO 1", "INFO 2", "ERROR 3"), read(LogFilterBuilder.headLogEntryNumber(3L)));
        assertEquals(List.of("ERROR 9", "INFO 10"), read(LogFilterBuilder.tailLogEntryNumber(2L)));
        // A negative count with no pattern counts from the end, giving the same two lines as tail
        // 2.
        assertEquals(List.of("ERROR 9", "INFO 10"), read(LogFilterBuilder.logEntryNumber(-2L, null)));
    }

    @Test
    void aPatternKeepsOnlyMatchingLines() throws Exception {
        Pattern errors = Pattern.compile("ERROR.*");
        // The first two ERROR lines are 3 and 6. The last two are 6 and 9, and they still come
        // back in file order.
        assertEquals(List.of("ERROR 3", "ERROR 6"), read(LogFilterBuilder.headLogEntryNumber(2L, errors)));
        assertEquals(List.of("ERROR 6", "ERROR 9"), read(LogFilterBuilder.tailLogEntryNumber(2L, errors)));
    }

    @Test
    void closingAPatternReaderReleasesTheLogFile() throws Exception {
        read(LogFilterBuilder.headLogEntryNumber(2L, Pattern.compile("ERROR.*")));
        // /proc descriptor links hold resolved paths, so the log path is resolved too; otherwise a
        // symlinked temporary directory would never match.
        Path log = dir.resolve("platform.log").toRealPath();
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            assertFalse(fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(log);
                } catch (Exception e) {
                    return false;
                }
            }));
        }
    }
}
