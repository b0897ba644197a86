/*
 * Installs itself as the JVM-wide ProxySelector and a PlatformAuthenticator as the default
 * Authenticator while the component is active. On deactivation it restores both previous defaults
 * and a JDK tunnelling system property. PlatformProxy services bound dynamically are grouped by
 * lowercased type, and their configuration maps are handed to the authenticator. select maps a URI
 * scheme to that group and returns one entry per proxy, a direct connection where the host matches
 * that proxy's non-proxy patterns. When nothing applies it falls back to the previous selector or
 * to a direct connection. addProxy, removeProxy and select are synchronized because they share a
 * plain HashMap.
 */
package com.zallador.platform.proxy;

import java.io.IOException;
import java.net.Authenticator;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides proxy services.
 * <p>
 * Sets itself as the default {@link ProxySelector}. Also handles authentication via {@link PlatformAuthenticator} which it registers as default
 * {@link Authenticator} via {@link Authenticator#setDefault(Authenticator)}.
 *
 */
@Component(service = ProxySelector.class, immediate = true)
public class PlatformProxySelector extends ProxySelector {

  private static final Logger LOG = LoggerFactory.getLogger(PlatformProxySelector.class);

  /**
   * Selector that was the default before activation; used for fallbacks and connection failures,
   * and reinstated on deactivation.
   */
  private ProxySelector defaultProxySelector;

  private Map<String, List<PlatformProxy>> proxies = new HashMap<>();

  private PlatformAuthenticator authenticator = new PlatformAuthenticator();

  /**
   * Default authenticator at activation, possibly null, which deactivate puts back.
   */
  private Authenticator previousAuthenticator;

  public Authenticator getPlatformAuthenticator() {
    return authenticator;
  }

  @Activate
  public void activate() {
    // Runs before this selector is installed, so the saved property value is the one seen at
    // activation.
    enableAllTunellingAuthSchemes();
    this.defaultProxySelector = ProxySelector.getDefault();
    ProxySelector.setDefault(this);
    this.previousAuthenticator = Authenticator.getDefault();
    Authenticator.setDefault(this.authenticator);
  }

  @Deactivate
  public void deactivate() {
    ProxySelector.setDefault(defaultProxySelector);
    Authenticator.setDefault(previousAuthenticator);
    // Restores the value that existed before activation, or clears the property if it was unset.
    if (jdkTunellingDisabledAuthSchemes != null) {
      System.setProperty(JDK_TUNELLING_DISABLED_AUTH_SCHEMES_PROP, jdkTunellingDisabledAuthSchemes);
    } else {
      System.clearProperty(JDK_TUNELLING_DISABLED_AUTH_SCHEMES_PROP);
    }
  }

  /**
   * Register a new proxy with the given proxy service properties. Note that for each proxy
   * the authenticator will be called to register the new authentication protocol.
   *
   * @param platformProxy the {@link PlatformProxy} defined via input configuration
   * @param props         the configuration properties of the proxy
   * @see PlatformAuthenticator#addAuthenticator(String, Map)
   */
  @Reference(unbind = "removeProxy", policy = ReferencePolicy.DYNAMIC, service = PlatformProxy.class, cardinality = ReferenceCardinality.MULTIPLE)
  public synchronized void addProxy(PlatformProxy platformProxy, Map<String, Object> props) throws IOException {
    // A proxy without a type is rejected before anything is stored.
    Object proxyType = props.get(PlatformProxy.TYPE);
    if (proxyType == null) {
      throw new IllegalArgumentException("Illegal configuration. Proxy type must be set.");
    }
    LOG.debug("Adding Proxy of type: {}", proxyType);
    List<PlatformProxy> registeredProxies = proxies.get(proxyType.toString().toLowerCase());
    if (registeredProxies == null) {
      registeredProxies = new ArrayList<>();
      // Proxies are grouped by their lowercased type string, and select looks them up by the
      // lowercased URI scheme.
      proxies.put(proxyType.toString().toLowerCase(), registeredProxies);
    }
    registeredProxies.add(platformProxy);
    // Credentials are stored under the proxy's authentication protocol, not the grouping type, so
    // the two keys can differ when a subclass overrides getAuthenticationProtocol.
    authenticator.addAuthenticator(platformProxy.getAuthenticationProtocol(), props);
  }

  public synchronized void removeProxy(PlatformProxy platformProxy, Map<String, Object> props) {
    Object proxyType = props.get(PlatformProxy.TYPE);
    LOG.debug("Removing Proxy of type: {}", proxyType);
    // String.valueOf turns a missing type into "null", which finds no group, so only the
    // authenticator entry is then removed. An emptied list stays in the map, and select treats it
    // like an absent one.
    List<PlatformProxy> registeredProxies = proxies.get(String.valueOf(proxyType).toLowerCase());
    if (registeredProxies != null) {
      registeredProxies.remove(platformProxy);
    }
    authenticator.removeAuthenticator(platformProxy.getAuthenticationProtocol(), props);
  }

  @Override
  public synchronized List<Proxy> select(URI uri) {
    if (uri == null) {
      // Null is rejected as the ProxySelector contract requires.
      throw new IllegalArgumentException("URI can't be null.");
    }
    String protocol = uri.getScheme();
    String host = uri.getHost();
    if (host == null && uri.getAuthority() != null) {
      // A host that URI cannot parse, e.g. one with an underscore, is taken from the authority.
      host = uri.getAuthority().replaceFirst("^.*@", "").replaceFirst(":\\d*$", "");
    }
    LOG.debug("Selecting proxy for URI scheme: {} ({})", protocol, uri);
    if ("socket".equalsIgnoreCase(protocol)) {
      // A "socket" scheme is looked up among proxies registered with type socks.
      protocol = "socks";
    }
    List<Proxy> selectedProxies = new ArrayList<>();
    if (protocol != null) {
      List<PlatformProxy> registeredProxies = proxies.get(protocol.toLowerCase());
      if (isNullOrEmpty(registeredProxies)) {
        LOG.debug("No registered proxies for {} protocol.", protocol);
      } else {
        // Each registered proxy contributes exactly one entry, in registration order; a host that
        // matches none of its non-proxy patterns gets that proxy's Proxy.
        for (PlatformProxy platformProxy : registeredProxies) {
          // Without a host no bypass check is made, so the proxy itself is used.
          if (host != null && isNonProxyHost(host, platformProxy)) {
            LOG.debug("Host {} is configured as non-proxy host, allowing direct connection", host);
            selectedProxies.add(Proxy.NO_PROXY);
          } else {
            selectedProxies.add(platformProxy.getProxy());
          }
        }
        LOG.debug("Successfully selected {} proxies for {} protocol", selectedProxies.size(), protocol);
      }
    }
    // Empty here means no scheme, no group, or an empty group.
    if (isNullOrEmpty(selectedProxies)) {
      if (defaultProxySelector != null) {
        LOG.debug("No proxies found, falling back to default behaviour");
        selectedProxies = defaultProxySelector.select(uri);
      } else {
        LOG.debug("No proxies found, assuming direct connection");
        List<Proxy> noProxyList = new ArrayList<>();
        noProxyList.add(Proxy.NO_PROXY);
        selectedProxies = noProxyList;
      }
    }
    // Returning a new list keeps callers' changes away from the list built here or returned by the
    // default selector.
    return new ArrayList<>(selectedProxies);
  }

  @Override
  public void connectFailed(URI uri, SocketAddress socketAddress, IOException ioe) {
    // Null arguments are rejected as the ProxySelector contract requires. Otherwise the failure is
    // only logged and passed on, since this class keeps no per-proxy failure state.
    if (uri == null || socketAddress == null || ioe == null) {
      throw new IllegalArgumentException("Arguments can't be null.");
    }
    LOG.debug("Connection failed for URI: {}, message: {}. Delegating to default ProxySelector", uri, ioe.getMessage());
    if (defaultProxySelector != null) {
      defaultProxySelector.connectFailed(uri, socketAddress, ioe);
    }
  }

  private static boolean isNonProxyHost(String host, PlatformProxy platformProxy) {
    boolean isNonProxyHost = false;
    List<Pattern> nonProxyHosts = platformProxy.getNonProxyHosts();
    for (Pattern nonProxyHostPattern : nonProxyHosts) {
      boolean hostMatches = nonProxyHostPattern.matcher(host).matches();
      if (hostMatches) {
        isNonProxyHost = true;
        break;
      }
    }
    return isNonProxyHost;
  }

  private static <T> boolean isNullOrEmpty(List<T> selectedProxies) {
    return selectedProxies == null || selectedProxies.isEmpty();
  }

  /**
   * JDK property listing authentication schemes that are disabled when tunnelling through an HTTP
   * proxy.
   */
  private static final String JDK_TUNELLING_DISABLED_AUTH_SCHEMES_PROP = "jdk.http.auth.tunneling.disabledSchemes";

  /**
   * Value saved at activation for deactivate to restore; it is static, so every instance shares
   * it.
   */
  private static String jdkTunellingDisabledAuthSchemes;

  private static void enableAllTunellingAuthSchemes() {
    jdkTunellingDisabledAuthSchemes = System.getProperty(JDK_TUNELLING_DISABLED_AUTH_SCHEMES_PROP);
    LOG.debug("The following tunelling authentication schemes are currently disabled: {} , enabling them now", jdkTunellingDisabledAuthSchemes);
    // An empty list leaves no scheme disabled, so Basic credentials from the authenticator can be
    // used when tunnelling HTTPS through an HTTP proxy.
    System.setProperty(JDK_TUNELLING_DISABLED_AUTH_SCHEMES_PROP, "");
  }

}
