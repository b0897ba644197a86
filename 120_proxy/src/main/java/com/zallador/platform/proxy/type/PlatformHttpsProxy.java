/*
 * Publishes an HTTPS proxy as an OSGi PlatformProxy service tagged type=https. It follows the HTTP
 * variant step for step and differs only in its PID, its type property and the protocol it
 * reports.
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
  configurationPid = PlatformHttpsProxy.PID,
  configurationPolicy = ConfigurationPolicy.REQUIRE,
  immediate = true,
  service = PlatformProxy.class,
  property = { "type=https" })
public class PlatformHttpsProxy extends PlatformProxy {

  public static final String PID = "com.zallador.proxy.https.pid";

  @Activate
  public void activate(ComponentContext ctx, Map<String, Object> props) throws IllegalArgumentException {
    // No @Modified method is declared, so a changed configuration is applied by deactivating and
    // then reactivating the component, which rebuilds both the proxy and the host list here.
    setProxy(PlatformProxyFactory.createHttpProxy(props));
    setNonProxyHosts(parseNonProxyHostsProperty(props));
  }

  @Deactivate
  public void deactivate() {
    setProxy(null);
  }

  @Override
  public Protocol getProtocol() {
    return Protocol.HTTPS;
  }

}
