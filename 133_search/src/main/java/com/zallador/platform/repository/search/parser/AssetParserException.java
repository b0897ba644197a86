/*
 * Checked exception for asset parsing failures; each constructor passes its message, its cause or
 * both unchanged to Exception.
 */
package com.zallador.platform.repository.search.parser;

public class AssetParserException extends Exception {
  public AssetParserException(Throwable cause) {
    super(cause);
  }

  public AssetParserException(String message) {
    super(message);
  }

  public AssetParserException(String message, Throwable cause) {
    super(message, cause);
  }
}
