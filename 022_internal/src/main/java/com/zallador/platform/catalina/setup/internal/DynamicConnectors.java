/*
 * Lets Configuration Admin create Catalina connectors by publishing itself as a
 * ManagedServiceFactory under two PIDs, one for http and one for https. Each updated call replaces
 * the connector for its pid. It builds a Connector for the configured protocol and applies each
 * configuration entry to it. It then hands the connector to a DynamicConnectorRegistration, which
 * adds it to Catalina and registers it as an OSGi service. deleted reverses this for one pid, and
 * close unregisters both factories before deleting every remaining connector.
 */
package com.zallador.platform.catalina.setup.internal;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.Service;
import org.apache.catalina.connector.Connector;
import org.apache.tomcat.util.IntrospectionUtils;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.cm.ManagedServiceFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicConnectors implements ManagedServiceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(DynamicConnectors.class);

    /**
     * Sent as the server header value of each dynamic connector unless the configuration supplies
     * its own "server" entry.
     */
    public static final String TOMCAT_SERVER_NAME = "ZallaDor-Runtime";

    public static final String TOMCAT_SERVER_HEADER_PROP = "server";
    public static final String TOMCAT_PROTOCOL_PROP = "protocol";

    public static final String HTTPS_PID = "com.zallador.catalina.connector.https.pid";
    public static final String HTTP_PID = "com.zallador.catalina.connector.http.pid";

    private final BundleContext bc;
    private final Service catalina;

    /**
     * Keyed by configuration pid. An entry is stored only after its registration opened
     * successfully.
     */
    private final Map<String, ConnectorRegistration> connectors;

    private ServiceRegistration<ManagedServiceFactory> plainReg;
    private ServiceRegistration<ManagedServiceFactory> secureReg;

    /**
     * Construct a {@link DynamicConnectors} instance.
     *
     * @param bc      OSGi Bundle Context for registering service at.
     * @param catalina Catalina instance to wire the connectors to.
     */
    public DynamicConnectors(final BundleContext bc, final Service catalina) {
        this.bc = bc;
        this.catalina = catalina;

        this.connectors = new HashMap<>();
    }

    public boolean isDynamicConnector(final Connector con) {
        // Compares by identity, so it matches only the exact Connector objects created in updated.
        return connectors.values().stream().anyMatch(reg -> reg.getConnector() == con);
    }

    public synchronized void open() {
        Hashtable<String, Object> plainProps = new Hashtable<>();
        // Both registrations expose this same object, and updated treats configurations from
        // either pid alike.
        plainProps.put(Constants.SERVICE_PID, HTTP_PID);

        this.plainReg = bc.registerService(ManagedServiceFactory.class, this, plainProps);

        Hashtable<String, Object> secureProps = new Hashtable<>();
        secureProps.put(Constants.SERVICE_PID, HTTPS_PID);

        this.secureReg = bc.registerService(ManagedServiceFactory.class, this, secureProps);
    }

    public synchronized void close() {
        // An IllegalStateException means the registration is no longer valid and is ignored, so
        // close can still delete the connectors.
        try {
            plainReg.unregister();
        } catch (IllegalStateException e) {
            /*ignore*/
        }
        plainReg = null;

        try {
            secureReg.unregister();
        } catch (IllegalStateException e) {
            /*ignore*/
        }
        secureReg = null;

        // Copies the keys first, because deleted removes entries from the HashMap during the loop.
        for (String pid : connectors.keySet().toArray(new String[connectors.keySet().size()])) {
            this.deleted(pid);
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return "Dynamic Catalina Connectors";
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void updated(final String pid, final Dictionary props)
            throws ConfigurationException {
        // remove already registered one
        this.deleted(pid);

        // Returns null when the configuration has no protocol entry, which selects the default
        // protocol below.
        String protocol = resolveProperty(TOMCAT_PROTOCOL_PROP, props.get(TOMCAT_PROTOCOL_PROP));
        if (protocol == null) {
            protocol = "com.zallador.platform.catalina.connector.Http11NioProtocolCheckSSLBeforeBind";
            LOG.debug("Protocol for connector is not specified, then use our own: {}", protocol);
        }

        Connector con = new Connector(protocol);
        // Set before the configuration loop, so a "server" key in the configuration overrides it.
        con.setProperty(TOMCAT_SERVER_HEADER_PROP, TOMCAT_SERVER_NAME);

        Enumeration keys = props.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String val = resolveProperty(key, props.get(key));

            // First tries a setter on the Connector itself, then falls back to
            // Connector.setProperty. A key both reject is only logged at trace level, with the
            // three password keys masked.
            if (IntrospectionUtils.setProperty(con, key, val)) {
                continue;
            }

            if (con.setProperty(key, val)) {
                continue;
            }

            LOG.trace("Connector rejected setProperty({}, {})", key, SECURE_TOKENS.contains(key) ? "****" : val);
        }

        // Passes the raw configuration on. Any char[] values in it have already been zeroed in
        // place by resolveProperty.
        ConnectorRegistration reg = new DynamicConnectorRegistration(bc, catalina, con, props);
        // If the connector fails to start, open throws ConfigurationException before the put. The
        // pid then stays unregistered and the error reaches Configuration Admin.
        reg.open();

        connectors.put(pid, reg);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void deleted(final String pid) {
        // Removing before closing makes a repeated deleted for the same pid, or an unknown pid,
        // return without effect.
        ConnectorRegistration reg = connectors.remove(pid);
        if (reg == null) {
            return;
        }

        reg.close();
    }

    /**
     * Keys whose values are masked in trace logs and noted in debug logs.
     */
    private static final List<String> SECURE_TOKENS = Arrays.asList("keystorePass", "keyPass", "truststorePass");

    /**
     * Converts a configuration value to a String: null stays null, a char[] is copied into a
     * String and then zeroed in place, and anything else goes through String.valueOf. For example,
     * char[]{'a','b'} yields "ab", and the caller's array afterwards holds two '\0' characters.
     */
    private static String resolveProperty(final String key, final Object val) {
        if (val == null) {
            return null;
        }

        if (val instanceof char[]) {
            if (SECURE_TOKENS.contains(key)) {
                LOG.debug("Secured token received for key: " + key);
            }

            char[] pass = (char[]) val;
            String res = new String(pass);

            // overwrite the char[] with zeros
            System.arraycopy(new char[pass.length], 0, pass, 0, pass.length);

            return res;
        }

        return String.valueOf(val);
    }

    /**
     * Ties the OSGi registration to Catalina: the connector is added to Catalina before the
     * service is registered, and removed and destroyed after it is unregistered.
     */
    private static class DynamicConnectorRegistration extends ConnectorRegistration {

        private final Service catalina;

        private final Dictionary<String, Object> config;

        public DynamicConnectorRegistration(final BundleContext bc, final Service catalna, final Connector con,
                                            final Dictionary<String, Object> config) {
            super(bc, con);
            this.catalina = catalna;

            this.config = config;
        }

        /** {@inheritDoc} */
        @Override
        protected void registering(final Dictionary<String, Object> props, final Connector con) throws
                ConfigurationException {
            // Copies every configuration entry into the service properties.
            // ConnectorRegistration.open then lowercases the keys and turns the values into
            // strings, and properties read from the connector overwrite any clashing keys.
            Enumeration<String> keys = config.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                props.put(key, config.get(key));
            }

            LOG.debug("Adding connector {} to server {}", con, catalina);

            catalina.addConnector(con);

            // Tests the state the connector is in after addConnector. One that is not available is
            // removed and destroyed so it does not stay attached to Catalina.
            if (!con.getState().isAvailable()) {
                LOG.error("Connector {} added to server {}, but did not become available. Destroying it. " +
                        "Please check connector configuration", con, catalina);

                try {
                    catalina.removeConnector(con);
                } finally {
                    try {
                        con.destroy();
                    } catch (LifecycleException e) {
                        /*can't do anything about this*/
                    }
                }

                // Throwing here stops open before the service is registered. The source argument
                // comes from a "com.zallador.config.source" configuration entry and is null when
                // that entry is absent.
                throw new ConfigurationException((String) props.get("com.zallador.config.source"),
                        "Connector added to server, but did not become available");
            }
        }

        /** {@inheritDoc} */
        @Override
        protected void unregistered(final Dictionary<String, Object> props, final Connector con) {
            LOG.debug("Removing connector {} from server {}", con, catalina);
            try {
                // The finally block makes destroy run even if removal throws. LifecycleExceptions
                // from destroy are ignored.
                catalina.removeConnector(con);
            } finally {
                try {
                    con.destroy();
                } catch (LifecycleException e) {
                    /*can't do anything about this*/
                }
            }
        }
    }
}
