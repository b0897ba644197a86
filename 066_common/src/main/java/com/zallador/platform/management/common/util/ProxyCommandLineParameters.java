package com.zallador.platform.management.common.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The following class provides the capabilities of defining a proxy server.
 * It mostly generates the parameters for the command line. 
 *
 */
public class ProxyCommandLineParameters {
    /**
     * The format of the parameters. The format is -%s %s in order to correspond to the 
     * command line syntax for the standalone java application. 
     */
    static final String PARAMETER_FORMAT = " -%s %s";
    
    /**
     * The name of the http hostname parameter. 
     */
    static final String HTTP_HOST_ARGUMENT = "proxyHost";
    
    /**
     * The name of the http or https port parameter. 
     */
    static final String HTTP_PORT_ARGUMENT = "proxyPort";
    
    /**
     * The name of the http or https user parameter. 
     */
    static final String HTTP_USER_ARGUMENT = "proxyUser";
    
    /**
     * The name of the http or https password parameter. 
     */
    static final String HTTP_PASS_ARGUMENT = "proxyPass";
    
    /**
     * The name of the socks host name parameter. 
     */
    static final String SOCKS_HOST_ARGUMENT = "socksProxyHost";
    
    /**
     * The name of the socks host port parameter. 
     */
    static final String SOCKS_PORT_ARGUMENT = "socksProxyPort";
    
    /**
     * The enum that helps to get the different parameter
     * names for the specific protocols. 
     *
     */
    enum Protocol {
        /**
         * HTTP and HTTPS share the same argument names. Whichever of them comes first in the input
         * supplies the values.
         */
        HTTP("HTTP", HTTP_HOST_ARGUMENT, HTTP_PORT_ARGUMENT, HTTP_USER_ARGUMENT, HTTP_PASS_ARGUMENT),
        
        HTTPS("HTTPS", HTTP_HOST_ARGUMENT, HTTP_PORT_ARGUMENT, HTTP_USER_ARGUMENT, HTTP_PASS_ARGUMENT),
        
        /**
         * SOCKS has no user or password argument, so its credentials are never emitted.
         */
        SOCKS("SOCKS", SOCKS_HOST_ARGUMENT, SOCKS_PORT_ARGUMENT, null, null),
        
        /**
         * ALL has no argument names. It only acts as the switch checked by
         * findIfIsEnabledProxyAll.
         */
        ALL("ALL", null, null, null, null);
        
        private final String name;
        public String getName() { return name; }
        
        private final String host;
        public String getHost() { return host; }
        
        private final String port;
        public String getPort() { return port; }
        
        private final String userName;
        public String getUserName() { return userName; }
        
        private final String password;
        public String getPassword() { return password; }
        
        Protocol(final String name, final String host, final String port, final String userName, final String password) { 
            this.name = name; 
            this.host = host;
            this.port = port;
            this.userName = userName;
            this.password = password;
        }
        
        /**
         * Matching ignores case, so "http" and "Http" both give HTTP. An unknown or null input
         * returns null.
         */
        public static Protocol fromName(final String input) {
            Protocol result = null;
            
            for (Protocol current : Protocol.values()) {
                final String name = current.getName();
                if (null != name
                        && name.equalsIgnoreCase(input)) {
                    result = current;
                    break;
                }
            }
            
            return result;            
        }
    }
    
    /**
     * @param proxyInfos a collection of ProxyInfoBuilder objects to convert into command line parameters
     * @return the command line parameters as string. 
     */
    public static String getCommandLineParameters(final Collection<ProxyInfoBuilder> proxyInfos) {
        return getCommandLineParameters(proxyInfos, true);
    }
    
    /**
     * @param proxyInfos a collection of ProxyInfoBuilder objects to convert into command line parameters
     * @param filterIfUsingSystem if true takes into account whether there is proxy definition for all protocol that is enabled. In case there is it will return an empty string.
     * @return the command line parameters as string. 
     */
    public static String getCommandLineParameters(final Collection<ProxyInfoBuilder> proxyInfos, final boolean filterIfUsingSystem) {
        final StringBuilder result = new StringBuilder();
        
        final Map<String, String> parameters = getCommandLineParametersAsProperties(proxyInfos, filterIfUsingSystem);
        
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            // The leading space in PARAMETER_FORMAT lets entries be joined directly, e.g. "
            // -proxyHost h -proxyPort 8080". Entry order follows the HashMap and is not fixed.
            result.append(String.format(PARAMETER_FORMAT, entry.getKey(), entry.getValue()));
        }
        
