/*
 * Builds java.net.Proxy instances from configuration maps keyed by the PROP_* names. Both factory
 * methods run validateConfiguration first, so a missing or empty type, host or port, or a port
 * outside 0–65535, fails before the type is checked. Each method then accepts only its own
 * protocol names and wraps host and port in an InetSocketAddress.
 */
package com.zallador.platform.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Map;

public class PlatformProxyFactory {

  public static final String PROP_TYPE = "type";

  public static final String PROP_HOST = "host";

  public static final String PROP_PORT = "port";

  public static final String PROP_USER = "user";

  public static final String PROP_PASSWORD = "password";

  public static final String PROP_NON_PROXY_HOSTS = "nonProxyHosts";

  public static Proxy createHttpProxy(Map<String, Object> props) {
    validateConfiguration(props);
    String type = props.get("type").toString();
    String host = props.get("host").toString();
    // The port has already passed validation, so this parse succeeds and the value is in range.
    int port = Integer.valueOf(props.get("port").toString());
    // HTTP, HTTPS and FTP names, compared ignoring case, all produce a Proxy of type HTTP; any
    // other type, SOCKS included, is rejected.
    if (!(type.equalsIgnoreCase(Protocol.HTTP.toString()) || type.equalsIgnoreCase(Protocol.HTTPS.toString()) || type.equalsIgnoreCase(Protocol.FTP.toString()))) {
      throw new IllegalArgumentException(String.format("Illegal type '%s' for configuration", type));
    }
    return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
  }

  public static Proxy createSocksProxy(Map<String, Object> props) {
    validateConfiguration(props);
    String type = props.get("type").toString();
    String host = props.get("host").toString();
    int port = Integer.valueOf(props.get("port").toString());
    // Only the SOCKS name is accepted here; HTTP-style types are rejected.
    if (!type.equalsIgnoreCase(Protocol.SOCKS.toString())) {
      throw new IllegalArgumentException(String.format("Illegal proxy type '%s' for configuration", type));
    }
    return new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(host, port));
  }

  protected static void validateConfiguration(Map<String, Object> props) {
    Object typeProp = props.get("type");
    if (typeProp == null) {
      throw new IllegalArgumentException("Illegal configuration, type cannot be null");
    }
    String type = typeProp.toString();
    if (isNullOrEmpty(type)) {
      throw new IllegalArgumentException("Illegal configuration, type cannot be null or empty");
    }
    Object hostProp = props.get("host");
    if (hostProp == null) {
      throw new IllegalArgumentException("Illegal configuration, host cannot be null");
    }
    String host = hostProp.toString();
    if (isNullOrEmpty(host)) {
      throw new IllegalArgumentException("Illegal configuration, host cannot be null or empty");
    }
    Object portProp = props.get("port");
    if (portProp == null) {
      throw new IllegalArgumentException("Illegal configuration, port cannot be null");
    }
    String portString = portProp.toString();
    if (isNullOrEmpty(portString)) {
      throw new IllegalArgumentException("Illegal configuration, port cannot be null or empty");
    }
    // A non-numeric port such as "80a" throws NumberFormatException, itself an
    // IllegalArgumentException.
    int port = Integer.valueOf(portString);
    // Bounds are inclusive: 0 and 65535 pass, 65536 is rejected.
    if (port < 0 || port > 0xFFFF) {
      throw new IllegalArgumentException("Illegal configuration, port cannot exceed min-max range");
    }
  }

  private static boolean isNullOrEmpty(String property) {
    return property == null || property.isEmpty();
  }

}
