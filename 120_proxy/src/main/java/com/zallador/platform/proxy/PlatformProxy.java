/*
 * Base for proxy components: each holds one java.net.Proxy and the host patterns that bypass it,
 * which PlatformProxySelector checks on every request. The static parser turns a "|"-separated
 * nonProxyHosts property into case-insensitive regular expressions, with support for a single
 * leading or trailing "*".
 */
package com.zallador.platform.proxy;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Proxy configuration. Contains the actual proxy object for the current provided proxy configuration.
 *
 */
public abstract class PlatformProxy {

  public static final String TYPE = "type";

  private static final String WILDCARD = "*";

  private static final String REGEX_INGORECASE_PATTERN = "(?i)";

  private Proxy proxy;

  private List<Pattern> nonProxyHosts = new ArrayList<>();

  public Proxy getProxy() {
    return proxy;
  }

  protected void setProxy(Proxy proxy) {
    this.proxy = proxy;
  }

  /**
   * Returns the stored list itself, which is whatever was last set, possibly the immutable empty
   * list from parseNonProxyHostsProperty.
   */
  public List<Pattern> getNonProxyHosts() {
    return nonProxyHosts;
  }

  protected void setNonProxyHosts(List<Pattern> nonProxyHosts) {
    this.nonProxyHosts = nonProxyHosts;
  }

  public abstract Protocol getProtocol();

  /**
   * Key under which PlatformAuthenticator stores this proxy's credentials; subclasses may override
   * it.
   */
  protected String getAuthenticationProtocol() {
    return getProtocol().toString();
  }

  protected static List<Pattern> parseNonProxyHostsProperty(Map<String, Object> props) {
    Object nonProxyHostsProperty = props.get("nonProxyHosts");
    if (nonProxyHostsProperty == null) {
      return Collections.emptyList();
    }
    List<Pattern> nonProxyHosts = new ArrayList<>();
    // StringTokenizer skips empty tokens, so "a||b" yields two patterns.
    StringTokenizer stringTokenizer = new StringTokenizer(nonProxyHostsProperty.toString(), "|");
    while (stringTokenizer.hasMoreTokens()) {
      String nonProxyHost = stringTokenizer.nextToken();
      Pattern nonProxyHostPattern = replaceWildcardsAndCompilePattern(nonProxyHost);
      nonProxyHosts.add(nonProxyHostPattern);
    }
    return nonProxyHosts;
  }

  private static Pattern replaceWildcardsAndCompilePattern(String stringWithWildcards) {
    boolean leadingWildcards = false;
    boolean trailingWildcards = false;
    String domain = stringWithWildcards.toLowerCase();
    // Only one wildcard is handled: a leading "*" wins, and a trailing one is then quoted as a
    // literal character.
    if (domain.startsWith(WILDCARD)) {
      domain = domain.substring(1, domain.length());
      leadingWildcards = true;
    } else if (domain.endsWith(WILDCARD)) {
      domain = domain.substring(0, domain.lastIndexOf(WILDCARD));
      trailingWildcards = true;
    }
    // Quoting keeps dots and other characters literal. For "*.example.com" the result is
    // ".+(?i)\Q.example.com\E", which matches sub.example.com but not example.com. "10.0.*" gives
    // "(?i)\Q10.0.\E.+", and a lone "*" matches any non-empty host.
    final String quotedDomain = Pattern.quote(domain);
    String pattern = REGEX_INGORECASE_PATTERN + quotedDomain;
    if (leadingWildcards) {
      pattern = ".+" + pattern;
    } else if (trailingWildcards) {
      pattern += ".+";
    }
    return Pattern.compile(pattern);
  }

}
