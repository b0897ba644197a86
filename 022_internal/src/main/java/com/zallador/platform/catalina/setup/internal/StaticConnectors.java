/*
 * Publishes the connectors Catalina already has as OSGi Connector services, skipping those
 * DynamicConnectors created. open walks catalina.findConnectors once and keeps each opened
 * registration in regs. close unregisters every entry and empties the set. Unlike the dynamic
 * side, these registrations never add, remove or destroy connectors in Catalina; they only publish
 * the connector and log.
 */
package com.zallador.platform.catalina.setup.internal;

import java.util.Dictionary;
import java.util.HashSet;
import java.util.Set;

import org.apache.catalina.Service;
import org.apache.catalina.connector.Connector;
import org.osgi.framework.BundleContext;
import org.osgi.service.cm.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StaticConnectors {

    private static final Logger LOG = LoggerFactory.getLogger(StaticConnectors.class);

    /**
     * Service property that lets consumers filter for connectors not created through
     * configuration. Its key is already lowercase, so open registers it unchanged.
     */
    public static final String STATIC_CONNECTOR_KEY = "staticConnector";
    public static final String STATIC_CONNECTOR_VAL = "catalina";

    private final BundleContext bc;
    private final Service catalina;

    private final Set<ConnectorRegistration> regs;
    private final DynamicConnectors dynamicConnectors;

    /**
     * Construct the {@link StaticConnectors} instance.
     *
     * @param bc      OSGi BundleContext for registering new services on
     * @param catalina Catalina instance whose connectors are registered
     * @param dynamicConncetors dynamic connectors, which are skipped
     */
    public StaticConnectors(final BundleContext bc, final Service catalina,
                            final DynamicConnectors dynamicConncetors) {
        this.bc = bc;
        this.catalina = catalina;

        this.regs = new HashSet<>();

        this.dynamicConnectors = dynamicConncetors;
    }

    public synchronized void open() {
        for (Connector con : catalina.findConnectors()) {
            // Connectors created by the dynamic factory are skipped because their own registration
            // publishes them.
            if (!dynamicConnectors.isDynamicConnector(con)) {
                StaticConnectorRegistration reg = new StaticConnectorRegistration(bc, con);

                try {
                    reg.open();
                } catch (ConfigurationException e) {
                    LOG.error("Error registering static connector", e);

                    // Stops at the first failure: later connectors are not registered, while those
                    // already in regs stay registered until close.
                    return;
                }

                // Added only after open succeeded, so close handles only registrations that were
                // opened.
                this.regs.add(reg);
            }

        }
    }

    public synchronized void close() {
        for (ConnectorRegistration reg : this.regs) {
            reg.close();
        }

        // Emptying the set keeps a repeated close from unregistering the same registrations again.
        this.regs.clear();
    }

    private static class StaticConnectorRegistration extends ConnectorRegistration {

        public StaticConnectorRegistration(final BundleContext bc, final Connector con) {
            super(bc, con);
        }

        /** {@inheritDoc} */
        @Override
        protected void registering(final Dictionary<String, Object> props, final Connector con) throws
                ConfigurationException {
            // This marker is the only property added before open merges in the properties read
            // from the connector.
            props.put(STATIC_CONNECTOR_KEY, STATIC_CONNECTOR_VAL);

            LOG.debug("Registering static connector {}", con);
        }

        /** {@inheritDoc} */
        @Override
        protected void unregistered(final Dictionary<String, Object> props, final Connector con) {
            LOG.debug("Unregistered static connector {}", con);
        }
    }
}
