/*
 * Tokenizer that splits at ';' but keeps separators that fall inside double quotes, toggling a
 * flag at each quote.
 */
package com.zallador.platform.repository.search.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.util.CharTokenizer;

/**
 * Splits input at the separator character, except inside quoted sections;
 * the quote characters themselves are dropped.
 */
public class SearchTokenizer extends CharTokenizer {

  public static final char TOKEN_CHAR_SEPARATOR = ';';
  public static final char TOKEN_CHAR_PROPERTY_ENCLOSURE = '"';
  public static final char TOKEN_CHAR_PROPERTY_ASSIGNMENT = '=';
  private boolean isEnclosureOpened = false;

  protected boolean isTokenChar(int c) {
    if (TOKEN_CHAR_PROPERTY_ENCLOSURE == c) {
      // A quote also ends a token, so a;"b;c";d yields a, b;c and d.
      isEnclosureOpened = !isEnclosureOpened;
      return false;
    }

    return isEnclosureOpened ? true : TOKEN_CHAR_SEPARATOR != c;
  }

  @Override
  public void reset() throws IOException {
    super.reset();
    // Clears the quote flag so that an unclosed quote does not carry into the next input.
    isEnclosureOpened = false;
  }
}
