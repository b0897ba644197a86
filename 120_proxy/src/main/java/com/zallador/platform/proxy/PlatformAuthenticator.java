/*
 * Supplies proxy credentials to the JDK from per-protocol property maps that PlatformProxySelector
 * registers when proxies are bound and drops when they are unbound. Each map is stored under the
 * proxy's authentication protocol string, one map per protocol, so a later registration for the
 * same protocol replaces the earlier one. When the JDK asks for a password, the request is first
 * limited to proxy or SOCKS5 requests and its protocol is mapped to a lookup key. Credentials are
 * returned only if the stored host and port match the requesting ones; in every other case the
 * answer is null.
 */
package com.zallador.platform.proxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An Authenticator which handles proxy authentication given user name and password.
 * <p>
 * The class is intended to be set as the default {@link Authenticator} via {@link Authenticator#setDefault(Authenticator)}.
 *
 */
class PlatformAuthenticator extends Authenticator {

  private static final Logger LOG = LoggerFactory.getLogger(PlatformAuthenticator.class);

  /**
   * Used for storing a map of protocol and {@link PlatformProxy} explicit proxy configuration e.g. HTTP/HTTPS, SOCKS etc.
   */
  private Map<String, Map<String, Object>> authenticators = new ConcurrentHashMap<String, Map<String, Object>>();
  
  /**
   * Maps a requesting protocol to the lookup key. One containing "http" is replaced with the
   * lowercased scheme of the requesting URL, so a request for an https URL is looked up under
   * "https". Any other protocol is simply lowercased, so "SOCKS5" becomes "socks5".
   */
  private Function<String, String> getProxyProtocol = (protocol) -> {
    return protocol.contains("http") ? getRequestingURL().getProtocol().toLowerCase() : getRequestingProtocol().toLowerCase();
  };

  public void addAuthenticator(String type, Map<String, Object> props) {
    LOG.debug("Adding proxy authenticator type={}, host={}, port={}", type, props.get("host"), props.get("port"));
    // Replaces any map already stored under the same type.
    authenticators.put(type, props);
  }

  public void removeAuthenticator(String type, Map<String, Object> props) {
    LOG.debug("Removing proxy authenticator type={}, host={}, port={}", type, props.get("host"), props.get("port"));
    // The two-argument remove deletes the entry only while it still maps to an equal props map, so
    // unbinding a proxy whose entry was replaced by a later one of the same type leaves that later
    // entry in place.
    authenticators.remove(type, props);
  }

  @Override
  protected PasswordAuthentication getPasswordAuthentication() {
    if (!shouldAttemptProxyAuthentication()) {
      // not a proxy in fact
      return null;
    }
    String protocol = getProxyProtocol.apply(getRequestingProtocol().toLowerCase());
    Map<String, Object> authenticatorProps = authenticators.get(protocol);
    if (authenticatorProps == null) {
      LOG.warn("Failed to find proxy authenticator for protocol: {}", protocol);
      return null;
    }
    String host = authenticatorProps.get("host").toString();
    String port = authenticatorProps.get("port").toString();
    Object userValue = authenticatorProps.get("user");
    Object passwordValue = authenticatorProps.get("password");
    if (userValue == null || passwordValue == null) {
      LOG.info("Proxy userName or password is null");
      return null;
    }
    String user = userValue.toString();
    // The password may be a char[] or a String; a value of any other type makes the cast throw
    // ClassCastException.
    Function<Object, char[]> secureValuesTransformer = (v) -> v instanceof char[] ? (char[]) v : ((String) v).toCharArray();
    char[] password = secureValuesTransformer.apply(passwordValue);
    PasswordAuthentication passwordAuthentication = null;
    // Host is compared ignoring case and the stored port is parsed from its string form, so a
    // stored "3128" matches a requesting port of 3128; on a mismatch null is returned.
    if (getRequestingHost().equalsIgnoreCase(host) && Integer.parseInt(port) == getRequestingPort()) {
      LOG.debug("Using proxy authenticator for host '{}' and port '{}' to authenticate request for url: {}", host, port, getRequestingURL());
      passwordAuthentication = new PasswordAuthentication(user, password);
    } else {
      // this means that the user provides more than one proxy for different locations/ports etc.
      LOG.debug("Skipping proxy authenticator for host '{}' and port '{}' since it does not match requested host '{}'' and port '{}'", host, port,
          getRequestingHost(), getRequestingPort());
    }
    return passwordAuthentication;
  }

  protected boolean shouldAttemptProxyAuthentication() {
    String protocol = getProxyProtocol.apply(getRequestingProtocol().toLowerCase());
    boolean isSocks5Protocol = Protocol.SOCKS5.toString().equalsIgnoreCase(protocol);
    // SOCKS5 requests qualify whatever their requestor type; every other protocol needs requestor
    // type PROXY, so ordinary server authentication gets null.
    boolean shouldAttemptProxyAuthentication = getRequestorType() == Authenticator.RequestorType.PROXY || isSocks5Protocol;
    LOG.debug("Will try proxy authentication for requestor type {} and protocol {}: {}", getRequestorType(), protocol, shouldAttemptProxyAuthentication);
    return shouldAttemptProxyAuthentication;
  }

}
