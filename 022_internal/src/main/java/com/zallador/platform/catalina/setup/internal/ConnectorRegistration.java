package com.zallador.platform.catalina.setup.internal;

import com.zallador.platform.util.reflection.Reflection;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;

import org.apache.catalina.connector.Connector;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.ConfigurationException;

/**
 * Publishes one Catalina connector as an OSGi service. The flow is open, then close, then
 * optionally open again. A second open without a close fails.
 */
public abstract class ConnectorRegistration {

    private final BundleContext bc;
    private final Connector con;

    private Dictionary<String, Object> props;
    private ServiceRegistration<Connector> reg;

    protected ConnectorRegistration(final BundleContext bc, final Connector con) {
        this.bc = bc;
        this.con = con;
    }

    Connector getConnector() {
        return con;
    }

    public final void open() throws ConfigurationException {
        if (reg != null) {
            throw new IllegalStateException("Already open");
        }

        // service properties are registered with lowercased keys
        Hashtable<String, Object> lowercaseProps = new Hashtable<>();

        Hashtable<String, Object> propertyFileProps = new Hashtable<>();
        // If the subclass throws here, nothing is registered and reg stays null.
        this.registering(propertyFileProps, con); // give clients a chance

        // Keys differing only in case collapse to one entry, with the last one winning. Every
        // value must be non-null, because toString is called on it.
        for (Map.Entry<String, Object> e : propertyFileProps.entrySet()) {
            lowercaseProps.put(e.getKey().toLowerCase(), e.getValue().toString());
        }

        Hashtable<String, Object> props = new Hashtable<>();
        props.putAll(Reflection.extractProperties(this.con));
        props.putAll(Reflection.extractProperties(this.con.getProtocolHandler()));

        // Properties read from the connector and its protocol handler come second, so they
        // override client entries under the same lowercased key.
        for (Map.Entry<String, Object> e : props.entrySet()) {
            lowercaseProps.put(e.getKey().toLowerCase(), e.getValue().toString());
        }

        // Kept so that unregistered receives the same properties the service carried.
        this.props = lowercaseProps;

        reg = bc.registerService(Connector.class, con, lowercaseProps);
    }

    /**
     * Called before the connector is registered as a service.
     *
     * @param props service properties to fill
     * @param con   connector about to be registered
     */
    protected abstract void registering(Dictionary<String, Object> props, Connector con) throws ConfigurationException;

    public final void close() {
        if (reg == null) {
            return;
        }

        // An already unregistered service throws here. The exception is ignored so the cleanup
        // callback still runs.
        try {
            reg.unregister();
        } catch (IllegalStateException e) {
            /*ignore*/
        }
        reg = null;

        this.unregistered(props, con);
        props = null;
    }

    /**
     * Called after the connector service has been unregistered.
     *
     * @param props service properties the connector was registered with
     * @param con   connector that was unregistered
     */
    protected abstract void unregistered(Dictionary<String, Object> props, Connector con);
}
