/*
 * Discovers the sub-systems of a runtime component by opening a p2 provisioning agent on the
 * component's p2 directory and reading every profile in the agent's registry. Each installable
 * unit marked both as a group and as a platform sub-system becomes an ENGINE runtime component
 * whose parent is the given component. The agent provider and the inventory utility arrive through
 * OSGi service bindings and are held in atomic references; when no provider is bound, discovery
 * returns an empty list. Agent creation polls, recreating the agent while any profile is stale, up
 * to a timeout read from a system property, and getSubsystems stops the agent it receives in a
 * finally block.
 */
package com.zallador.platform.management.osgi.inventory;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.inventory.spi.Instance;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentFactory;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferenceCardinality;

/**
 * This utility discovers the sub-systems associated with a specified component in OSGi.
 * <p>
 * The sub-systems are read from the p2 profiles found in the <i>p2</i> directory of the component's instance home and are returned as {@code ENGINE} components whose runtime parent is the specified
 * component.
 */
@Component(service = P2Utility.class)
public class P2Util implements P2Utility {

	private static Logger logger = LoggerFactory.getSlf4jLogger(P2Util.class);

	/**
	 * Installable-unit property holding a custom sub-system id; when present it replaces the
	 * symbolic name and version in the normalized id.
	 */
	public static final String PROP_SUBSYSTEM_ID = "com.zallador.platform.subsystem.id"; //$NON-NLS-1$
	/**
	 * Installable-unit property naming a product id, passed to the inventory utility to resolve
	 * the engine's parent product.
	 */
	public static final String PROP_SUBSYSTEM_PARENT_PRODUCT = "com.zallador.platform.product.id";//$NON-NLS-1$
	/**
	 * System property that overrides the polling timeout in milliseconds; a value that is not a
	 * long makes getP2Timeout throw NumberFormatException.
	 */
	public static final String PROP_P2_AGENT_POLL_TIMEOUT = "com.zallador.platform.management.osgi.inventory.p2.agent.poll.timeout"; //$NON-NLS-1$
	public static final String DEFAULT_P2_AGENT_POLL_TIMEOUT = String.valueOf(TimeUnit.SECONDS.toMillis(30));
	
	/**
	 * Pause between agent recreations; with the default 30000 ms timeout this allows up to 30
	 * agents to be created.
	 */
	public static final long P2_AGENT_SLEEP = TimeUnit.SECONDS.toMillis(1);
	/**
	 * The final true argument makes the compound query require both properties to be "true".
	 */
	private static final IQuery<IInstallableUnit> SUBSYSTEMS_QUERY = QueryUtil.createCompoundQuery(QueryUtil.createIUPropertyQuery("org.eclipse.equinox.p2.type.group", "true"), //$NON-NLS-1$ -- standard P2 property
			QueryUtil.createIUPropertyQuery("com.zallador.platform.subsystem", "true"), true);//$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Set and cleared by the optional dynamic binding, so it can be null between calls;
	 * getSubsystems checks it before creating an agent.
	 */
	private AtomicReference<IProvisioningAgentProvider> agentProviderRef = new AtomicReference<>();
	private AtomicReference<PlatformInventoryUtility> platformInventoryUtilityRef = new AtomicReference<>();

	@Reference(unbind = "unsetPlatformInventoryUtility")
	public void setPlatformInventoryUtility(PlatformInventoryUtility platformInventoryUtility) {
		platformInventoryUtilityRef.set(platformInventoryUtility);
	}

	public void unsetPlatformInventoryUtility(PlatformInventoryUtility platformInventoryUtility) {
		// compareAndSet clears the reference only if it still holds this service, so an unbind
		// arriving after a newer bind keeps the newer one.
		platformInventoryUtilityRef.compareAndSet(platformInventoryUtility, null);
	}

