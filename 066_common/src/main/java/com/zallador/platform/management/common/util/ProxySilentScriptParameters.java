package com.zallador.platform.management.common.util;

import com.zallador.platform.management.common.util.ProxyCommandLineParameters.Protocol;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ProxySilentScriptParameters {
    private static final String PROXY_HOST = "proxyHost";
    private static final String PROXY_PORT = "proxyPort";
    private static final String PROXY_USER = "proxyUsername";
    private static final String PROXY_PASS = "proxyPassword";
    private static final String PROXY_PROTOCOL = "proxyProtocol";
    
    private static final Map<String, String> argumentToProperty;
    private static final Map<Protocol, String> protocolToName;
    static {
        // HTTP and SOCKS argument names point to the same property keys. This works because the
        // command line map only ever holds one protocol's arguments.
        argumentToProperty = new HashMap<String, String>();
        argumentToProperty.put(ProxyCommandLineParameters.HTTP_HOST_ARGUMENT, PROXY_HOST);
        argumentToProperty.put(ProxyCommandLineParameters.HTTP_PORT_ARGUMENT, PROXY_PORT);
        argumentToProperty.put(ProxyCommandLineParameters.HTTP_USER_ARGUMENT, PROXY_USER);
        argumentToProperty.put(ProxyCommandLineParameters.HTTP_PASS_ARGUMENT, PROXY_PASS);
        argumentToProperty.put(ProxyCommandLineParameters.SOCKS_HOST_ARGUMENT, PROXY_HOST);
        argumentToProperty.put(ProxyCommandLineParameters.SOCKS_PORT_ARGUMENT, PROXY_PORT);
        
        
        // ALL is left out, so it never becomes a script protocol value.
        protocolToName = new EnumMap<Protocol, String>(Protocol.class);
        protocolToName.put(ProxyCommandLineParameters.Protocol.HTTP, ProxyCommandLineParameters.Protocol.HTTP.getName());
        protocolToName.put(ProxyCommandLineParameters.Protocol.HTTPS, ProxyCommandLineParameters.Protocol.HTTPS.getName());
        protocolToName.put(ProxyCommandLineParameters.Protocol.SOCKS, ProxyCommandLineParameters.Protocol.SOCKS.getName());
    }
    
    /**
     * Returns the sumScript properties that include the proxy 
     * server information. 
     * 
     * @param proxyInfos 
     * @return the map that contains the properties for the sum script. 
     * The map is never null. In case there is no proxy it is empty. 
     * The map looks like 'proxyHost' => 'proxy.example',
     *                     'proxyPort' => '8080',
     *                     'proxyUsername' => 'MyUserName',
     *                     'proxyPassword' => 'MyPass',
     *                     'proxyProtocol' => 'HTTP'
     */
    public static Map<String,String> getSumScriptProperties(final Collection<ProxyInfoBuilder> proxyInfos) {
        return getSumScriptProperties(proxyInfos, true);
    }
    
    /**
     * Returns the sumScript properties that include the proxy 
     * server information. 
     * 
     * @param proxyInfos 
     * @return the map that contains the properties for the sum script. 
     * The map is never null. In case there is no proxy it is empty. 
     * The map looks like 'proxyHost' => 'proxy.example',
     *                     'proxyPort' => '8080',
     *                     'proxyUsername' => 'MyUserName',
     *                     'proxyPassword' => 'MyPass',
     *                     'proxyProtocol' => 'HTTP'
     */
    public static Map<String,String> getSumScriptProperties(final Collection<ProxyInfoBuilder> proxyInfos, final boolean filterIfUsingSystem) {
        final Map<String,String> result = new HashMap<String, String>();
        
        final Map<String,String> commandLineArguments = ProxyCommandLineParameters.getCommandLineParametersAsProperties(proxyInfos, filterIfUsingSystem);
        // The protocol is taken from the first enabled, recognised non-ALL entry, the same entry
        // that supplies the arguments.
        final String protocol = getProtocol(proxyInfos);
        
        // With no protocol, or with no arguments (for example when an ALL proxy is enabled), the
        // result stays empty.
        if (null != protocol
                && ! commandLineArguments.isEmpty()) {
            result.put(PROXY_PROTOCOL, protocol);
            for (Map.Entry<String, String> argument : commandLineArguments.entrySet()) {
                // Every key from the command line map has a mapping, so no null key is stored.
                result.put(
                        argumentToProperty.get(argument.getKey()), 
                        argument.getValue());
            }
        }
        
        return result;
    }
    
    /**
     * Returns the installer script properties that include the proxy 
     * server information. 
     * 
     * @param proxyInfos 
     * @return the map that contains the properties for the installer script. 
     * The map is never null. In case there is no proxy it is empty. 
     * The map looks like 'ProxyHost' => 'proxy.example',
     *                     'ProxyPort' => '8080',
     *                     'ProxyUser' => 'MyUserName',
     *                     'ProxyPass' => 'MyPass'
     */
    public static Map<String,String> getInstallerScriptProperties(final Collection<ProxyInfoBuilder> proxyInfos) {
        final Map<String,String> result = new HashMap<String, String>();
        
        // This always uses the filtering overload, so an enabled ALL entry gives an empty map.
        final Map<String,String> commandLineArguments = ProxyCommandLineParameters.getCommandLineParametersAsProperties(proxyInfos);

        for (Map.Entry<String, String> parameter : commandLineArguments.entrySet()) {
            // Capitalises the first letter only, e.g. "proxyHost" becomes "ProxyHost" and
            // "socksProxyPort" becomes "SocksProxyPort". Locale.US keeps the case change the same
            // under every default locale.
            String key = String.format("%s%s", 
                    parameter.getKey().substring(0, 1).toUpperCase(Locale.US), 
                    parameter.getKey().substring(1)); 
            result.put(key, parameter.getValue());
        }
        
        return result;
    }
    
    /**
     * @param proxyInfos a list with proxyInfo object with the informations for the different kind of protocols.
     * @return the protocol that should be passed to the SUM script. 
     */
    private static String getProtocol(final Collection<ProxyInfoBuilder> proxyInfos) {
        String result = null;
        for (ProxyInfoBuilder info : proxyInfos) {
            // Protocol names are matched without regard to case. Unknown names and disabled
            // entries are skipped.
            Protocol protocol = ProxyCommandLineParameters.Protocol.fromName(info.getProtocol());
            if (Boolean.TRUE.equals(info.isEnabled())
                    && null != protocol
                    && Protocol.ALL != protocol) {
                result = protocolToName.get(protocol);
                break;
            }
        }
        
        return result;
    }
}
