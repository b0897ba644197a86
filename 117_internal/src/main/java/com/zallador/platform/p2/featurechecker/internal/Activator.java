/*
 * Attaches a feature-checking provisioning listener to the event bus of each provisioning agent
 * published as an OSGi service, and detaches it when that agent goes away. A log-service tracker
 * is opened first and handed to every listener so it can report results later. A concurrent map
 * links each tracked agent to a closure that removes its listener, so cleanup never has to consult
 * the agent again.
 */
package com.zallador.platform.p2.featurechecker.internal;

import org.eclipse.equinox.internal.provisional.p2.core.eventbus.IProvisioningEventBus;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.osgi.framework.log.FrameworkLog;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Activator implements BundleActivator {

    private ServiceTracker<FrameworkLog, FrameworkLog> logTracker;
    private ServiceTracker<IProvisioningAgent, IProvisioningAgent> agentTracker;
    /**
     * Keyed by agent. It is filled when an agent is tracked and drained on removal, so each
     * listener is removed at most once.
     */
    private final Map<IProvisioningAgent, Runnable> listenerRemovals = new ConcurrentHashMap<IProvisioningAgent, Runnable>();
    
	public void start(BundleContext bc) throws InvalidSyntaxException {
        this.logTracker = new ServiceTracker<FrameworkLog, FrameworkLog>(bc, FrameworkLog.class, null);
        this.logTracker.open();
        // The filter names no service class, so any service carrying a locationURI property is
        // matched and treated as an agent.
        this.agentTracker = new ServiceTracker<IProvisioningAgent, IProvisioningAgent>(bc, bc.createFilter("(locationURI=*)"), null) {
            public IProvisioningAgent addingService(ServiceReference<IProvisioningAgent> ref) {
                IProvisioningAgent agent = context.getService(ref);
                IProvisioningEventBus bus = (IProvisioningEventBus) agent.getService(IProvisioningEventBus.SERVICE_NAME);
                // Returning null tells the tracker not to track this agent, so removedService is
                // never called for it.
                if (bus == null)
                    return null;
                FeatureCheckerProvisioningListener listener = new FeatureCheckerProvisioningListener(logTracker);
                listenerRemovals.put(agent, () -> bus.removeListener(listener));
                bus.addListener(listener);
                return agent;
            }

            public void removedService(ServiceReference<IProvisioningAgent> ref, IProvisioningAgent agent) {
                // The agent may already be stopped, so its bus is not looked up again.
                Runnable listenerRemoval = listenerRemovals.remove(agent);
                if (listenerRemoval != null)
                    listenerRemoval.run();
                super.removedService(ref, agent);
            }
        };
        this.agentTracker.open();
	}

	public void stop(BundleContext bc) {
	    // Closing the agent tracker first runs removedService for each tracked agent. That
	    // detaches the listeners before the log tracker they use is closed.
	    this.agentTracker.close();
	    this.logTracker.close();
	}
}
