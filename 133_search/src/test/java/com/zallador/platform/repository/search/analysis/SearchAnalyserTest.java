/*
 * Tests SearchAnalyser through Lucene's TokenStream API. It checks how one value is split into
 * terms, and that two streams open at once on different threads keep apart.
 */
package com.zallador.platform.repository.search.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.junit.jupiter.api.Test;

/** Property values split at ';' outside quotes, lowercased. */
class SearchAnalyserTest {

    private static List<String> tokens(Analyzer analyzer, String value) throws Exception {
        List<String> tokens = new ArrayList<>();
        // Follows the TokenStream order: add the attribute, reset, read every token, end, then
        // close through try.
        try (TokenStream stream = analyzer.tokenStream("property.x", value)) {
            CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
            stream.reset();
            while (stream.incrementToken()) {
                tokens.add(term.toString());
            }
            stream.end();
        }
        return tokens;
    }

    @Test
    void aValueWithAnUnclosedQuoteLeavesTheNextValueSplit() throws Exception {
        SearchAnalyser analyser = new SearchAnalyser();
        // The quote opened before b keeps b;c as one token. The next value is split again as if no
        // quote had been seen.
        assertEquals(List.of("a", "b;c"), tokens(analyser, "a;\"b;c"));
        assertEquals(List.of("d", "e"), tokens(analyser, "D;E"));
    }

    @Test
    void twoThreadsAnalyseAtTheSameTime() throws Exception {
        SearchAnalyser analyser = new SearchAnalyser();
        // This stream stays reset and unread on the test thread while another thread analyses C;D
        // with the same analyser.
        try (TokenStream open = analyser.tokenStream("property.x", "a;b")) {
            open.reset();
            assertEquals(List.of("c", "d"), CompletableFuture.supplyAsync(() -> {
                try {
                    return tokens(analyser, "C;D");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).get());
        }
    }
}
