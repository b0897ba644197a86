/*
 * Widens a set of changed bundles into a full OSGi refresh, then resolves it. refreshAndResolve
 * starts from the changed bundles and adds candidates from a pool chosen by each configured scope.
 * A candidate joins if one of its requirements is met by a capability of the changed set, or if a
 * fragment in the changed set requires its host capability. The framework's dependency closure is
 * added next. The whole set is refreshed through the system bundle's FrameworkWiring, the code
 * waits for the refresh-done event, and then resolves the set. The MANAGED pool comes from
 * watchdogs bound through addWatchdog and removeWatchdog, and those calls share the instance lock
 * with the candidate search.
 */
package com.zallador.platform.bundle.watchdog.internal;

import com.zallador.platform.bundle.watchdog.BundleArtifact;
import com.zallador.platform.bundle.watchdog.BundleWatchdog;
import com.zallador.platform.bundle.watchdog.BundleWatchdog.RefreshScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.FrameworkWiring;
import org.osgi.resource.Capability;
import org.osgi.resource.Requirement;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Created immediately and configured from this PID, which supplies the two scope keys read in
 * activate.
 */
@Component(
        service = FrameworkRefresher.class,
        configurationPid = "com.zallador.bundle.watchdog.global.pid",
        immediate = true
)
public class FrameworkRefresher {
    private static final Logger LOG = LoggerFactory.getLogger(FrameworkRefresher.class);

    /**
     * Context of the bundle that loaded this class, taken at construction. It is used to reach the
     * system bundle and, for ALL scope, to list every installed bundle.
     */
    private BundleContext bc = FrameworkUtil.getBundle(FrameworkRefresher.class).getBundleContext();

    /**
     * Watchdogs whose reported artifacts form the MANAGED candidate pool. The field is guarded by
     * this object's lock, which addWatchdog, removeWatchdog and the candidate search all hold.
     */
    private Set<BundleWatchdog> watchdogs = new HashSet<>();

    /**
     * Both scopes stay MANAGED until activate overwrites them from configuration.
     */
    private RefreshScope optionalRefreshScope = RefreshScope.MANAGED;
    private RefreshScope fragmentRefreshScope = RefreshScope.MANAGED;

    @Activate
    public void activate(Map<String, Object> config) throws Exception {
        // A value such as "all" is upper-cased to ALL. An unknown value throws
        // ConfigurationException out of activate, so the component fails to activate.
        optionalRefreshScope = Utils.readEnumFromConfigDictionary(config, RefreshScope.class, "refreshToWireOptionals", RefreshScope.MANAGED);
        fragmentRefreshScope = Utils.readEnumFromConfigDictionary(config, RefreshScope.class, "refreshToAttachFragments", RefreshScope.MANAGED);

        LOG.debug("Received configuration for the global framework refresher: optionalRefreshScope: {} fragmentScope:{}", optionalRefreshScope, fragmentRefreshScope);
    }

