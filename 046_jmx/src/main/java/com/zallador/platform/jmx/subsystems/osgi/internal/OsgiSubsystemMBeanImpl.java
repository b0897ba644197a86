/*
 * Exposes one subsystem, made of a fixed set of OSGi bundles, as an MBean whose metadata is kept
 * by the base class. listBundles turns the bundles into tabular open data, doStart and doStop
 * start or stop each bundle that is not a fragment, and findCurrentState derives one subsystem
 * state from how many bundles are in each bundle state. Start and stop are synchronized with each
 * other on the instance.
 */
package com.zallador.platform.jmx.subsystems.osgi.internal;

import com.zallador.platform.jmx.subsystems.SubsystemMBean;
import com.zallador.platform.jmx.subsystems.osgi.OsgiSubsystemMBean;
import com.zallador.platform.jmx.util.subsystems.AbstractSubsystemMBean;
import com.zallador.platform.util.jmx.CompositeDataBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.management.NotCompliantMBeanException;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OsgiSubsystemMBeanImpl extends AbstractSubsystemMBean<OsgiSubsystemMBean> implements OsgiSubsystemMBean {

    private static final Logger LOG = LoggerFactory.getLogger(OsgiSubsystemMBeanImpl.class);

    /**
     * Stored as passed in; it is iterated by every operation below.
     */
    private final Set<Bundle> content;

    public OsgiSubsystemMBeanImpl(
            final String symbolicName,
            final String version,
            final String name,
            final String subsystemId,
            final String productId,
            final Set<Bundle> content) throws NotCompliantMBeanException {
        super(OsgiSubsystemMBean.class, symbolicName, version, name, subsystemId, productId);
        // An empty set is only warned about; findCurrentState then reports INCONSISTENT.
        if (content.size() == 0) {
            LOG.warn("Content of subsystem {} is 0. " +
                     "This means the subsystem cannot become active. (Nothing to activate)", this);
        }
        this.content = content;
    }

    @Override
    public TabularData listBundles() {
        // One row per bundle, holding its id, symbolic name, version string and state name from
        // BundleState.fromId.
        final TabularData res = new TabularDataSupport(BUNDLES_TYPE);
        for (final Bundle bnd : content) {
            res.put(CompositeDataBuilder.data(BUNDLE_TYPE)
                                                        .put("Identifier", bnd.getBundleId())
                                                        .put("SymbolicName", bnd.getSymbolicName())
                                                        .put("Version", bnd.getVersion().toString())
                                                        .put("State",
                                                             OsgiSubsystemMBean.BundleState.fromId(bnd.getState())
                                                                                           .toString())
                                                        .build());
        }
        return res;
    }

    @Override
    protected synchronized void doStart() {
        // The first BundleException ends the loop with a RuntimeException, leaving bundles started
        // so far running and the rest untouched.
        for (final Bundle bnd : content) {
            try {
                // Fragments are skipped, they cannot be started
                if (!isFragment(bnd)) {
                    bnd.start();
                }
            } catch (final BundleException e) {
                // FIXME: Proper error handling
                throw new RuntimeException("Subsystem failed to start", e);
            }
        }
    }

    @Override
    protected synchronized void doStop() {
        // Failures are only logged, so the remaining bundles are still stopped.
        for (final Bundle bnd : content) {
            try {
                // Fragments are skipped, they cannot be stopped
                if (!isFragment(bnd)) {
                    bnd.stop();
                }
            } catch (final BundleException e) {
                LOG.debug("Failed to stop bundle {}", bnd, e);
            }
        }
    }

    @Override
    protected void doResolve() {
    }

    @Override
    protected SubsystemMBean.State findCurrentState() {
        // Fragments never become active, so their count is added to the active count in the ACTIVE
        // check.
        int fragments = 0;
        // Pre-seeded so that count.get returns a number for each of the six standard bundle
        // states.
        final Map<Integer, Integer> count = new HashMap<>();
        count.put(Bundle.UNINSTALLED, 0);
        count.put(Bundle.INSTALLED, 0);
        count.put(Bundle.RESOLVED, 0);
        count.put(Bundle.STARTING, 0);
        count.put(Bundle.STOPPING, 0);
        count.put(Bundle.ACTIVE, 0);
        for (final Bundle bnd : content) {
            // FIXME: If bundles are updated after being started the isFragment check might take the wrong decision
            if (isFragment(bnd)) {
                fragments++;
            }
            final int state = bnd.getState();
            count.put(state, count.get(state) + 1);
        }
        // Checks run in order and the first match wins; for three bundles with two ACTIVE and one
        // RESOLVED fragment, INSTALLED, RESOLVED, STARTING and STOPPING all fail, and 2 active
        // plus 1 fragment equals 3, giving ACTIVE.
        if (content.isEmpty()) {
            return SubsystemMBean.State.INCONSISTENT;
        } else if (count.get(Bundle.INSTALLED) > 0 &&
                   count.get(Bundle.STARTING) == 0 &&
                   count.get(Bundle.STOPPING) == 0) {
            return SubsystemMBean.State.INSTALLED;
        } else if (count.get(Bundle.RESOLVED) == content.size()) {
            return SubsystemMBean.State.RESOLVED;
        } else if (count.get(Bundle.STARTING) > 0 &&
                   count.get(Bundle.STOPPING) == 0) {
            return SubsystemMBean.State.STARTING;
        } else if (count.get(Bundle.STOPPING) > 0 &&
                   count.get(Bundle.STARTING) == 0 &&
                   count.get(Bundle.INSTALLED) == 0) {
            return SubsystemMBean.State.STOPPING;
        } else if (count.get(Bundle.ACTIVE) + fragments == content.size()) {
            return SubsystemMBean.State.ACTIVE;
        }
        // Reached for mixes such as STARTING and STOPPING bundles at once.
        return SubsystemMBean.State.INCONSISTENT;
    }

    private static boolean isFragment(final Bundle bnd) {
        // A bundle is a fragment when its manifest has a Fragment-Host header.
        return bnd.getHeaders().get(Constants.FRAGMENT_HOST) != null;
    }

}
