/*
 * Watches provisioning events on one event bus. After an operation that installed installable
 * units commits, it reports the profile's bundles that no feature requires to the framework log.
 * State carries across events: the profile from the begin event and a flag set when the install
 * phase starts are both read when the commit event arrives, so the events must come in that order.
 */
package com.zallador.platform.p2.featurechecker.internal;

import java.util.EventObject;
import java.util.Set;

import org.eclipse.equinox.internal.p2.engine.BeginOperationEvent;
import org.eclipse.equinox.internal.p2.engine.CommitOperationEvent;
import org.eclipse.equinox.internal.p2.engine.InstallableUnitOperand;
import org.eclipse.equinox.internal.p2.engine.Operand;
import org.eclipse.equinox.internal.p2.engine.PhaseEvent;
import org.eclipse.equinox.internal.provisional.p2.core.eventbus.ProvisioningListener;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.osgi.framework.log.FrameworkLog;
import org.eclipse.osgi.framework.log.FrameworkLogEntry;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

public class FeatureCheckerProvisioningListener implements ProvisioningListener {
    private final ServiceTracker<FrameworkLog, FrameworkLog> logTracker;
    private IProfile currentProfile;
    private boolean discoveredInstallationOperation;
    
	public FeatureCheckerProvisioningListener(ServiceTracker<FrameworkLog, FrameworkLog> logTracker) {
	    this.logTracker = logTracker;
    }

    public void notify(EventObject e) {
		if (e instanceof BeginOperationEvent) {
		    // Kept for the commit event, since both the check and the log message read it.
		    this.currentProfile = ((BeginOperationEvent)e).getProfile();
        } else if (e instanceof PhaseEvent) {
            PhaseEvent pe = (PhaseEvent)e;
            if (pe.getType() == PhaseEvent.TYPE_START && "install".equals(pe.getPhaseId())) {
                for (Operand op : pe.getOperands())
                    if (op instanceof InstallableUnitOperand) {
                        // One installable-unit operand is enough; the return skips the remaining
                        // operands.
                        this.discoveredInstallationOperation = true;
                        return;
                    }
            }
        } else if (e instanceof CommitOperationEvent && discoveredInstallationOperation) {
		    Set<String> orphans = new FeatureChecker().check(this.currentProfile);
		    log(orphans);
		    // Clearing the flag means the next operation needs its own install phase before it is
		    // checked again.
		    discoveredInstallationOperation = false;
		}
		    
	}
	
	private void log(Set<String> orphans) {
	    FrameworkLogEntry entry = null;
	    // An empty set still writes an entry, so each checked commit leaves a record naming the
	    // profile.
	    if (orphans.isEmpty()) {
	        String msg = "Currently there are no orphaned bundles in profile " + currentProfile.getProfileId();
            entry = new FrameworkLogEntry("No Orphaned Bundles in Profile",
                    0,
                    (int) FrameworkUtil.getBundle(getClass()).getBundleId(),
                    msg,
                    0,
                    null,
                    null);
	    } else {
	        // Each orphan goes on its own tab-indented line. For example, two orphans give a
	        // header stating 2, followed by two lines.
	        StringBuilder msg = new StringBuilder("There are ").append(orphans.size()).append(" orphaned bundles in profile ").append(currentProfile.getProfileId()).append(":");
	        for (String bnd : orphans)
	            msg.append("\n\t").append(bnd);
	        entry = new FrameworkLogEntry("Orphaned Bundles in Profile",
	                4,
	                (int) FrameworkUtil.getBundle(getClass()).getBundleId(),
	                msg.toString(),
	                0,
	                null,
	                null);	        
	    }
	    try {
	        // Blocks for up to 30 seconds waiting for a log service before writing the entry.
	        this.logTracker.waitForService(30000L).log(entry);
        } catch (InterruptedException ie) {
        }
	}

}
