/*
 * Wraps a JMXConnector and passes connect, connection lookup, notification listener and connection
 * id calls straight to it, giving remote connections the same WrappedJMXConnector type as the
 * in-process wrapper. Its close does nothing, so closing the wrapper through the JMXConnector
 * interface leaves the underlying connection open; the connector is closed only through
 * closeWrappedJmxconnector.
 */
package com.zallador.platform.management.core.jmx.impl;

import java.io.IOException;
import java.util.Map;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnector;
import javax.security.auth.Subject;

/**
 * Default implementation of the JMX Connector wrapper.
 * 
 */
public class JMXConnectorWrapper implements WrappedJMXConnector {

    private JMXConnector wrappedJmxConnector;

    /**
     * Package-private, so only classes in this package can wrap a connector; the connector is
     * stored as given and is not connected here.
     */
    JMXConnectorWrapper(JMXConnector jmxConnector) {
        this.wrappedJmxConnector = jmxConnector;
    }

    /**
     * An IOException from the wrapped connector's close reaches the caller unchanged.
     */
    @Override
    public void closeWrappedJmxconnector() throws IOException {
        this.wrappedJmxConnector.close();
    }

    @Override
    public void connect() throws IOException {
        this.wrappedJmxConnector.connect();
    }

    @Override
    public void connect(Map<String, ?> env) throws IOException {
        this.wrappedJmxConnector.connect(env);
    }

    @Override
    public MBeanServerConnection getMBeanServerConnection() throws IOException {
        return this.wrappedJmxConnector.getMBeanServerConnection();
    }

    /**
     * The delegation subject is passed on unchanged, so the wrapped connector decides how it
     * applies to the returned connection.
     */
    @Override
    public MBeanServerConnection getMBeanServerConnection(Subject delegationSubject) throws IOException {
        return this.wrappedJmxConnector.getMBeanServerConnection(delegationSubject);
    }

    @Override
    public void close() {

    }

    @Override
    public void addConnectionNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) {
        this.wrappedJmxConnector.addConnectionNotificationListener(listener, filter, handback);
    }

    @Override
    public void removeConnectionNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
        this.wrappedJmxConnector.removeConnectionNotificationListener(listener);
    }

    @Override
    public void removeConnectionNotificationListener(NotificationListener l, NotificationFilter f, Object handback) throws ListenerNotFoundException {
        this.wrappedJmxConnector.removeConnectionNotificationListener(l, f, handback);
    }

    @Override
    public String getConnectionId() throws IOException {
        return this.wrappedJmxConnector.getConnectionId();
    }

}