    /**
     * Multiple, dynamic, greedy reference: each watchdog service is bound as it appears, and the
     * matching removeWatchdog unbinds it when it goes away.
     */
    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC, policyOption = ReferencePolicyOption.GREEDY)
    public synchronized void addWatchdog(BundleWatchdog wd) {
        watchdogs.add(wd);
    }

    public synchronized void removeWatchdog(BundleWatchdog wd) {
        watchdogs.remove(wd);
    }

    /**
     * Returns every bundle handed to the framework for refresh: the initial bundles, the matched
     * candidates and their dependency closure. An empty input returns an empty set without
     * touching the framework.
     */
    public Set<Bundle> refreshAndResolve(Collection<Bundle> initial) {
        if (initial.isEmpty()) {
            return Collections.emptySet();
        }

        // Initial bundles are always refreshed, while candidates join only if a find method keeps
        // them.
        Set<Bundle> refresh = new HashSet<>(initial);
        synchronized (this) {
            Set<Bundle> candidates = null;

            // Each pass builds a fresh candidate set because the find methods remove unmatched
            // bundles from it in place.
            candidates = findRefreshCandidates(optionalRefreshScope, initial);
            // With mandatoryOnly false, an optional requirement that the changed bundles now
            // satisfy also keeps a candidate, so the refresh can wire that optional.
            findBundlesWithResolvableRequirements(initial, candidates, /* mandatoryOnly */ false);
            refresh.addAll(candidates);

            candidates = findRefreshCandidates(fragmentRefreshScope, initial);
            findBundlesWithAttachableFragments(initial, candidates);
            refresh.addAll(candidates);
        }

        // The dependency closure pulls in bundles wired to anything in the set, so they are
        // refreshed together rather than keeping wiring to old revisions.
        FrameworkWiring fw = bc.getBundle(Constants.SYSTEM_BUNDLE_ID).adapt(FrameworkWiring.class);
        refresh.addAll(fw.getDependencyClosure(refresh));

        final CountDownLatch latch = new CountDownLatch(1);
        // refreshBundles runs asynchronously. The listener counts the latch down only on
        // PACKAGES_REFRESHED and merely logs ERROR events, so errors alone do not end the wait.
        fw.refreshBundles(refresh, new FrameworkListener() {
            @Override
            public void frameworkEvent(FrameworkEvent event) {
                switch (event.getType()) {
                    case FrameworkEvent.ERROR:
                        LOG.warn("Error during packages refresh from bundle " + event.getBundle(), event.getThrowable());
                        break;
                    case FrameworkEvent.PACKAGES_REFRESHED:
                        latch.countDown();
                        break;
                }
            }
        });
        try {
            // After 30 seconds without the event, the timeout is logged and the code still goes on
            // to resolve. An interrupt also ends the wait, with the thread's interrupt flag
            // restored.
            if (!latch.await(30, TimeUnit.SECONDS)) {
                LOG.warn("Failed to refresh bundles within 30 seconds: {}", refresh);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // Bundles that cannot resolve stay unresolved, and nothing here reports them.
        fw.resolveBundles(refresh);

        return refresh;
    }

    /**
     * Keeps a candidate only if at least one of its osgi.wiring.host capabilities matches a host
     * requirement of a fragment in initial. Every other candidate, including one with no revision,
     * is removed from candidates in place.
     */
    private void findBundlesWithAttachableFragments(Collection<Bundle> initial, Collection<Bundle> candidates) {
        if (candidates.isEmpty()) {
            return;
        }

        // get all osgi.wiring.host requirements of the initial set
        Map<Requirement, BundleRevision> reqs = new HashMap<>();
        for (Bundle bnd : initial) {
            BundleRevision rev = bnd.adapt(BundleRevision.class);
            if (rev != null) {
                for (Requirement req : rev.getRequirements("osgi.wiring.host")) {
                    // The value records which fragment declared the requirement and is used only
                    // in the debug message.
                    reqs.put(req, rev);
                }
            }
        }

        // find out whether the candidates have host capabilities that match one of those requirements
        for (Iterator<Bundle> itBnd = candidates.iterator(); itBnd.hasNext(); ) {
            Bundle bnd = itBnd.next();
            BundleRevision rev = bnd.adapt(BundleRevision.class);
            if (rev == null) {
                itBnd.remove();
                continue;
            }

            // The capabilities are copied so unmatched ones can be pruned, and an empty copy then
            // means the bundle hosts none of the fragments.
            List<Capability> caps = new ArrayList<>(rev.getCapabilities("osgi.wiring.host"));
            for (Iterator<Capability> itCap = caps.iterator(); itCap.hasNext(); ) {
                Capability cap = itCap.next();

                boolean matching = false;
                for (Map.Entry<Requirement, BundleRevision> e : reqs.entrySet()) {
                    if (matches(e.getKey(), cap)) {
                        matching = true;
                        LOG.debug("Refreshing bundle {} to attach it to fragment {}", bnd, e.getValue().getBundle());
                        break;
                    }
                }
                if (!matching) {
                    itCap.remove();
                }
            }
            if (caps.isEmpty()) {
                itBnd.remove();
            }
        }
    }

    /**
     * Keeps a candidate if any of its requirements, in any namespace, matches a capability of the
     * initial set. With mandatoryOnly set, requirements with resolution:=optional are ignored first.
     */
    private void findBundlesWithResolvableRequirements(Collection<Bundle> initial, Collection<Bundle> candidates, boolean mandatoryOnly) {
        if (candidates.isEmpty()) {
            return;
        }

        // get all capabilities of the initial set
        List<Capability> caps = new ArrayList<>();
        for (Bundle bnd : initial) {
            BundleRevision rev = bnd.adapt(BundleRevision.class);
            if (rev != null) {
                // A null namespace returns capabilities of every namespace.
                caps.addAll(rev.getCapabilities(null));
            }
        }

        // find out whether the candidates have requirements that match one of those capabilities
        for (Iterator<Bundle> itBnd = candidates.iterator(); itBnd.hasNext(); ) {
            Bundle bnd = itBnd.next();
            BundleRevision rev = bnd.adapt(BundleRevision.class);
            if (rev == null) {
                itBnd.remove();
                continue;
            }

            // The requirements are copied so unmatched and ignored ones can be pruned, and an
            // empty copy drops the candidate.
            List<Requirement> reqs = new ArrayList<>(rev.getRequirements(null));
            for (Iterator<Requirement> itReq = reqs.iterator(); itReq.hasNext(); ) {
                Requirement req = itReq.next();

                // if only mandatory requirements need to be satisfied, find out whether this is an optional dependency
                if (mandatoryOnly) {
                    String resolution = req.getDirectives().get("resolution");
                    if ("optional".equals(resolution)) {
                        itReq.remove();
                        continue;
                    }
                }

                boolean matching = false;
                for (Capability cap : caps) {
                    if (matches(req, cap)) {
                        matching = true;
                        LOG.debug("Refreshing bundle {} to wire to it requirement {}", bnd, req);
                        break;
                    }
                }
                if (!matching) {
                    itReq.remove();
                }
            }
            if (reqs.isEmpty()) {
                itBnd.remove();
            }
        }
    }

    /**
     * MANAGED collects bundles of watchdog artifacts that installed without error and have a
     * bundle. ALL collects every bundle in the framework, and any other scope collects nothing.
     * Changed bundles are removed because they are refreshed anyway. Callers hold this object's
     * lock while watchdogs is read.
     */
    private Set<Bundle> findRefreshCandidates(RefreshScope scope, Collection<Bundle> changed) {
        Set<Bundle> res = new HashSet<>();
        switch (scope) {
            case MANAGED:
                for (BundleWatchdog watchdog : watchdogs) {
                    for (BundleArtifact art : watchdog.status()) {
                        if (art.getInstallationError() == null) {
                            Bundle bnd = art.getBundle();
                            if (bnd != null) {
                                res.add(bnd);
                            }
                        }
                    }
                }
                break;
            case ALL:
                res.addAll(Arrays.asList(bc.getBundles()));
                break;
        }

        res.removeAll(changed);
        return res;
    }

    /**
     * Namespaces must be equal. With no filter directive, any capability in that namespace
     * matches. Otherwise the filter is tested against the capability's attributes:
     * (osgi.wiring.package=org.example) matches a capability whose osgi.wiring.package attribute
     * is org.example. An unparsable filter is logged and counts as no match.
     */
    private boolean matches(Requirement req, Capability cap) {
        if (!req.getNamespace().equals(cap.getNamespace())) {
            return false;
        }

        String filterString = req.getDirectives().get("filter");
        if (filterString == null) {
            return true;
        }
        Filter filter = null;
        try {
            filter = FrameworkUtil.createFilter(filterString);
        } catch (InvalidSyntaxException e) {
            LOG.error("Failed to parse filter of requirement " + req, e);
            return false;
        }
        return filter.matches(cap.getAttributes());
    }
}
