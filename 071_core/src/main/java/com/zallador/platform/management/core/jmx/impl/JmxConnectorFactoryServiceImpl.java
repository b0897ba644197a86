/*
 * Caches one JMX connector per runtime component, first resolving non-PROCESS children to their
 * parent so that children share the parent's connection. On a cache miss it builds a connector:
 * for the "OSGI-SPM" component or its children an in-process wrapper, otherwise an RMI connection
 * to an enabled JMX port, either the one passed in or one loaded from the COMMON-PORTS
 * configuration, with host, credentials and optional SSL sockets resolved from that port. A
 * connection listener evicts the cached entry when the connection closes, fails or loses
 * notifications. Services are held in AtomicReferences that OSGi dynamic binding sets and clears.
 * activate must run before any lookup because it creates the map, and deactivate closes every
 * cached connector.
 */
package com.zallador.platform.management.core.jmx.impl;

import com.zallador.platform.management.common.exceptions.JmxConnectionNotAvailableException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.inventory.InventoryService;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.security.CredentialsService;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;
import com.zallador.platform.management.configuration.common.types.portsettings.Property;
import com.zallador.platform.management.core.cfg.ConfigurationManagerSpiRegistry;
import com.zallador.platform.management.core.jmx.JmxConnectorFactoryService;
import com.zallador.platform.management.core.jmx.handlers.JMXCredentialsHandler;
import com.zallador.platform.management.core.jmx.handlers.JMXCredentialsHandlerFactory;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.security.authz.AuthorizationService;
import com.zallador.security.identity.InternalSecurityTokenService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;
import javax.rmi.ssl.SslRMIClientSocketFactory;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Implementation for JmxConnectorFactoryService.
 *
 */
@Component(service = JmxConnectorFactoryService.class)
public class JmxConnectorFactoryServiceImpl implements JmxConnectorFactoryService {

    /**
     * Environment key that the RMI JNDI provider reads for a client socket factory; it is set only
     * for SSL ports.
     */
    private static final String COM_SUN_JNDI_RMI_FACTORY_SOCKET = "com.sun.jndi.rmi.factory.socket";
    private static final String JMX_SERVICE_URL = "service:jmx:rmi://%1$s:%2$s/jndi/rmi://%1$s:%2$s/jmxrmi";
    private static Logger logger = LoggerFactory.getSlf4jLogger(JmxConnectorFactoryServiceImpl.class);

    /**
     * Compared case-insensitively with the component id and its runtime parent id to choose the
     * in-process connector.
     */
    private static final String OSGI_SPM =  "OSGI-SPM";
    /**
     * Dynamic references can be rebound while the component runs, so each reader calls get() at
     * use time and sees either the current service or null.
     */
    private AtomicReference<InventoryService> inventoryService = new AtomicReference<InventoryService>();
    private AtomicReference<CredentialsService> credentialsService = new AtomicReference<CredentialsService>();
    private AtomicReference<AuthorizationService> authorizationService = new AtomicReference<AuthorizationService>();
    private AtomicReference<InternalSecurityTokenService> internalSecurityTokenService = new AtomicReference<InternalSecurityTokenService>();
    private AtomicReference<ConfigurationManagerSpiRegistry> configurationManagerSpiRegistryRef = new AtomicReference<ConfigurationManagerSpiRegistry>();
    // this map holds a connection per runtime component
    private ConcurrentHashMap<RuntimeComponent, WrappedJMXConnector> componentConnectionMap;
    
    /**
     * Protocol value that marks a port as JMX; the comparison is case-sensitive.
     */
    private static final String JMX_PROTOCOL_NAME = "JMX";
    
    /**
     * Optional, so the reference may be null; it is read only when a non-OSGI-SPM component needs
     * its port loaded from configuration.
     */
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationManagerSpiRegistry")
    public void setConfigurationManagerSpiRegistry(ConfigurationManagerSpiRegistry configurationManagerSpiRegistry) {
    	configurationManagerSpiRegistryRef.set(configurationManagerSpiRegistry);
	}    

	public void unsetConfigurationManagerSpiRegistry(ConfigurationManagerSpiRegistry configurationManagerSpiRegistry) {
		// compareAndSet clears the reference only if the departing service is still the current
		// one, so an unbind that arrives after a replacement bind keeps the new service.
		configurationManagerSpiRegistryRef.compareAndSet(configurationManagerSpiRegistry, null);
	}
    
