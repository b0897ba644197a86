/*
 * Publishes an HTTP proxy as an OSGi PlatformProxy service tagged type=http, created from the
 * configuration under PID once that configuration exists. Activation sets the proxy and its
 * non-proxy host list. Deactivation only resets the proxy to null.
 */
package com.zallador.platform.proxy.type;

import com.zallador.platform.proxy.PlatformProxy;
import com.zallador.platform.proxy.PlatformProxyFactory;
import com.zallador.platform.proxy.Protocol;

import java.util.Map;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Immediate activates the component as soon as its configuration arrives, rather than on the first
 * service lookup.
 */
@Component(
  configurationPid = PlatformHttpProxy.PID,
  configurationPolicy = ConfigurationPolicy.REQUIRE,
  immediate = true,
  service = PlatformProxy.class,
  property = { "type=http" })
public class PlatformHttpProxy extends PlatformProxy {

  public static final String PID = "com.zallador.proxy.http.pid";

  @Activate
  public void activate(ComponentContext ctx, Map<String, Object> props) throws IllegalArgumentException {
    setProxy(PlatformProxyFactory.createHttpProxy(props));
    setNonProxyHosts(parseNonProxyHostsProperty(props));
  }

  @Deactivate
  public void deactivate() {
    setProxy(null);
  }

  @Override
  public Protocol getProtocol() {
    return Protocol.HTTP;
  }
}
