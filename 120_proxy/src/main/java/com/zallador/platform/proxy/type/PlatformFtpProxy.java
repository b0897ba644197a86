/*
 * Publishes an FTP proxy as an OSGi PlatformProxy service tagged type=ftp. Activation builds the
 * proxy and its non-proxy host list from the configuration under PID, using the same factory
 * method as the HTTP variant. Deactivation clears the proxy.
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
 * REQUIRE keeps the component inactive until a configuration for PID exists.
 */
@Component(
  configurationPid = PlatformFtpProxy.PID,
  configurationPolicy = ConfigurationPolicy.REQUIRE,
  immediate = true,
  service = PlatformProxy.class,
  property = { "type=ftp" })
public class PlatformFtpProxy extends PlatformProxy {

  public static final String PID = "com.zallador.proxy.ftp.pid";

  @Activate
  public void activate(ComponentContext ctx, Map<String, Object> props) throws IllegalArgumentException {
    // If this throws, Declarative Services neither activates the component nor registers the
    // service.
    setProxy(PlatformProxyFactory.createHttpProxy(props));
    setNonProxyHosts(parseNonProxyHostsProperty(props));
  }

  @Deactivate
  public void deactivate() {
    setProxy(null);
  }

  @Override
  public Protocol getProtocol() {
    return Protocol.FTP;
  }

}