    @Activate
    public void activate() {
        // The map exists only from activation onward; a lookup before activate would fail on the
        // null map.
        componentConnectionMap = new ConcurrentHashMap<RuntimeComponent, WrappedJMXConnector>();
    }

    @Deactivate
    public void deactivate() {
        // With no cached connectors there is nothing to close.
        if (componentConnectionMap.isEmpty()) {
            return;
        }
        // ConcurrentHashMap iteration tolerates concurrent removal, so closeJmxConnector removing
        // entries inside this loop does not throw.
        for (Map.Entry<RuntimeComponent, WrappedJMXConnector> entry : componentConnectionMap.entrySet()) {
            try {

                RuntimeComponent rc = entry.getKey();
                // Goes through the same remove-then-close path as an explicit close; a failure on
                // one entry is logged and the loop moves on to the next.
                closeJmxConnector(rc);

            } catch (Exception e) {
                logger.warn("JMXConnector failed to close gracefully. Runtime Component [{}], JmxConnector [{}] ",entry.getKey(), entry.getValue());
            }
        }
        componentConnectionMap = null;
    }

    @Override
    public JMXConnector getJmxConnector(RuntimeComponent rc) throws IOException, PlatformManagerException {
        // A null port makes createJmxConnector look the port up in configuration.
        return getJmxConnector(rc, null);
    }

    @Override
    public JMXConnector getJmxConnector(RuntimeComponent rc, Port jmxPort) throws IOException, PlatformManagerException {

        // The cache is keyed by the parent, so every child of one process gets the same connector.
        RuntimeComponent parentRuntimeComponent = getParentRuntimeComponent(rc);

        // The port only matters on a cache miss; when a connector is already cached for the
        // parent, it is returned whatever port is passed.
        return putIfAbsent(parentRuntimeComponent, jmxPort);
    }

    /**
     * Two threads can both miss and each build a connector; putIfAbsent lets only one be stored,
     * and the other is closed, so every caller gets the mapped instance.
     */
    private WrappedJMXConnector putIfAbsent(RuntimeComponent parentRuntimeComponent, Port jmxPort) throws PlatformManagerException, IOException {
        WrappedJMXConnector wrapperJmxConnector =  componentConnectionMap.get(parentRuntimeComponent);

        if (wrapperJmxConnector == null) {
            WrappedJMXConnector newJmxConnector = createJmxConnector(parentRuntimeComponent, jmxPort);
            // The listener is added before the connector is published, so a close or failure right
            // after insertion still evicts the entry.
            addClosedJmxConnectionNotificationListener(newJmxConnector, parentRuntimeComponent);

            // set and get the actual connection
            wrapperJmxConnector = componentConnectionMap.putIfAbsent(parentRuntimeComponent, newJmxConnector);

            // if this is the first connection
            if (wrapperJmxConnector == null) {
                wrapperJmxConnector = newJmxConnector;
            } else {
                try {
                    // The losing connector's close notification triggers a conditional remove that
                    // does not match the winner's entry, so the winner stays cached.
                    newJmxConnector.closeWrappedJmxconnector();
                } catch (Exception e) {
                    logger.warn("JMXConnector failed to close gracefully. Runtime Component [{}], JmxConnector [{}] ", parentRuntimeComponent, newJmxConnector);
                }
            }
        }

        return wrapperJmxConnector;
    }

    @Override
    public void closeJmxConnector(RuntimeComponent rc) throws IOException, PlatformManagerException {

        RuntimeComponent parentRuntimeComponent = getParentRuntimeComponent(rc);

        // The entry is removed before closing so that no other caller is handed a connector that
        // is being closed.
        WrappedJMXConnector jmxConnector = componentConnectionMap.remove(parentRuntimeComponent);

        if (jmxConnector != null) {
            jmxConnector.closeWrappedJmxconnector();
        }
    }

    private boolean isJmxEnabledPort(Port cJmxPort) {
        // A null isEnabled is treated as disabled, and it is checked before unboxing to avoid a
        // NullPointerException.
        return JMX_PROTOCOL_NAME.equals(cJmxPort.getProtocol())
                && cJmxPort.isEnabled() != null
                && cJmxPort.isEnabled();
    }

