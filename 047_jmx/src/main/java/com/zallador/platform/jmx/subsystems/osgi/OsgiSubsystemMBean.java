package com.zallador.platform.jmx.subsystems.osgi;

import com.zallador.platform.jmx.subsystems.SubsystemMBean;

import javax.management.openmbean.CompositeType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularType;

import org.osgi.framework.Bundle;
import org.osgi.jmx.Item;

/**
 * The extended MBean for standard OSGi subsystems.
 * <p>The properties have the same meaning as defined by the OSGi Core specification.
 *
 */
public interface OsgiSubsystemMBean
        extends SubsystemMBean {

    String IDENTIFIER = "Identifier";
    /**
     * The identifier of the bundle.
     */
    Item IDENTIFIER_ITEM = new Item(IDENTIFIER,
        "The id of the bundle", SimpleType.LONG);

    /**
     * This uses the same key, "State", as the inherited STATE, but allows bundle values rather
     * than subsystem values.
     */
    String BUNDLE_STATE = "State";
    /**
     * The {@link #BUNDLE_STATE} property.
     * State is one of <code>UNINSTALLED</code>,
     * <code>INSTALLED</code>,
     * <code>RESOLVED</code>,
     * <code>STARTING</code>,
     * <code>STOPPING</code>,
     * <code>ACTIVE</code>.
     */
    Item BUNDLE_STATE_ITEM = new Item(BUNDLE_STATE,
        "The state of the bundle", SimpleType.STRING,
        new String [] { BundleState.INSTALLED.toString(), BundleState.RESOLVED.toString(),
            BundleState.STARTING.toString(), BundleState.ACTIVE.toString(), BundleState.STOPPING.toString(),
            BundleState.UNINSTALLED.toString() });

    enum BundleState {
        /**
         * The ids match the OSGi Bundle state constants, and each is a distinct single bit.
         * Declaration order is not numeric order (STOPPING is 16, ACTIVE is 32), so compare states
         * by id, never by ordinal.
         */
        INSTALLED(Bundle.INSTALLED), RESOLVED(Bundle.RESOLVED), STARTING(Bundle.STARTING), ACTIVE(Bundle.ACTIVE),
        STOPPING(Bundle.STOPPING), UNINSTALLED(Bundle.UNINSTALLED);

        private final int id;

        BundleState(int id) {
            this.id = id;
        }

        /**
         * Only one state can match because the ids are distinct. A combined mask such as 6 (2|4)
         * matches nothing and throws.
         */
        public static BundleState fromId(int id) {
            for (BundleState st : values()) {
                if (st.id == id) {
                    return st;
                }
            }

            throw new IllegalArgumentException("Unknown state ID " + id);
        }
    }

    /**
     * The {@link CompositeType} for Bundles.
     */
    CompositeType BUNDLE_TYPE = Item.compositeType("BUNDLE",
        "This type encapsulates OSGi bundles",
        IDENTIFIER_ITEM, SYMBOLIC_NAME_ITEM, VERSION_ITEM, BUNDLE_STATE_ITEM);

    /**
     * The {@link TabularType} of Bundles.
     */
    TabularType BUNDLES_TYPE = Item.tabularType("BUNDLES",
        "A list of bundles", BUNDLE_TYPE, new String []
            { IDENTIFIER });

    /**
     * Rows are indexed by IDENTIFIER, so each bundle id appears at most once.
     */
    TabularData listBundles();
}
