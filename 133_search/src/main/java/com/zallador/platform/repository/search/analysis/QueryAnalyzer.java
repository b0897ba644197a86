/*
 * Analyzer that lowercases its whole input as one token, since QueryTokenizer accepts every
 * character.
 */
package com.zallador.platform.repository.search.analysis;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;

public class QueryAnalyzer extends Analyzer {

  @Override
  protected TokenStreamComponents createComponents(String s) {
    // The tokenizer is given as the source so Lucene can feed it each new reader, while the filter
    // is the output.
    final Tokenizer tokenizer = new QueryTokenizer();
    TokenStream sink = new LowerCaseFilter(tokenizer);
    return new TokenStreamComponents(tokenizer, sink);
  }
}
