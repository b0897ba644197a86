/*
 * Hands out a p2 provisioning agent whose profiles have content, waiting for that content and
 * replacing the agent when it never appears. The constructor captures the caller's agent, its
 * profile registry and OSGi service references to the agent and the agent provider. getP2Agent
 * polls every profile with a zero timestamp for installable units, once per second for up to
 * p2Timeout milliseconds. If a profile stays empty, recreateP2Agent stops the agent if its
 * profiles are still unpopulated and builds a new one under the install area's p2 directory. The
 * profileRegistry field follows whichever agent was last checked or created, so getProfileRegistry
 * should be called after getP2Agent.
 */
package com.zallador.platform.jmx.p2.agent.operator;

import com.zallador.platform.jmx.subsystems.osgi.internal.OsgiSubsystemsRegistry;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SafeAgentOperator {

    private static final Logger LOG = LoggerFactory.getLogger(SafeAgentOperator.class);

    private BundleContext bundleContext;
    /**
     * Looked up once in the constructor and only used to obtain the provider when a new agent is
     * created.
     */
    private ServiceReference<IProvisioningAgentProvider> agentProviderRef;
    /**
     * Released when the current agent is stopped in recreateP2Agent.
     */
    private ServiceReference<IProvisioningAgent> agentRef;

    private IProvisioningAgent agent;
    /**
     * Reassigned by isAgentStable and createAndStartNewAgent, so getProfiles always reads the
     * registry of the agent last checked or created.
     */
    private IProfileRegistry profileRegistry;

    /**
     * Static, so it is shared by every instance; it is set false only after an agent is stopped
     * and back to true just before a new one is created.
     */
    private static boolean isAgentStarted = true;

    private static final String DEFAULT_P2_PERIOD = "30";

    /**
     * Pause between polls in pullFromP2Registry: 1000 milliseconds.
     */
    private static final long DEFAULT_P2_SLEEP = TimeUnit.SECONDS.toMillis(1);
    /**
     * 30 seconds converted to milliseconds, giving 30000. It is used when the property is unset or
     * its value cannot be parsed.
     */
    private static final long DEFAULT_P2_TIMEOUT = TimeUnit.SECONDS.toMillis(Long.parseLong(DEFAULT_P2_PERIOD));
    /**
     * Total polling time per profile in milliseconds; with the 1000 ms pause, 30000 allows at most
     * 30 queries.
     */
    private static long p2Timeout;

    static {
        // Read once at class load, so later changes to the property do not affect p2Timeout. When
        // the property is unset, DEFAULT_P2_TIMEOUT of 30000 milliseconds is used.
        final String propValue = System.getProperty(OsgiSubsystemsRegistry.PROPERTY_KEY_SUBSYSTEM_ACTIVATION_TIMEOUT,
                                                    String.valueOf(DEFAULT_P2_TIMEOUT));
        try {
            // The value is taken as milliseconds, so "5000" gives at most 5 queries of a profile.
            p2Timeout = Long.parseLong(propValue);
        } catch (NumberFormatException e) {
            LOG.debug("Value: {} of property {} is not parsable to long primitive. Using default {} " +
                      "value instead.", OsgiSubsystemsRegistry.PROPERTY_KEY_SUBSYSTEM_ACTIVATION_TIMEOUT,
                      propValue, DEFAULT_P2_TIMEOUT);
            p2Timeout = DEFAULT_P2_TIMEOUT;
        }
        LOG.debug("Value: {} of property {} is set to {}. Internal p2Timeout is set to:",
                  OsgiSubsystemsRegistry.PROPERTY_KEY_SUBSYSTEM_ACTIVATION_TIMEOUT,
                  propValue, p2Timeout);
    }

    public SafeAgentOperator(IProvisioningAgent agent) {
        LOG.debug("{} creates an instance.", Thread.currentThread().getName());
        // The class must be loaded by an OSGi bundle; the two references looked up here may be
        // null when no matching service is registered.
        this.bundleContext = FrameworkUtil.getBundle(SafeAgentOperator.class).getBundleContext();
        this.agentProviderRef = bundleContext.getServiceReference(IProvisioningAgentProvider.class);
        this.agentRef = bundleContext.getServiceReference(IProvisioningAgent.class);
        this.agent = agent;
        // The agent passed in must not be null, since its registry is fetched right away.
        this.profileRegistry = (IProfileRegistry) this.agent.getService(IProfileRegistry.class.getName());
    }

    public IProvisioningAgent getP2Agent() throws ProvisionException, URISyntaxException {
        LOG.debug("{} is getting the current p2 agent", Thread.currentThread().getName());

        boolean successfulPulling = true;

        for (IProfile profile : getProfiles()) {
            // A zero timestamp marks a profile as not yet populated; profiles with any other
            // timestamp are not polled at all.
            if (profile.getTimestamp() == 0) {
                successfulPulling = pullFromP2Registry(DEFAULT_P2_SLEEP, p2Timeout, profile);
                if (!successfulPulling) {
                    // The first profile that times out ends the loop, so later profiles are not
                    // checked against the current agent.
                    return recreateP2Agent();
                }
            }

        }
        return agent;
    }

    private IProvisioningAgent recreateP2Agent() throws URISyntaxException, ProvisionException {
        LOG.debug("{} is recreating P2 agent.", Thread.currentThread().getName());

        // The non-short-circuit & always calls isAgentStable, which also refreshes
        // profileRegistry; when the agent is still started and its profiles now have timestamps,
        // neither branch runs and the current agent is kept.
        if (isAgentStarted & (!isAgentStable())) {
            LOG.info("{} is stopping P2 agent: {}", Thread.currentThread().getName(), agent);

            // Stops the agent, withdraws its registry service, drops the field and releases the
            // agent service reference, in that order.
            agent.stop();
            agent.unregisterService(IProfileRegistry.class.getName(), profileRegistry);

            agent = null;
            bundleContext.ungetService(agentRef);
            isAgentStarted = false;
        }

        // Runs right after the stop branch above, or when the static flag was left false by an
        // earlier call.
        if (!isAgentStarted) {
            LOG.debug("{} is starting new P2 agent: {}", Thread.currentThread().getName(), agent);
            isAgentStarted = true;
            agent = createAndStartNewAgent();
        }
        return agent;
    }

    private boolean isAgentStable() {
        LOG.info("{} is validating if current P2 agent: {} is valid one.", Thread.currentThread().getName(), agent);
        // Reloads the registry first, because profiles may have been filled while
        // pullFromP2Registry was polling.
        profileRegistry = (IProfileRegistry) agent.getService(IProfileRegistry.class.getName());
        Collection<IProfile> profiles = getProfiles();

        // The agent counts as stable only when no profile has a zero timestamp.
        if (profiles.stream().noneMatch(this::isUnstable)) {
            LOG.debug("{} validated. Profile is stable.", Thread.currentThread().getName());
            return true;
        } else {
            LOG.debug("{} validated. Profile is unstable. (not stable). The p2 agent must be restarted",
                      Thread.currentThread().getName());
            return false;
        }
    }

    private IProvisioningAgent createAndStartNewAgent() throws ProvisionException, URISyntaxException {
        LOG.info("{}: is creating new agent ", Thread.currentThread().getName());
        // osgi.install.area must be set to an absolute file URI, because new File(URI) rejects
        // other forms; for example file:/opt/app/ gives the p2 area /opt/app/p2.
        URI installArea = new URI(System.getProperty("osgi.install.area"));
        URI p2Area = new File(new File(installArea), "p2").toURI();
        // The provider is obtained for this single call and released in the finally block, even
        // when createAgent throws or returns null.
        IProvisioningAgentProvider agentProvider = this.bundleContext.getService(agentProviderRef);
        IProvisioningAgent newAgent;
        try {
            // A null agent from the provider is turned into a ProvisionException naming the
            // provider class and the p2 directory.
            newAgent = Optional.ofNullable(agentProvider.createAgent(p2Area))
                               .orElseThrow(() -> new ProvisionException(agentProvider
                                                                                 .getClass()
                                                                                 .getName() +
                                                                         " Failed on recreating " +
                                                                         "the agent " +
                                                                         "service for directory: " +
                                                                         p2Area));
        } finally {
            this.bundleContext.ungetService(agentProviderRef);
        }
        // Swapping the registry here makes getProfileRegistry and later getProfiles use the new
        // agent.
        profileRegistry = (IProfileRegistry) newAgent.getService(IProfileRegistry.class.getName());
        return newAgent;
    }

    private Collection<IProfile> getProfiles() {
        // Wraps the registry's array as a fixed-size list view.
        return Arrays.asList(profileRegistry.getProfiles());
    }

    private boolean pullFromP2Registry(long sleepDuration, long timeout, IProfile profile) {
        LOG.debug("Starting to pull installable units from p2 profile registry, timeout: {}, sleepDuration: {} ",
                  timeout, sleepDuration);
        // With timeout 30000 and sleep 1000, timeLeft runs 30000, 29000, ... 1000, which is 30
        // queries, each failed one followed by a sleep; a timeout of 2500 gives 3 queries, and
        // zero or less gives none and returns false.
        for (long timeLeft = timeout; timeLeft > 0; timeLeft -= sleepDuration) {
            LOG.debug("Try to get installable units from {} p2 profile.", profile.getProfileId());
            if (findAnyInstallableUnits(profile)) {
                LOG.debug("Installable units for profile: {} are found in {}", profile.getProfileId(),
                          timeout - timeLeft);
                return true;
            } else {
                try {
                    LOG.debug("Time left: {} Sleeping for: {} ", timeLeft, sleepDuration);
                    Thread.sleep(sleepDuration);
                } catch (InterruptedException e) {
                    LOG.error("InterruptedException was thrown while {} was reading p2 profile registry content. " +
                              "Exception: {}", Thread.currentThread(), e);
                    // Restores the interrupt flag for callers; returning false sends getP2Agent on
                    // to recreateP2Agent.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        LOG.error("Could not pull any installable units from profile: {} using p2 profile registry. P2 profile is " +
                  "not yet initialized", profile.getProfileId());
        return false;
    }

    private boolean findAnyInstallableUnits(IProfile profile) {
        // Matches every unit, so any unit in the profile counts.
        IQuery<IInstallableUnit> allIUs = QueryUtil.createIUAnyQuery();
        // Passing null as the progress monitor; the raw Set only needs its size.
        Set allUnits = profile.query(allIUs, null).toSet();
        LOG.debug("All installable units: {}", allUnits);
        return allUnits.size() != 0;
    }

    /**
     * Reads the property on each call, and unlike the static block has no fallback, so an
     * unparsable value throws NumberFormatException.
     */
    private long getP2Timeout() {
        final String timeout = System.getProperty(OsgiSubsystemsRegistry.PROPERTY_KEY_SUBSYSTEM_ACTIVATION_TIMEOUT,
                                                  String.valueOf(TimeUnit.SECONDS.toMillis(Long.parseLong(DEFAULT_P2_PERIOD))));
        return Long.parseLong(timeout);
    }

    private boolean isUnstable(IProfile profile) {
        return profile.getTimestamp() == 0;
    }

    /**
     * Returns the registry of the agent last checked or created.
     */
    public IProfileRegistry getProfileRegistry() {
        return profileRegistry;
    }
}
