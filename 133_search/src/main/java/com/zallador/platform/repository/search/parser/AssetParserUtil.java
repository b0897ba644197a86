/*
 * Helper that joins tokens with SearchTokenizer's separator or with a given one.
 */
package com.zallador.platform.repository.search.parser;

import com.zallador.platform.repository.search.analysis.SearchTokenizer;

public final class AssetParserUtil {
  
  private AssetParserUtil() {
    throw new UnsupportedOperationException("Util class cannot be initialized.");
  }  

  public static void appendToken(StringBuilder builder, String token) {
    appendToken(builder, token, SearchTokenizer.TOKEN_CHAR_SEPARATOR);
  }

  public static void appendToken(StringBuilder builder, String token, char tokenSeparator) {
    // A separator is added only when text already exists: appending a then b gives a;b, and an
    // empty first token leaves no separator before the next one.
    if (builder.length() != 0) {
      builder.append(String.valueOf(tokenSeparator));
    }
    builder.append(token);
  }
}