	@Override
	public List<RuntimeComponentEx> getSubsystems(Instance runtimeComponent) throws PlatformManagerException {

		logger.debug("[SPMOGII0085]", runtimeComponent.getId());
		// The p2 data is read from the instance home's p2 subdirectory, for example
		// /opt/x/profileA/p2.
		File p2ProfileDir = new File(runtimeComponent.getInstanceHome(), "p2");//$NON-NLS-1$
		IProvisioningAgent agent = null;

		try {
			if (null == agentProviderRef.get()) {
				logger.debug("[SPMOGIW0086]", runtimeComponent.getId());
				return Collections.emptyList();
			}
			agent = createAgent(p2ProfileDir);

			Collection<IProfile> profiles = getProfiles(agent);
			// Units are collected into a set per profile only, so a unit present in two profiles
			// yields two components.
			return profiles.stream().flatMap(profile -> profile.available(SUBSYSTEMS_QUERY, null).toSet().stream()).map(iu -> {
				String subsystemId = normalizeSubsystemIdOffline(runtimeComponent, iu);
				String subsystemProductId = resolveEngineProductIdOffline(iu);
				// The unit's product id property may be null; the inventory utility then works
				// from the parent's product.
				ProductEx product = platformInventoryUtilityRef.get().getEngineParentProduct(subsystemId, runtimeComponent.getProduct(), subsystemProductId, runtimeComponent);
				// The display name comes from the unit's name property and is null when the unit
				// has none.
				return RuntimeComponentFactory.createRuntimeComponent(product, subsystemId, resolveName(iu), Category.ENGINE, runtimeComponent.getId());
			}).peek(rc -> logger.debug("[SPMOGII0087]", rc.toString())).collect(Collectors.toList());

		} catch (ProvisionException e) {
			throw new PlatformManagerException(e);
		} finally {
			// Stops the agent returned by createAgent both after the list is built and when an
			// exception escapes.
			if (agent != null) {
				agent.stop();
			}
		}
	}

	/**
	 * Trace with the default 30000 ms: while a profile is stale the agent is stopped and recreated
	 * after each 1000 ms sleep; after the 30th sleep the counter reaches 30000, and that last
	 * agent is returned unstopped even if still stale.
	 */
	private IProvisioningAgent createAgent(File p2ProfileDir) throws ProvisionException {
		IProvisioningAgent agent = null;

		// Recreate the agent until no profile is stale or the polling timeout has passed.
		long currentTimeConsumed = 0;
		long timeout = getP2Timeout();
		do {
			agent = createRawAgent(p2ProfileDir);
			Collection<IProfile> profiles = getProfiles(agent);
			// A profile is stale when its timestamp is zero; an empty registry passes at once.
			if (profiles.stream().noneMatch(this::isStale)) {
				logger.debug("P2 Agent is up to date."); //$NON-NLS-1$
				return agent;
			} else {
				logger.debug("P2 Agent contains stale profile data. Polling for new agent. Polling timeout is set to {} milliseconds", String.valueOf(timeout)); //$NON-NLS-1$
				try {
					sleep(P2_AGENT_SLEEP);
				} catch (PlatformManagerException e) {
					logger.debug("P2 Agent polling thread has been interrupted. Stopping poll.", e); //$NON-NLS-1$
					// The current agent is returned unstopped so the caller can still use and stop
					// it; sleep has already restored the interrupt flag.
					return agent;
				}
				// Only the sleeps are counted, not the time spent creating agents.
				currentTimeConsumed += P2_AGENT_SLEEP;
				// The agent is stopped only when another will be created, because the last one
				// must stay open for the caller.
				if (currentTimeConsumed < timeout) {
					agent.stop();
				}
			}
		} while (currentTimeConsumed < timeout);

		return agent;
	}

	private Collection<IProfile> getProfiles(IProvisioningAgent agent) {
		// The profile registry service is looked up from the agent by its interface name.
		IProfileRegistry profileRegistry = (IProfileRegistry) agent.getService(IProfileRegistry.class.getName());
		return Arrays.asList(profileRegistry.getProfiles());
	}

