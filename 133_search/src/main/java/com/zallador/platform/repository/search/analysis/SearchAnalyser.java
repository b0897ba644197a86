package com.zallador.platform.repository.search.analysis;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.standard.StandardFilter;

/**
 * Tokenizes with SearchTokenizer by default and lowercases every token.
 */
public class SearchAnalyser extends Analyzer {

  private Tokenizer tokenizer;

  public SearchAnalyser() {
    this.tokenizer = new SearchTokenizer();
  }

  /**
   * Accepts any tokenizer; the filter chain stays the same.
   */
  public SearchAnalyser(Tokenizer tokenizer) {
    this.tokenizer = tokenizer;
  }

  @Override
  protected TokenStreamComponents createComponents(String s) {
    TokenStream sink = new StandardFilter(tokenizer);
    sink = new LowerCaseFilter(sink);
    return new TokenStreamComponents(tokenizer, sink);
  }
}
