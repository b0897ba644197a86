/*
 * Analyzer that passes a supplied tokenizer, SearchTokenizer by default, through StandardFilter
 * and then LowerCaseFilter, so every token comes out lowercased.
 */
package com.zallador.platform.repository.search.analysis;

import java.util.function.Supplier;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.standard.StandardFilter;

public class SearchAnalyser extends Analyzer {

  /**
   * Holds a supplier rather than an instance, because each createComponents call needs its own
   * tokenizer, and tokenizers carry state.
   */
  private Supplier<Tokenizer> tokenizer;

  public SearchAnalyser() {
    this.tokenizer = SearchTokenizer::new;
  }

  /**
   * Accepts any tokenizer, created anew for each set of components; the filter chain stays the same.
   */
  public SearchAnalyser(Supplier<Tokenizer> tokenizer) {
    this.tokenizer = tokenizer;
  }

  @Override
  protected TokenStreamComponents createComponents(String s) {
    Tokenizer tokenizer = this.tokenizer.get();
    TokenStream sink = new StandardFilter(tokenizer);
    // Lowercasing runs last, so matching on fields analysed here ignores case.
    sink = new LowerCaseFilter(sink);
    return new TokenStreamComponents(tokenizer, sink);
  }
}