    /**
     * Builds a new connector but never touches the cache; putIfAbsent decides whether it is kept.
     */
    private WrappedJMXConnector createJmxConnector(RuntimeComponent rc, Port jmxPort) throws IOException, PlatformManagerException {

        String runtimeComponentId = rc.getId();

        logger.debug("Looking for a valid JMX port configuration for runtime component with id: {}",
                runtimeComponentId);

        // For example, the id "osgi-spm" matches, and so does a child whose runtime parent id is
        // "OSGI-SPM".
        boolean isOsgiSpm = (OSGI_SPM.equalsIgnoreCase(rc.getId()) || 
				        		(rc.getRuntimeParentId() != null && OSGI_SPM.equalsIgnoreCase(rc.getRuntimeParentId())));        		

        if (! isOsgiSpm) { 

        	// An explicit port skips the configuration lookup entirely.
        	if (jmxPort == null) {
	        	
        	
            	// The first lambda accepts settings with at least one enabled JMX port. The second
            	// picks the first enabled JMX port in the list.
            	jmxPort = configurationManagerSpiRegistryRef.get().load(runtimeComponentId,  "COMMON-PORTS", PortSettings.class, 
            			(PortSettings ps) -> {
            				for(Port cJmxPort : ps.getPort()){
            					if(isJmxEnabledPort(cJmxPort)){
            						return true;
            					}
            				}
            				return false;
            			},
            			(PortSettings ps) -> {
            				for(Port cJmxPort : ps.getPort()){
            					if(isJmxEnabledPort(cJmxPort)){
            						return cJmxPort;
            					}
            				}
            				return null;
            			}
            	);
        	}
            

            // Reached when the configuration has no enabled JMX port for the component.
            if (null == jmxPort) {
                throw new PlatformManagerException("SPMCORE0007", new Object[] {runtimeComponentId}, JmxConnectorFactoryServiceImpl.class);
            }

            Integer jmxPortNumber = jmxPort.getNumber();
            String jmxHost = getHost(jmxPort);

            logger.debug("Found a valid JMX port." + "Getting a JMX connection for {}:{}.",jmxHost,jmxPortNumber);

            // Credentials are looked up by port alias, so different ports on one component can
            // authenticate differently.
            UserCredentials credentials = getCredentials(rc, jmxPort);
            // SSL sockets are used only when the port has SSL settings with client auth set; SSL
            // settings without client auth connect over plain sockets.
            boolean ssl = (jmxPort.getSSL() != null && jmxPort.getSSL().getClientAuth() != null);

            JMXConnector wrappedJmxConnector = createJmxConnector(jmxHost, jmxPortNumber, credentials, ssl);
            // The raw connector is wrapped so it can be cached and closed as a
            // WrappedJMXConnector.
            return new JMXConnectorWrapper(wrappedJmxConnector);
        } else {
            // the OSGi SPM itself is reached in-process, without a remote JMX connection
            return new InProcMBeanJMXConnectorWrapper(authorizationService.get(), internalSecurityTokenService.get());            
        }        
    }

    private JMXConnector createJmxConnector(String host, Integer port, UserCredentials credentials, boolean ssl) throws IOException, PlatformManagerException {

        // prepare connection information
        String serviceURL = String.format(JMX_SERVICE_URL, host, port);
        JMXServiceURL jmxURL = new JMXServiceURL(serviceURL);

        Map<String, Object> jmxEnvironment = new HashMap<String, Object>();

        // When credentials are present, the handler chosen by authentication type supplies the
        // environment map, and the SSL and context entries below are added to that map.
        if (credentials != null) {            
            JMXCredentialsHandlerFactory handlerFactory = new JMXCredentialsHandlerFactory( authorizationService.get(), internalSecurityTokenService.get());
            JMXCredentialsHandler credsHandler = handlerFactory.createJMXCredentialsHandler(credentials.getAuthenticationType());
            jmxEnvironment = credsHandler.handleCredentials(credentials);
        }

        // detect socket type
        if (ssl) {
            jmxEnvironment.put(COM_SUN_JNDI_RMI_FACTORY_SOCKET, new SslRMIClientSocketFactory());
        }
        // Always set, so the JNDI part of the service URL is resolved against an RMI registry.
        jmxEnvironment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");

        // get connector
        try {
            return JMXConnectorFactory.connect(jmxURL, jmxEnvironment);
        } catch (IOException e) {
            // The IOException is rethrown with the service URL so the failing endpoint is
            // identifiable.
            throw new JmxConnectionNotAvailableException(serviceURL, e, JmxConnectorFactoryServiceImpl.class);
        }
    }