        return result.toString();
    }
    
    /**
     * @param proxyInfos a collection of ProxyInfoBuilder objects to convert into command line parameters
     * @return the command line parameters as map. 
     */
    public static Map<String,String> getCommandLineParametersAsProperties(final Collection<ProxyInfoBuilder> proxyInfos) {
        return getCommandLineParametersAsProperties(proxyInfos, true);
    }
    
    /**
     * @param proxyInfos a collection of ProxyInfoBuilder objects to convert into command line parameters
     * @param filterIfUsingSystem if true takes into account whether there is proxy definition for all protocol that is enabled. In case there is it will return an empty map.
     * @return the command line parameters as map. 
     */
    public static Map<String,String> getCommandLineParametersAsProperties(final Collection<ProxyInfoBuilder> proxyInfos, final boolean filterIfUsingSystem) {
        final Map<String,String> result = new HashMap<String, String>();
        
        // An enabled ALL entry stops all output, and the result is an empty map.
        if (filterIfUsingSystem && findIfIsEnabledProxyAll(proxyInfos)) {
            return result;
        }
        
        // The order of the collection matters. Only the first enabled entry with a recognised,
        // non-ALL protocol is used.
        for (ProxyInfoBuilder proxyInfo : proxyInfos) {
            final Boolean isEnabled = isEnabled(proxyInfo);
            
            final Protocol protocol = Protocol.fromName(proxyInfo.getProtocol());
            
            // A null enabled flag counts as disabled, through isEnabled.
            if (isEnabled
                    && null != protocol
                    && Protocol.ALL != protocol) {
                final String host = proxyInfo.getHost();
                final Integer port = proxyInfo.getPort();
                final String userName = proxyInfo.getUserName();
                final String password = proxyInfo.getPassword();
                
                result.put(protocol.getHost(), host);
                // An entry that gets this far must have a port set, because its toString is
                // called.
                result.put(protocol.getPort(), port.toString());                    
                // Credentials are added only when both are non-empty and the protocol has argument
                // names for them.
                if (null != userName
                        && null != password
                        && ! userName.isEmpty()
                        && ! password.isEmpty()
                        && null != protocol.getUserName()
                        && null != protocol.getPassword()) {
                    result.put(protocol.getUserName(), userName);
                    result.put(protocol.getPassword(), password);
                }
                
                /**
                 * we break after the first definition that answers the requirements. 
                 */
                break;
            }
        }
        
        return result;
    }
    
    /**
     * @param proxyInfos a collection of ProxyInfoBuilder objects to convert into command line parameters
     * @return whether in the list of proxy infos there is a enabled proxy for all protocol
     */
    private static boolean findIfIsEnabledProxyAll(final Collection<ProxyInfoBuilder> proxyInfos) {
        // An empty collection, or one with no ALL entry, gives false.
        boolean result = false;
        
        for (ProxyInfoBuilder proxyInfo : proxyInfos) {
            // Only the first ALL entry decides. Any later ALL entries are ignored.
            final Protocol protocol = Protocol.fromName(proxyInfo.getProtocol());
            
            if (null != protocol
                    && Protocol.ALL == protocol) {
                result = isEnabled(proxyInfo);
                break;
            }
        }
        
        return result;
    }
    
    /**
     * @param proxyInfo ProxyInfoBuilder object
     * @return the enabled parameter of the objects. In case the enabled param is not set, 
     * the method returns false and not null. 
     */
    private static Boolean isEnabled(final ProxyInfoBuilder proxyInfo) {
        // Turns a null flag into FALSE so callers can unbox the result.
        return (null != proxyInfo.isEnabled()) ? proxyInfo.isEnabled() : Boolean.FALSE;
    }
}
