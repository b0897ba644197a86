package com.zallador.platform.repository.search.analysis;

import org.apache.lucene.analysis.util.CharTokenizer;

/**
 * QueryTokenizer treats every character as a token character, so the whole
 * query string becomes a single token.
 */
public class QueryTokenizer extends CharTokenizer {


  /**
   * Accepting every code point means there is no separator, not even whitespace.
   */
  protected boolean isTokenChar(int i) {
    return true;
  }
}