	private IProvisioningAgent createRawAgent(File p2ProfileDir) throws ProvisionException {
		// A null agent from the provider becomes a ProvisionException naming the provider class.
		return Optional.ofNullable(agentProviderRef.get().createAgent(p2ProfileDir.toURI())).orElseThrow(() -> new ProvisionException(agentProviderRef.get().getClass().getName() + " createAgent returns null.")); //$NON-NLS-1$
	}

	private boolean isStale(IProfile profile) {
		return profile.getTimestamp() == 0;
	}

	private static void sleep(long sleepInterval) throws PlatformManagerException {
		try {
			Thread.sleep(sleepInterval);
		} catch (InterruptedException e) {
			// Restores the interrupt flag before converting the interruption, so callers still see
			// it.
			Thread.currentThread().interrupt();
			throw new PlatformManagerException(e);
		}
	}

	private long getP2Timeout() {
		String timeout = System.getProperty(PROP_P2_AGENT_POLL_TIMEOUT, DEFAULT_P2_AGENT_POLL_TIMEOUT);
		return Long.parseLong(timeout);
	}

	/**
	 * Ensures that the sub-system identifier refers to its parent, by creating it as [parent_id]-[specified_id] or, when no identifier is specified, as [parent_id]-[symbolic_name]_[version].
	 *
	 * @param runtimeComponent
	 *            The parent component
	 * @param subsystem
	 *            The installable unit.
	 * @return The normalized susbystem identifier.
	 */
	private String normalizeSubsystemIdOffline(Instance runtimeComponent, IInstallableUnit subsystem) {

		String customSubsystemId = resolveSubsystemId(subsystem);
		String subsystemId;

		if (null != customSubsystemId) {
			// Example: parent id proc1 and property value db give proc1-db.
			subsystemId = runtimeComponent.getId() + "-" + customSubsystemId;//$NON-NLS-1$
		} else {
			String subsystemSymbolicName = resolveId(subsystem);
			String subsystemVersion = resolveVersion(subsystem);
			// Example: parent proc1, unit id com.x.feature.group and version 1.2.0 give
			// proc1-com.x_1.2.0.
			subsystemId = runtimeComponent.getId() + '-' + subsystemSymbolicName + '_' + subsystemVersion;
		}

		return subsystemId;
	}

	private String resolveVersion(IInstallableUnit subsystem) {
		return subsystem.getVersion().toString();
	}

	private String resolveId(IInstallableUnit subsystem) {
		String id = subsystem.getId();
		// Drops the last 14 characters, the length of .feature.group; an id shorter than that
		// throws StringIndexOutOfBoundsException.
		return id.substring(0, id.length() - ".feature.group".length()); //$NON-NLS-1$
	}

	private String resolveName(IInstallableUnit subsystem) {
		return subsystem.getProperty(IInstallableUnit.PROP_NAME, null);
	}

	/**
	 * Returns null when the unit lacks the property, which selects the symbolic-name-and-version
	 * form of the id.
	 */
	private String resolveSubsystemId(IInstallableUnit subsystem) {
		return subsystem.getProperty(P2Util.PROP_SUBSYSTEM_ID, null);
	}

	private String resolveEngineProductIdOffline(IInstallableUnit subsystem) {
		return subsystem.getProperty(P2Util.PROP_SUBSYSTEM_PARENT_PRODUCT, null);
	}

	/**
	 * Optional and dynamic, so the component stays active without a provider and getSubsystems
	 * then returns an empty list.
	 */
	@Reference(unbind = "unbindP2AgentProvider", cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC)
	public void bindP2AgentProvider(IProvisioningAgentProvider agentProvider) {
		agentProviderRef.set(agentProvider);
	}

	public void unbindP2AgentProvider(IProvisioningAgentProvider agentProvider) {
		agentProviderRef.compareAndSet(agentProvider, null);
	}
}
