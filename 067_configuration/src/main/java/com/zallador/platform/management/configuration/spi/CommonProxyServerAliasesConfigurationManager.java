/*
 * Exposes the JVM proxy system properties held in one properties file as per-protocol Proxy
 * configurations, one instance per PROTOCOL constant with ids such as "COMMON-PROXY-HTTPS". The
 * file name comes from the component's "configuration" property at activation. Each operation
 * parses the protocol from the third dash-separated part of the instance id, and the PROTOCOL
 * constant supplies the property keys to read or write. Update, delete and create each read the
 * whole file with readPropsFromConfigFile, change only that protocol's keys and write it back with
 * writePropsToConfigFile. Create finds the instance that matches the new proxy's protocol and
 * hands off to update.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.proxyserversettings.Proxy;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.CharacterTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

/**
 * Configuration manager for the common: proxy: serverAliases type configuration
 */
@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonProxyServerAliasesConfigurationManager extends BaseCommonConfigurationManager implements SecureConfigurationManager {
  
  // Filled with a PROTOCOL name, for example "COMMON-PROXY-SOCKS".
  private static final String INSTANCE_ID_TEMPLATE = "COMMON-PROXY-%s";
  private static final String SEPARATOR = "-";
  // "COMMON-PROXY-HTTPS".split("-") gives ["COMMON", "PROXY", "HTTPS"], so index 2 holds the
  // protocol name.
  private static final int PROTOCOL_INDEX = 2;
  // Set to "false" on every successful update; delete leaves it in place.
  private static final String ECLIPSE_PROXY_SERVICE_PROP = "org.eclipse.net.core.enableProxyService";
  
  Logger logger = LoggerFactory.getSlf4jLogger(CommonProxyServerAliasesConfigurationManager.class);
  
  @Override
  public ConfigurationType getConfigurationType() {
    return ConfigurationTypesFactory.createCommonProxy();
  }

  // Each constant holds the property keys for one protocol, and a null key means the protocol has
  // no such setting, which the property helpers below then skip. SOCKS has no non-proxy-hosts key.
  // ALL has only the enabled-flag key, so its default port 55555 is never written, because there
  // is no port key to write it to. ALL is the only constant with a non-null enabled key.
  public enum PROTOCOL {
    HTTP("HTTP", "http.proxyHost", "http.proxyPort", "http.nonProxyHosts", "http.proxyUser", "http.proxyPassword", null, 80),
    HTTPS("HTTPS", "https.proxyHost", "https.proxyPort", "https.nonProxyHosts", "https.proxyUser", "https.proxyPassword", null, 443),
    FTP("FTP", "ftp.proxyHost", "ftp.proxyPort", "ftp.nonProxyHosts", "ftp.proxyUser", "ftp.proxyPassword", null, 80),
    SOCKS("SOCKS", "socksProxyHost", "socksProxyPort", null, "java.net.socks.username", "java.net.socks.password", null, 1080),
    ALL("ALL", null, null, null, null, null, "java.net.useSystemProxies", 55555);
    
    private final String name;
    private final String host;
    private final String port;
    private final String nonProxyHosts;
    private final String userName;
    private final String password;
    private final String isEnabledFlag;
    private final int defaultPortValue;
    
    public String getName() {
      return name;
    }
    
    public String getHost() {
      return host;
    }
    
    public String getPort() {
      return port;
    }

    public String getNonProxyHosts() {
      return nonProxyHosts;
    }
    
    public String getUserName() {
      return userName;
    }
    
    public String getPassword() {
      return password;
    }
    
    public String getEnabled() {
      return isEnabledFlag;
    }
    
    public int getDefaultPortValue() {
      return defaultPortValue;
    }

    PROTOCOL(String name, String host, String port, String nonProxyHosts, String userName, String password, String isEnabled, int defaultPortValue) {
      this.name = name;
      this.host = host;
      this.port = port;
      this.nonProxyHosts = nonProxyHosts;
      this.userName = userName;
      this.password = password;
      this.isEnabledFlag = isEnabled;
      this.defaultPortValue = defaultPortValue;
    }
    
    /**
     * Matches the name field ignoring case, so "https" gives HTTPS; an unknown name such as
     * "GOPHER" gives null.
     */
    public static PROTOCOL fromName(String input) {
      PROTOCOL result = null;
      for (PROTOCOL current : values()) {
        String name = current.getName();
        if (null != name && name.equalsIgnoreCase(input)) {
          result = current;
          break;
        }
      }
      return result;
    }
  }

  @Activate
  public void activate(Map<String,Object> properties) throws PlatformManagerException {
    // Without a "configuration" property, activation fails with SPMCFGE0193.
    Object customConfig = properties.get("configuration");
    if (null == customConfig) {
      throw new PlatformManagerException("SPMCFGE0193", CommonProxyServerAliasesConfigurationManager.class);
    }

    // For a non-empty String[], only its first element is used as the file name; any other value
    // is converted with String.valueOf.
    if(customConfig instanceof String[] && ((String[])customConfig).length > 0) {
      configFileName = ((String[])customConfig)[0];
    } else {
      configFileName = String.valueOf(customConfig);
    }
  }
  
  @Override
  public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException {
    // By default only protocols that load to a non-null Proxy are listed.
    return getConfigurationInstances(runtimeComponent, true); 
  }

  //When loadInstanceCheck is false, the instances of all protocols are returned, including unconfigured ones.
  public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent, boolean loadInstanceCheck) throws IOException, PlatformManagerException {
    List<ConfigurationInstance> configurationInstances = new ArrayList<>();
    // Every instance built below shares this single file URL.
    URL configUrl = resolveConfigFile(runtimeComponent).toURI().toURL();

    // One candidate instance per PROTOCOL constant, in declaration order.
    for(PROTOCOL protocol : PROTOCOL.values()) {
      ConfigurationInstance configurationInstance = 
              ConfigurationFactory.createConfigurationInstance(
                      String.format(INSTANCE_ID_TEMPLATE, protocol.getName()), runtimeComponent.getId(), getConfigurationType().getId(), getConfigurationType().getDisplayName(), 
                      getConfigurationType().getDescription(), configUrl, CharacterTools.DEFAULT_UNICODE_CHARSET_NAME);
      // With the check on, the file is read again for each protocol. Because createSystemProxy is
      // true for ALL, ALL always loads as non-null and is always listed, while HTTP, HTTPS, FTP
      // and SOCKS appear only when their host key is set.
      if (!loadInstanceCheck || null != this.loadConfiguration(runtimeComponent, configurationInstance, null))
        configurationInstances.add(configurationInstance);
    }
    return configurationInstances;
  }

  @Override
  public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configInstance, ConfigurationStatus status) 
          throws IOException, PlatformManagerException {
    return loadConfiguration(runtimeComponent, configInstance, status, null);
  }

  private static String extractProtocolNameFromInstanceId(String id) {
    return id.split(SEPARATOR)[PROTOCOL_INDEX];
  }

  // A null key, meaning the protocol lacks that setting, yields null without reading the
  // properties.
  private String getProperty(String key, Properties props) {
    String result = null;
    if(null != key) {
      result = props.getProperty(key, null);
    }
    return result;
  }

  // A null value removes the key instead of writing an empty string, so clearing a field on the
  // Proxy deletes that property from the file.
  private void setProperty(String key, String value, Properties props) {
    if(null != key){
      if(null == value) {
        removeProperty(key, props);
      } else {
        props.setProperty(key, value);
      }
    }
  }
  
  // A null key, or a key the properties do not hold, leaves them unchanged.
  private void removeProperty(String key, Properties props) {
    if(null != key && props.containsKey(key) ){
      props.remove(key);
      String val = props.getProperty(key);
      if (val != null)
        logger.trace("Removing property with key: {} and {} ", key, val); 
    }
  }

  @Override
  public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configInstance, Object configToWrite) throws IOException, PlatformManagerException {
    return updateConfiguration(runtimeComponent, configInstance, configToWrite, null);
  }

  @Override
  public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configToWrite) throws IOException, PlatformManagerException {
    return createConfiguration(runtimeComponent, configToWrite, null);
  }

  @Override
  public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configInstance) throws IOException, PlatformManagerException {
    ConfigurationStatus status = null;
    // The protocol comes from the id's third segment; for example, "COMMON-PROXY-FTP" selects FTP.
    PROTOCOL targetProtocol = PROTOCOL.fromName(extractProtocolNameFromInstanceId(configInstance.getId()));
    
    // The ALL protocol represents the system proxy settings and is never deleted.
    if (PROTOCOL.ALL == targetProtocol) {
      status = ConfigurationStatus.NOT_DELETED;
    }
    else {
      // Every key of the protocol is removed, skipping the null ones, and the file is rewritten.
      // DELETED is returned even if none of the keys were present, and the Eclipse proxy-service
      // flag is left untouched.
      Properties props = readPropsFromConfigFile(runtimeComponent);
      removeProperty(targetProtocol.getHost(), props);
      removeProperty(targetProtocol.getPort(), props);
      removeProperty(targetProtocol.getNonProxyHosts(), props);
      removeProperty(targetProtocol.getUserName(), props);
      removeProperty(targetProtocol.getPassword(), props);
      removeProperty(targetProtocol.getEnabled(), props);
      writePropsToConfigFile(runtimeComponent, props);
      status = ConfigurationStatus.DELETED;
    }     
    return status;
  }

  @Override
  public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configInstance, ConfigurationStatus status, ConfigurationSecurityContext securityContext) 
      throws IOException, PlatformManagerException {
    // The Proxy is always built, but it is returned only if a host ends up set.
    Proxy result = null;
    result = new Proxy();
    Properties props = readPropsFromConfigFile(runtimeComponent);
    PROTOCOL targetProtocol = PROTOCOL.fromName(extractProtocolNameFromInstanceId(configInstance.getId()));

    String host = getProperty(targetProtocol.getHost(), props);
    String port = getProperty(targetProtocol.getPort(), props);
    String nonProxyHosts = getProperty(targetProtocol.getNonProxyHosts(), props);
    String username = getProperty(targetProtocol.getUserName(), props);
    String password = getProperty(targetProtocol.getPassword(), props);
    String isEnabled = getProperty(targetProtocol.getEnabled(), props);

    // Alias and protocol both receive the upper-case constant name, whatever case the id used.
    result.setAlias(targetProtocol.getName());
    result.setProtocol(targetProtocol.getName());
    
    // proxy with a configured host
    if (null != host) {
      result.setHost(host);
      if(null != port) {
        // Integer.decode also accepts hex and leading-zero octal, so "8080" gives 8080, "0x50"
        // gives 80 and "010" gives 8. A non-numeric port throws NumberFormatException.
        result.setPort(Integer.decode(port));
      }
      if (null != nonProxyHosts)
        result.setNonProxyHosts(nonProxyHosts);
      if(null != username) {
        result.setUsername(username);
      }
      // The password is returned only encrypted through a supplied security context; without one
      // it is left out.
      if(null != password && null != securityContext) {
        result.setPassword(securityContext.encrypt(password));
      }
      result.setEnabled(true);
    }
    // systemProxy with at most the 'enabled' flag configured
    else if (createSystemProxy(targetProtocol)) {
      result.setHost("noHost"); //placeholder host, so that the system proxy entry is returned
      // Boolean.valueOf is true only for "true" in any case. An absent or empty flag gives false,
      // as does any other text such as "yes".
      result.setEnabled(null != isEnabled && !isEnabled.isEmpty() ? Boolean.valueOf(isEnabled) : false);
    }

    //a proxy without host is not configured
    return (result.getHost() == null ? null : result);
  }

  // True here only for ALL; a subclass can override it to choose which host-less protocols still
  // yield an entry.
  protected boolean createSystemProxy(PROTOCOL targetProtocol) {
    return null != targetProtocol.getEnabled();
  }

  @Override
  public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configInstance, Object configToWrite, 
      ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {
    Proxy newConfiguration = (Proxy) configToWrite;
    // A null configuration writes nothing and reports CURRENT.
    ConfigurationStatus status = ConfigurationStatus.CURRENT;
    if(null != newConfiguration) {
      Properties props = readPropsFromConfigFile(runtimeComponent);
      setProperty(ECLIPSE_PROXY_SERVICE_PROP, Boolean.FALSE.toString(), props);
      PROTOCOL targetProtocol = PROTOCOL.fromName(extractProtocolNameFromInstanceId(configInstance.getId()));
      setProperty(targetProtocol.getHost(), newConfiguration.getHost(), props);
      // A missing or non-positive port falls back to the protocol default; for example, HTTPS with
      // port 0 is written as "443". For ALL the port key is null, so nothing is stored.
      int portVal = (null != newConfiguration.getPort() && newConfiguration.getPort() > 0) ? newConfiguration.getPort() : targetProtocol.getDefaultPortValue();
      setProperty(targetProtocol.getPort(), String.valueOf(portVal), props);
      setProperty(targetProtocol.getNonProxyHosts(), newConfiguration.getNonProxyHosts(), props);
      setProperty(targetProtocol.getUserName(), newConfiguration.getUsername(), props);
      // With a security context the incoming password is decrypted before storage; without one it
      // is written as given. A null password removes the key.
      String pass = newConfiguration.getPassword();
      if(securityContext != null) {
        pass = securityContext.decrypt(pass);
      }
      setProperty(targetProtocol.getPassword(), pass, props);
      // Only ALL has an enabled key, so only ALL records this flag, for example
      // "java.net.useSystemProxies=true".
      setProperty(targetProtocol.getEnabled(), String.valueOf(newConfiguration.isEnabled()), props);
      writePropsToConfigFile(runtimeComponent, props);
      // Any write reports PENDING_RESTART.
      status = ConfigurationStatus.PENDING_RESTART;
    }
    return status;
  }

  @Override
  public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configToWrite, 
      ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {
    ConfigurationInstance result = null;
    Proxy newConfiguration = (Proxy)configToWrite;
    if (null != newConfiguration) {
      //Include unconfigured protocols, so that the new proxy can be matched to its instance.
      Collection<ConfigurationInstance> installedProxies = getConfigurationInstances(runtimeComponent, false);
      // The protocol text is used verbatim and compared case-sensitively below, so a Proxy with
      // protocol "http" builds "COMMON-PROXY-http", matches no instance, and create returns null.
      String protocolInstanceId = String.format(INSTANCE_ID_TEMPLATE, newConfiguration.getProtocol());
      for(ConfigurationInstance existingProxyInstance : installedProxies) {
        if(existingProxyInstance.getId().equals(protocolInstanceId)) {
          // The status returned by update is discarded; the caller gets the matching instance, or
          // null when the configuration is null or no protocol matches.
          updateConfiguration(runtimeComponent, existingProxyInstance, configToWrite, securityContext);
          result = existingProxyInstance;
          break;
        }
      }
    }
    return result;
  }
  
}
