package com.zallador.platform.jmx.subsystems;

import javax.management.openmbean.CompositeType;
import javax.management.openmbean.SimpleType;

import org.osgi.jmx.Item;

/**
 * MBean interface representing a subsystem.
 */
public interface SubsystemMBean {
    /**
     * Objectname format. There are 4 tokens:
     * <li>symbolicName the symbolic name of the subsystem.
     * <li>version the version of the subsystem.
     * <li>name the name of the subsystem.
     * <li>subsystemId the id of the subsystem.
     */
    String OBJECTNAME_FORMAT = "com.zallador:type=subsystem,symbolicName=%s,version=%s,name=%s,subsystemId=%s";
    /**
     * The name of the product attribute
     */
    String PRODUCT_ID = "ProductId";
    /**
     * Open MBean Item representing the productId attribute.
     */
    Item PRODUCT_ID_ITEM = new Item(PRODUCT_ID, "The name of the product owning the subsystem.", SimpleType.STRING);

    /**
     * The name of the subsystemId attribute.
     */
    String SUBSYSTEM_ID = "SubsystemId";
    /**
     * Open MBean Item of the subsystemId attribute.
     */
    Item SUBSYSTEM_ID_ITEM = new Item(SUBSYSTEM_ID, "Id of the subsystem.", SimpleType.STRING);

    /**
     * The name of the name attribute.
     */
    String NAME = "Name";
    /**
     * Open MBean Item of the name attribute.
     */
    Item NAME_ITEM = new Item(NAME, "The name of the subsystem.", SimpleType.STRING);

    /**
     * The name of the symbolic name attribute.
     */
    String SYMBOLIC_NAME = "SymbolicName";
    /**
     * Open MBean item of the symbolic name attribute.
     */
    Item SYMBOLIC_NAME_ITEM = new Item(SYMBOLIC_NAME, "The symbolic name of the subsystem", SimpleType.STRING);

    /**
     * The name of the version attribute.
     */
    String VERSION = "Version";
    /**
     * Open MBean item of the version attribute.
     */
    Item VERSION_ITEM = new Item(VERSION, "The version of the subsystem", SimpleType.STRING);

    /**
     * The name of the state attribute.
     */
    String STATE = "State";
    /**
     * Open Mbean item of the state attribute. Subsystem can be in
     * following states:
     * <li>INSTALLED
     * <li>RESOLVING
     * <li>RESOLVED
     * <li>STARTING
     * <li>ACTIVE
     * <li>STOPPING
     * <li>INCONSISTENT
     */
    Item STATE_ITEM = new Item(STATE, "State of the subssytem", SimpleType.STRING,
        new String [] { State.INSTALLED.toString(), State.RESOLVING.toString(), State.RESOLVED.toString(),
            State.STARTING.toString(), State.ACTIVE.toString(), State.STOPPING.toString(),
            State.INCONSISTENT.toString() });

    /**
     * The name of the event attribute (this is the event type which is emited).
     */
    String EVENT = "SubsystemEvent";
    /**
     * Open MBean composite type of the subsystem event.
     * It include the following Mbean items:
     * <li>SymbolicName
     * <li>Version
     * <li>State
     * <li>Name
     * <li>SubsystemId
     */
    CompositeType EVENT_TYPE = Item.compositeType(EVENT, "Subsystem state change event", SYMBOLIC_NAME_ITEM,
        VERSION_ITEM, STATE_ITEM, NAME_ITEM, SUBSYSTEM_ID_ITEM);

    /**
     * State of the subsystem.
     */
    public enum State {
        /**
         * This state indicates that the subsystem has been installed but not yet resolved, because
         * it is waiting for resources.
         */
        INSTALLED,
        /**
         * This state indicates that the subsystem is resolving itself.
         * This state is a temporary state and can transiton into the following states:<ul>
         * <li>INSTALLED in case of failure to resolve resources
         * <li>RESOLVED in case of success
         * </ul>
         */
        RESOLVING,
        /**
         * This state indicates that the subsystem binary has been fully resolved and is ready to start.
         */
        RESOLVED,
        /**
         * This state indicates that the subsystem is being started.
         */
        STARTING,
        /**
         * This state indicates that the subsystem is active and ready to serve requests.
         */
        ACTIVE,
        /**
         * This state indicates that the subsystem is in the process of being stopped.
         */
        STOPPING,
        /**
         * The subsystem state is inconsistent.
         */
        INCONSISTENT
    }

    /**
     * Return the id of the product which contains the subsystem.
     *
     * @return the id of the product which contains the subsystem.
     */
    String getProductId();

    /**
     * The id of the subsystem (uniquely identifies the subsystem within a product).
     *
     * @return the id of the subsystem.
     */
    String getSubsystemId();

    /**
     * The name of the subsystem.
     *
     * @return the name of the subsystem.
     */
    String getName();

    /**
     * Return the symbolic name of the subsystem.
     *
     * @return the symbolic name of the subsystem.
     */
    String getSymbolicName();

    /**
     * Return the version of the subsystem.
     *
     * @return the version of the subsystem.
     */
    String getVersion();

    /**
     * Return the state of the subsystem. Following constants are defined: {@link State}.
     *
     * @return the state of the subsystem.
     */
    String getState();

    /**
     * Starts the subsystem.
     */
    void start();

    /**
     * Stops the subsystem.
     */
    void stop();
}
