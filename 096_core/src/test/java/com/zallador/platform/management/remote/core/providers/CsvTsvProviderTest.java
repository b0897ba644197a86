/*
 * Writes one Fixes root holding two Fix rows through the CSV and TSV providers and compares the
 * exact text. query() builds a UriInfo whose every method returns the given query parameters, and
 * write() runs writeTo with text/plain and returns the output decoded as UTF-8. Without a query
 * only default properties appear, under humanized headers, and a value containing a comma is
 * quoted. The properties parameter picks columns, with * including the non-default version column.
 * includeHeaders=properties uses the raw property names as headers, and none drops the header row.
 */
package com.zallador.platform.management.remote.core.providers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

import org.junit.jupiter.api.Test;

import com.zallador.platform.management.common.annotations.CsvTsvElementWrapper;
import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

/** The CSV and TSV answers of the REST API: columns by default or chosen by the query, headers. */
class CsvTsvProviderTest {

    @CsvTsvRootElement
    public static class Fixes {
        @CsvTsvElementWrapper
        public List<Fix> getFixes() {
            // The second display name contains a comma, so CSV has to quote it while TSV leaves it
            // alone.
            return Arrays.asList(new Fix("fix1", "Fix one", "2.0"), new Fix("fix2", "Fix, two", "3.1"));
        }
    }

    @CsvTsvRootElement
    public static class Fix {
        private final String id;
        private final String displayName;
        private final String version;

        Fix(String id, String displayName, String version) {
            this.id = id;
            this.displayName = displayName;
            this.version = version;
        }

        @CsvTsvProperty(id = "1")
        public String getId() {
            return id;
        }

        @CsvTsvProperty(id = "2")
        public String getDisplayName() {
            return displayName;
        }

        /**
         * Not a default column: it appears only when the properties parameter asks for it, or for
         * all with *.
         */
        @CsvTsvProperty(id = "3", isDefault = false)
        public String getVersion() {
            return version;
        }
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException when
     * reading the value after the last key.
     */
    private static UriInfo query(String... keyValues) {
        MultivaluedMap<String, String> params = new MultivaluedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.add(keyValues[i], keyValues[i + 1]);
        }
        return (UriInfo) Proxy.newProxyInstance(UriInfo.class.getClassLoader(), new Class<?>[] {UriInfo.class},
                (proxy, method, args) -> params);
    }

    private static String write(CsvTsvBaseProvider<Object> provider) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The media type is text/plain for both formats, so the format comes only from the
        // provider class; annotations are passed as null.
        provider.writeTo(new Fixes(), Fixes.class, Fixes.class, null, MediaType.TEXT_PLAIN_TYPE, new MultivaluedHashMap<>(), out);
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void csvHasTheDefaultColumnsUnderHumanizedHeaders() throws Exception {
        // Trace: id becomes the header ID and displayName becomes Display Name; version is absent;
        // each row ends with CRLF.
        assertEquals("ID,Display Name\r\nfix1,Fix one\r\nfix2,\"Fix, two\"\r\n", write(new BaseCsvProvider(query())));
    }

    @Test
    void queryChoosesTheColumnsAndTheHeaders() throws Exception {
        assertEquals("id,version\r\nfix1,2.0\r\nfix2,3.1\r\n",
                write(new BaseCsvProvider(query("properties", "id,version", "includeHeaders", "properties"))));
        // With a tab separator, Fix, two is written unquoted, and all three columns appear because
        // of *.
        assertEquals("fix1\tFix one\t2.0\r\nfix2\tFix, two\t3.1\r\n",
                write(new BaseTsvProvider(query("properties", "*", "includeHeaders", "none"))));
    }
}
