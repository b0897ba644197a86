/*
 * Builds a standard MBean that also emits notifications. Its ObjectName is formatted from the
 * symbolic name, version, name and subsystem id, while the product id is only reported as an
 * attribute. The public start and stop delegate to the subclass hooks in a fixed order and then
 * send one state notification. Each notification reads the current state through findCurrentState,
 * takes the next number from a synchronized counter, and carries the subsystem's identity as
 * CompositeData of EVENT_TYPE.
 */
package com.zallador.platform.jmx.util.subsystems;

import com.zallador.platform.jmx.subsystems.SubsystemMBean;

import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanNotificationInfo;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;
import javax.management.StandardEmitterMBean;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.OpenDataException;

/**
 * Base of the subsystem MBeans: a dynamic MBean of the management interface T, named after
 * {@link SubsystemMBean#OBJECTNAME_FORMAT}, that emits a {@link SubsystemMBean#EVENT} notification
 * with the new state after each start and stop. Subclasses say how the subsystem resolves, starts
 * and stops, and what its current state is.
 */
public abstract class AbstractSubsystemMBean<T> extends StandardEmitterMBean implements SubsystemMBean {

    private final String symbolicName;
    private final String version;
    private final String name;
    private final String subsystemId;
    private final String productId;
    private final ObjectName objectName;
    /**
     * The counter is incremented only in nextSequence, so the first notification gets 1.
     */
    private long sequence;

    protected AbstractSubsystemMBean(final Class<T> type, final String symbolicName, final String version,
                                     final String name, final String subsystemId, final String productId)
            throws NotCompliantMBeanException {
        // The broadcaster advertises a single notification type, EVENT, so JMX clients can
        // discover it from the MBean info.
        super(type, new NotificationBroadcasterSupport(new MBeanNotificationInfo(new String[] { EVENT },
                Notification.class.getName(), EVENT_TYPE.getDescription())));
        this.symbolicName = symbolicName;
        this.version = version;
        this.name = name;
        this.subsystemId = subsystemId;
        this.productId = productId;
        try {
            // Arguments follow OBJECTNAME_FORMAT's order: symbolic name, version, name, subsystem
            // id. A value that makes the name malformed fails construction with
            // IllegalArgumentException.
            this.objectName = new ObjectName(String.format(OBJECTNAME_FORMAT, symbolicName, version, name, subsystemId));
        } catch (final MalformedObjectNameException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public ObjectName getObjectName() {
        return objectName;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getSubsystemId() {
        return subsystemId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSymbolicName() {
        return symbolicName;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getState() {
        // The state is asked of the subclass on each call and never cached, so it always reflects
        // the latest transition.
        return findCurrentState().toString();
    }

    @Override
    public void start() {
        // The subsystem is resolved before it starts. If any hook throws, the exception propagates
        // and no notification is sent.
        doResolve();
        doStart();
        sendStateEvent();
    }

    @Override
    public void stop() {
        doStop();
        sendStateEvent();
    }

    private void sendStateEvent() {
        final Map<String, Object> items = new HashMap<>();
        items.put(SYMBOLIC_NAME, symbolicName);
        items.put(VERSION, version);
        // The state is read after the hooks have run, so the event reports the state reached, not
        // the one left.
        items.put(STATE, getState());
        items.put(NAME, name);
        items.put(SUBSYSTEM_ID, subsystemId);
        // The message is the object name followed by the state, and the sequence number orders
        // events from this MBean.
        final Notification event = new Notification(EVENT, objectName, nextSequence(), objectName + " " + items.get(STATE));
        try {
            // CompositeDataSupport needs exactly the item names of EVENT_TYPE with matching types.
            // Any mismatch surfaces as IllegalStateException.
            event.setUserData(new CompositeDataSupport(EVENT_TYPE, items));
        } catch (final OpenDataException e) {
            throw new IllegalStateException(e);
        }
        sendNotification(event);
    }

    /**
     * Synchronized so concurrent start and stop calls never share a sequence number.
     */
    private synchronized long nextSequence() {
        return ++sequence;
    }

    /**
     * Each hook is called only from start or stop. doResolve always runs just before doStart.
     */
    protected abstract void doStart();

    protected abstract void doStop();

    protected abstract void doResolve();

    protected abstract SubsystemMBean.State findCurrentState();
}