    /**
     * The runtime component is passed as the handback, so the listener knows which cache key to
     * evict.
     */
    private void addClosedJmxConnectionNotificationListener(final JMXConnector jmxConnector, final RuntimeComponent runtimeComponent) {
        jmxConnector.addConnectionNotificationListener(new NotificationListener() {
            @Override
            public void handleNotification(Notification notification, Object handback) {
                String notificationType = notification.getType();

                if (isNonActiveConnectionNotification(notificationType)) {
                    // Two-argument remove evicts only if the key still maps to this very
                    // connector, so a replacement connector is never evicted by an old one's
                    // notification.
                    componentConnectionMap.remove(handback, jmxConnector);
                }
            }
        }, null, runtimeComponent);
    }

    private boolean isNonActiveConnectionNotification(String notificationType) {
        // Lost notifications are treated like a closed or failed connection, so the next request
        // creates a fresh connector.
        return JMXConnectionNotification.CLOSED.equals(notificationType) ||
                JMXConnectionNotification.FAILED.equals(notificationType) ||
                JMXConnectionNotification.NOTIFS_LOST.equals(notificationType);
    }
    
    private UserCredentials getCredentials(RuntimeComponent rc, Port jmxPort) throws PlatformManagerException{

        String runtimeComponentId = rc.getId();
        String portAlias = jmxPort.getAlias();
        // The lookup key is a wildcard, the component id, and the port alias, or a wildcard when
        // the port has no alias.
        UserCredentials credentials = credentialsService.get().getCredentials(new String[] {"*", runtimeComponentId, (portAlias != null) ? portAlias : "*"});
        logger.debug("JmxConnector for {} credentials authentication type: {}", runtimeComponentId, credentials.getAuthenticationType());

        return credentials;
    }

    private RuntimeComponent getParentRuntimeComponent(RuntimeComponent rc) throws PlatformManagerException {

        // PROCESS components keep their own connection even if they have a parent; other
        // components with a parent id resolve one level up through the inventory.
        if (rc.getCategory() != Category.PROCESS && rc.getRuntimeParentId() != null) {
            // this is child RU. Lets get the JMX connection of its parent instead
            String runtimeParentId = rc.getRuntimeParentId();
            return  inventoryService.get().getRuntimeComponent(runtimeParentId);
        }
        return rc;
    }

    /**
     * Host order is bind address, then the first HOST extended property (matched
     * case-insensitively), then localhost.
     */
    private String getHost(Port port) {
        if(port.getBindAddress()!=null){
            return port.getBindAddress();
        }
        else if(port.getExtendedProperties() != null){
            List<Property> properties = port.getExtendedProperties().getProperty();
            for(Property property: properties){
                if( "HOST".equalsIgnoreCase(property.getName())){ //$NON-NLS-1$
                    return property.getValue();
                }
            }
        }
        logger.debug("Host interface not specified in the port configuration; Using localhost instead."); //$NON-NLS-1$
        return "localhost"; //$NON-NLS-1$
    }

    public void unsetInventoryService(InventoryService inventoryService) {
        this.inventoryService.compareAndSet(inventoryService, null);
    }

    /**
     * Default cardinality makes this reference mandatory, unlike the optional configuration
     * registry and token service.
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetInventoryService")
    public void setInventoryService(InventoryService inventoryService) {
        this.inventoryService.set(inventoryService);
    }

    public void unsetCredentialsService(CredentialsService credentialsService) {
        this.credentialsService.compareAndSet(credentialsService, null);
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetCredentialsService")
    public void setCredentialsService(CredentialsService credentialsService) {
        this.credentialsService.set(credentialsService);
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetAuthorizationService")
    public void setAuthorizationService(AuthorizationService authorizationService) {
        this.authorizationService.set(authorizationService);
    }

    public void unsetAuthorizationService(AuthorizationService authorizationService) {
        this.authorizationService.compareAndSet(authorizationService, null);
    }

    /**
     * Optional, so the in-process wrapper and credential handlers may receive null here.
     */
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC, unbind = "unsetInternalSecurityTokenService")
    public void setInternalSecurityTokenService(InternalSecurityTokenService internalSecurityTokenService) {
        this.internalSecurityTokenService.set(internalSecurityTokenService);
    }

    public void unsetInternalSecurityTokenService(InternalSecurityTokenService internalSecurityTokenService) {
        this.internalSecurityTokenService.compareAndSet(internalSecurityTokenService, null);
    }

}
