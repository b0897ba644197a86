package com.zallador.platform.proxy;

import java.util.Locale;

/**
 * Proxy protocols; the lowercase name is the key the authenticator and the selector match against.
 */
public enum Protocol {
  HTTP, HTTPS, FTP, SOCKS, SOCKS5;

  @Override
  public String toString() {
    return name().toLowerCase(Locale.ROOT);
  }
}
