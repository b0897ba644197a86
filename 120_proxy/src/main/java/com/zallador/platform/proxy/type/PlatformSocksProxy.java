/*
 * Publishes a SOCKS proxy as an OSGi PlatformProxy service tagged type=socks, built from the
 * configuration under PID. Unlike the HTTP-family variants, it builds the proxy with the SOCKS
 * factory method, sets no non-proxy hosts, and reports SOCKS5 as its authentication protocol.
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

@Component(
  configurationPid = PlatformSocksProxy.PID,
  configurationPolicy = ConfigurationPolicy.REQUIRE,
  immediate = true,
  service = PlatformProxy.class,
  property = { "type=socks" })
public class PlatformSocksProxy extends PlatformProxy {

  public static final String PID = "com.zallador.proxy.socks.pid";

  @Activate
  public void activate(ComponentContext ctx, Map<String, Object> props) throws IllegalArgumentException {
    setProxy(PlatformProxyFactory.createSocksProxy(props));
  }

  @Deactivate
  public void deactivate() {
    setProxy(null);
  }

  @Override
  public Protocol getProtocol() {
    return Protocol.SOCKS;
  }

  // Reports SOCKS5 as the authentication protocol name, while getProtocol reports plain SOCKS.
  @Override
  public String getAuthenticationProtocol() {
    return Protocol.SOCKS5.toString();
  }

}
