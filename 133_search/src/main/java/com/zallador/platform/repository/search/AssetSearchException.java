package com.zallador.platform.repository.search;

/**
 * AssetSearchException is thrown when something went wrong during lucene query execution
 */
public class AssetSearchException extends Exception {
  /**
   * Keeps the underlying failure as the cause so its stack trace is preserved.
   */
  public AssetSearchException(String message, Throwable cause) {
    super(message, cause);
  }

  public AssetSearchException(String message) {
    super(message);
  }
}
