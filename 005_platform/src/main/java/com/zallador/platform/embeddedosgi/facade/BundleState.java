/*
 * Maps the OSGi Bundle state constants to enum constants. valueOf(int) scans the six values for an
 * exact match, so Bundle.ACTIVE gives ACTIVE, and anything else, such as combined bits, throws
 * IllegalArgumentException.
 */
package com.zallador.platform.embeddedosgi.facade;

import org.osgi.framework.Bundle;

/**
 * The states of an OSGi bundle.
 */
public enum BundleState {

    UNINSTALLED(Bundle.UNINSTALLED), INSTALLED(Bundle.INSTALLED), RESOLVED(Bundle.RESOLVED),
    STARTING(Bundle.STARTING), STOPPING(Bundle.STOPPING), ACTIVE(Bundle.ACTIVE);

    private final int state;

    BundleState(int state) {
        this.state = state;
    }

    public static BundleState valueOf(int state) {
        for (BundleState s : values()) {
            if (s.state == state) {
                return s;
            }
        }
        throw new IllegalArgumentException("Unknown bundle state: " + state);
    }
}
