/*
 * Exercises several utility classes through their public entry points: password-based encryption,
 * strict property evaluation, process execution, CSV conversion and matching of ss listener lines.
 * Each test builds its input inline and asserts on the returned values, so no test depends on
 * another.
 */
package com.zallador.platform.management.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.management.util.converters.Converters;
import com.zallador.platform.management.util.converters.HeadersAndProperties;
import com.zallador.platform.management.util.net.LinuxSsSupport;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledOnOs;
import org.junit.jupiter.api.condition.OS;

class UtilToolsTest {

    @Test
    void pbeEncryptionRoundTripsOnlyWithTheSameSecret() throws Exception {
        String encrypted = PBECryptoTools.encrypt("manage", "secret");
        assertTrue(encrypted.startsWith(PBECryptoTools.CRYPTO_PREFIX));
        // Two encryptions of the same text with the same secret must differ, so callers cannot
        // compare encrypted values directly.
        assertNotEquals(encrypted, PBECryptoTools.encrypt("manage", "secret"));
        assertEquals("manage", PBECryptoTools.decrypt(encrypted, "secret"));
        assertThrows(CryptoException.class, () -> PBECryptoTools.decrypt(encrypted, "other"));
    }

    @Test
    void strictEvaluationRefusesUnresolvedProperties() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("instance", "default");
        assertEquals("logs/default", Eval.strict("logs/${instance}", properties));
        assertThrows(StrictEvaluationException.class, () -> Eval.strict("logs/${instance}/${missing}", properties));
    }

    @Test
    @DisabledOnOs(OS.WINDOWS)
    void processesReturnExitCodeAndOutput() throws Exception {
        // The whole string is handed over as one shell command. The exit code 3 must come back in
        // the result rather than as an exception, and the test is skipped on Windows because it
        // relies on sh.
        ProcessExecutionResult shell = ProcessTools.startProcessAndReturnExecutionResult("echo hello; exit 3", null);
        assertEquals(3, shell.getExitCode());
        assertEquals("hello", shell.getStandardOut().trim());

        // SimpleProcessExecutor starts the program directly without a shell, so sh -c is named
        // explicitly. The redirect sends "err" to standard error, which must be captured apart
        // from standard output.
        ProcessExecutionResult direct = new SimpleProcessExecutor(new String[] { "sh", "-c", "echo out; echo err >&2" }).execute();
        assertEquals(0, direct.getExitCode());
        assertEquals("out", direct.getStandardOut().trim());
        assertEquals("err", direct.getStandardError().trim());
    }

    /**
     * Bean read by the CSV converter through its getters. tags yields a one-element list, and the
     * name contains double quotes.
     */
    public static class Row {
        public List<String> getTags() { return List.of("a"); }
        public String getName() { return "say \"hi\""; }
    }

    @Test
    void csvRowsKeepEveryValueUnderItsHeaderAndQuoteValuesWithQuotes() throws Exception {
        String csv = Converters.CSV_CONVERTER.convert(List.of(new Row()),
                new HeadersAndProperties(List.of("Tag 1", "Tag 2", "Name"), List.of("tags", "tags", "name")));
        // Both headers mapped to "tags" must keep their own column: the first gets "a", and the
        // second is empty because the list has one element. The name is quoted with each inner
        // quote doubled, and every row ends with CRLF.
        assertEquals("Tag 1,Tag 2,Name\r\na,,\"say \"\"hi\"\"\"\r\n", csv);
    }

    @Test
    void aListeningSocketIsFoundByItsAddressAlsoWhenSsPrintsItIpv4Mapped() {
        LinuxSsSupport ss = new LinuxSsSupport("127.0.0.1", 8080);
        // ss can print an IPv4 listener as a bracketed IPv4-mapped IPv6 address, and the matcher
        // must accept that form as well as the plain one. A different port (8081) must not match.
        assertTrue(ss.getNetstatLineMatcher().test("LISTEN 0      100    [::ffff:127.0.0.1]:8080            *:*"));
        assertTrue(ss.getNetstatLineMatcher().test("LISTEN 0      50     127.0.0.1:8080            0.0.0.0:*"));
        assertFalse(ss.getNetstatLineMatcher().test("LISTEN 0      50     127.0.0.1:8081            0.0.0.0:*"));
    }
}
