package com.zallador.platform.repository.search.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.junit.jupiter.api.Test;

/** Property values split at ';' outside quotes, lowercased. */
class SearchAnalyserTest {

    private static List<String> tokens(Analyzer analyzer, String value) throws Exception {
        List<String> tokens = new ArrayList<>();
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
        assertEquals(List.of("a", "b;c"), tokens(analyser, "a;\"b;c"));
        assertEquals(List.of("d", "e"), tokens(analyser, "D;E"));
    }
}
