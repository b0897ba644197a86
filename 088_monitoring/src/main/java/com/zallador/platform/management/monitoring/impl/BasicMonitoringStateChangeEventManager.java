package com.zallador.platform.management.monitoring.impl;

import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.monitoring.BasicMonitoringEventFactory;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.common.monitoring.BasicMonitoringState;
import com.zallador.platform.management.common.monitoring.BasicMonitoringStateHelper;
import com.zallador.platform.management.common.monitoring.KpiValue;
import com.zallador.platform.management.common.monitoring.RuntimeState;
import com.zallador.platform.management.common.monitoring.RuntimeStateChangeEvent;
import com.zallador.platform.management.common.monitoring.RuntimeStatusChangeEvent;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.monitoring.spi.BasicMonitoringServiceEx;
import com.zallador.platform.management.util.CollectionComparator;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.osgi.service.event.EventAdmin;
import org.slf4j.Logger;

/**
 * Handles various creation and tracking of State Change events and maintains last known states of {@link BasicMonitoringState}.
 * The {@link #configure(Map)} method enables the manager, so that changes are posted through the {@link EventAdmin}.
 * When {@link #deactivate()} is called the manager is also disabled.
 * 
 * <p/>
 * Enabled behaviour - the manager periodically checks if any {@link RuntimeState} has changed. If that's the case then StateChangeEvent-s will be fired.
 * The manager also maintains last known states of all Runtime components.
 */
final class BasicMonitoringStateChangeEventManager {

	/**
	 * Logger for this manager.
	 */
	private static final Logger logger = LoggerFactory.getSlf4jLogger(BasicMonitoringStateChangeEventManager.class);

	private final BasicMonitoringServiceEx basicMonitoringService;
	/**
	 * Name shared by every poller thread, built from the BasicMonitoringService class name so the
	 * poller is recognisable in thread dumps.
	 */
	private static final String POLLER_THREAD_NAME = String.format("%s RuntimeStatus poller", BasicMonitoringService.class.getName());

	/**
	 * Poll interval in seconds, used when the interval property is absent.
	 */
	private static final int POLL_INTERVAL_DEFAULT = 30;

	/**
	 * The default value for whether polling for {@link RuntimeState} should be enabled is {@code true}.
	 */
	private static final boolean POLL_ENABLED_DEFAULT = true;

	/**
	 * Cached {@link BasicMonitoringState} of Runtime Components.
	 */
	private final Set<BasicMonitoringState> lastKnownStates = Collections.synchronizedSet(new HashSet<BasicMonitoringState>());

	private ScheduledExecutorService scheduledThreadPoolExecutorService;

	/**
	 * EventAdmin used to publish changes.
	 */
	private final EventAdmin eventAdmin;

	/**
	 * The last used configuration.
	 * By default empty. Cannot be null.
	 */
	private Map<String, String> configuration = Collections.emptyMap();

	/**
	 * Stays empty until the configuration service returns a node id. Each refresh retries the
	 * lookup while it is null or empty, and events built before then carry the value current at
	 * that time.
	 */
	private volatile String nodeId = "";
	/**
	 * Makes a failed node id lookup get logged once per manager instead of on every poll.
	 */
	private boolean nodeIdExceptionLogged = false;
	private final ConfigurationService configurationService;
	private final InventoryExService inventoryExService;

	/**
	 * A new manager which handles events and tracking of {@link BasicMonitoringState} based on the passed services and configuration.
	 * 
	 * @param basicMonitoringService
	 *            Must not be null.
	 * @param eventAdmin
	 *            Must not be null.
	 * @param properties
	 *            Whether and how often to poll.
	 * @param configurationService
	 *            Configuration service used for reading configuration.
	 * @param inventoryExService
	 *            used for retreiving {@link RuntimeComponent}.
	 * 
	 */
	BasicMonitoringStateChangeEventManager(BasicMonitoringServiceEx basicMonitoringService, EventAdmin eventAdmin, Map<String, String> properties,
			ConfigurationService configurationService, InventoryExService inventoryExService) {
		this.basicMonitoringService = basicMonitoringService;
		this.eventAdmin = eventAdmin;
		this.configurationService = configurationService;
		this.inventoryExService = inventoryExService;
		configure(properties);
	}

	/**
	 * Activates the manager based on the passed properties.
	 * If any event is currently pending, it will be canceled.
	 * 
	 * @param properties The properties which controls how the manager is running.
	 */
	void configure(Map<String, String> properties) {
		// A null map keeps the previous configuration, so configure(null) restarts polling with
		// the last settings. The copy stops later changes to the caller's map from reaching this
		// manager.
		if (properties != null) {
			this.configuration = Collections.unmodifiableMap(new HashMap<>(properties));
		}

		// Any running poller is stopped first; without this every reconfiguration would leave
		// another thread polling.
		deactivate();

		boolean monitorPollerEnabled = isPollingEnabled(this.configuration);

		if (monitorPollerEnabled) {
			scheduledThreadPoolExecutorService = createExecutor();
			// The first poll runs 30 seconds after configuration whatever interval is configured.
			// With a fixed delay the interval counts from the end of one refresh, so refreshes
			// never overlap.
			int pollingDelay = 30;
			int pollInterval = getPollInterval(this.configuration);
			logger.info("Monitoring is ENABLED and will start to poll after {} seconds every {} seconds.", pollingDelay, pollInterval);

			scheduledThreadPoolExecutorService.scheduleWithFixedDelay(new Runnable() {

				@Override
				public void run() {
					refreshLastKnownStates();
				}
			}, pollingDelay, pollInterval, TimeUnit.SECONDS);
		} else {
			// Null marks the disabled state that deactivate checks for.
			scheduledThreadPoolExecutorService = null;
			logger.info("Monitoring is DISABLED. No monitoring events will be fired.");
		}
	}

	/**
	 * Cancels all pending tasks and disables the manager.
	 */
	void deactivate() {
		if (scheduledThreadPoolExecutorService != null) {
			// Interrupts a refresh in progress; configure never restarts this executor but always
			// creates a new one.
			scheduledThreadPoolExecutorService.shutdownNow();
			logger.info("Monitoring is STOPPED. No monitoring events will be fired.");
		}
	}

	/**
	 * Returns an unmodifiable snapshot of the last known states.
	 */
	Set<BasicMonitoringState> getLastKnownStates() {
		// Iterating a synchronized set needs its own lock, so the copy is taken while holding it.
		synchronized (lastKnownStates) {
			return Collections.unmodifiableSet(new HashSet<>(lastKnownStates));
		}
	}

	Map<String, String> getConfiguration() {
		return configuration;
	}

	/**
	 * This method checks if there are any changes between the currently cached runtime statuses and the newly received runtime
	 * statuses.
	 * If there is a difference then a runtime status update event will be posted with the appropriate changes/replacements.
	 * The old cache will be updated with the new runtime statuses.
	 */
	void refreshLastKnownStates() {
		// A null id means every component the monitoring service reports.
		refreshLastKnownState(null);
	}

	/**
	 * Refresh the {@link BasicMonitoringState} for the provided runtime component.
	 * @param runtimeComponentId
	 */
	void refreshLastKnownState(final String runtimeComponentId) {
		refreshLastKnownState(runtimeComponentId, false);
	}

	/**
	 * Refresh the {@link BasicMonitoringState} for the provided runtime component, optionally including its children.
	 * @param runtimeComponentId
	 * @param includeChildren
	 */
	void refreshLastKnownState(String runtimeComponentId, boolean includeChildren) {
		// The whole comparison and cache update runs under the lastKnownStates lock, so a
		// scheduled poll and an explicit refresh never interleave.
		logger.trace("ENTER refreshLastKnownState(runtimeComponentId={}, includeChildren={}).", runtimeComponentId, includeChildren);

		if (eventAdmin == null) {
			throw new IllegalStateException("EventAdmin is null.");
		}

		synchronized (lastKnownStates) {
			Collection<BasicMonitoringState> currentRuntimeStates = null;

			// The comparison works on a copy because lastKnownStates is changed below while the
			// change lists are still in use.
			Set<BasicMonitoringState> lastKnownStatesClone = new HashSet<>(lastKnownStates);
			
			if (runtimeComponentId == null) {
				currentRuntimeStates = basicMonitoringService.getAllBasicMonitoringStates();
			} else {
				currentRuntimeStates = getRuntimeComponentCurrentStateAsCollection(runtimeComponentId, includeChildren);
				// For a single component only its own cached states, and its children's if asked,
				// are compared, so other components are not reported as deleted.
				lastKnownStatesClone = getRuntimeComponentLastKnownState(lastKnownStatesClone, runtimeComponentId, includeChildren);
			}
			if (logger.isTraceEnabled()) {
				String currentStatesAsString = Arrays.toString(currentRuntimeStates.toArray(new BasicMonitoringState[0]));
				logger.trace("Current Runtime States for Runtime Component {}: {}.", runtimeComponentId, currentStatesAsString);
			}

			@SuppressWarnings("unchecked")
			CollectionComparator.ChangeHandler<BasicMonitoringState> changeHandler = new CollectionComparator.ChangeHandler<>();
			CollectionComparator.UpdateComparator<BasicMonitoringState> updateComparator = new BasicMonitoringStatusUpdateComparator();
			// First pass finds status changes; the second pass below runs a KPI-level comparator
			// on the same inputs, so one state can be in both result lists.
			CollectionComparator.compare(lastKnownStatesClone, currentRuntimeStates, changeHandler, updateComparator);

			Collection<BasicMonitoringState> statusCreated = changeHandler.getCreated();
			Collection<BasicMonitoringState> statusDeleted = changeHandler.getDeleted();
			Collection<BasicMonitoringState> statusUpdated = changeHandler.getUpdated();

			CollectionComparator.UpdateComparator<BasicMonitoringState> kpiUpdateComparator = new BasicMonitoringStateUpdateComparator();
			@SuppressWarnings("unchecked")
			CollectionComparator.ChangeHandler<BasicMonitoringState> kpiChangeHandler = new CollectionComparator.ChangeHandler<>();
			CollectionComparator.compare(lastKnownStatesClone, currentRuntimeStates, kpiChangeHandler, kpiUpdateComparator);
			Collection<BasicMonitoringState> kpiUpdated = kpiChangeHandler.getUpdated();

			lastKnownStates.addAll(statusCreated);
			lastKnownStates.removeAll(statusDeleted);

			// always refresh the Runtime States as to update its timestamp
			if (statusUpdated.isEmpty()) {
				logger.trace("No Runtime State Change detected. No Events will be published.");
			} else {
				logger.trace("{} Runtime State Changes detected and will be fired as events", statusUpdated.size());
			}

			// The node id is looked up before any event is built so the events can carry it.
			if (nodeId == null || nodeId.length() == 0) {
				// retrieve until a nodeId is known and then reuse it
				retrieveNodeId();
			}

			// Collects cache entries replaced by status handling, so KPI handling can still reach
			// the previous state. Status changes must therefore be handled before KPI changes.
			Set<BasicMonitoringState> removedLastKnownStates = new HashSet<>();
			// Both handlers remove the states they handle from currentRuntimeStates, leaving only
			// unchanged states for the timestamp pass.
			handleUpdatedBasicMonitoringStates(currentRuntimeStates, statusUpdated, removedLastKnownStates);
			handleUpdatedKpiStates(currentRuntimeStates, kpiUpdated, removedLastKnownStates);

			fireCreatedBasicMonitoringEventsForStates(statusCreated);
			
			// at this point we have all the Basic Monitoring States that have not been updated
			// so we just update the timestamp of those with which we currently have in our lastknown data store
			updateAllRuntimeStatesWithTheNewTimestamp(currentRuntimeStates);
		}

	}

	/**
	 * Returns at most one state for the component, none if the service returns null, plus one
	 * state per child when includeChildren is set. Children are queried without their own
	 * children.
	 */
	private Collection<BasicMonitoringState> getRuntimeComponentCurrentStateAsCollection(String runtimeComponentId, boolean includeChildren) {
		BasicMonitoringState basicMonitoringState = basicMonitoringService.getCurrentBasicMonitoringState(runtimeComponentId);

		Collection<BasicMonitoringState> result = new HashSet<>();
		if (basicMonitoringState != null) {
			result.add(basicMonitoringState);
		}
		if (includeChildren) {
			result.addAll(getRuntimeComponentChildrenStates(runtimeComponentId));
		}
		return result;
	}

	private Collection<BasicMonitoringState> getRuntimeComponentChildrenStates(String runtimeComponentId) {
		Collection<BasicMonitoringState> result = new HashSet<>();
		try {

			Collection<RuntimeComponent> childrenComponents = RuntimeTools.getRuntimeComponentChildren(runtimeComponentId, inventoryExService);
			for (RuntimeComponent childComponent : childrenComponents) {
				result.addAll(getRuntimeComponentCurrentStateAsCollection(childComponent.getId(), false));
			}
		} catch (PlatformManagerException e) {
			// A failed child lookup is only logged; the result then holds just the parent's state.
			logger.error("Can not retrieve current monitoring state for runtime component {} children.", runtimeComponentId, e);
		}
		return result;
	}

	/**
	 * Filters the passed snapshot, not the field of the same name, by runtime component id. If the
	 * child ids cannot be read, only the parent's cached states are kept.
	 */
	private Set<BasicMonitoringState> getRuntimeComponentLastKnownState(Set<BasicMonitoringState> lastKnownStates, String runtimeComponentId,
			boolean includeChildren) {
		Collection<String> runtimeComponentIds = new ArrayList<>();
		runtimeComponentIds.add(runtimeComponentId);
		if (includeChildren) {
			try {
				runtimeComponentIds.addAll(RuntimeTools.getRuntimeComponentChildrenIds(runtimeComponentId, inventoryExService));
			} catch (PlatformManagerException e) {
				logger.error("Can not retrieve cached monitoring state for runtime component {} children.", runtimeComponentId, e);
			}
		}

		Set<BasicMonitoringState> result = new HashSet<>();
		for (BasicMonitoringState state: lastKnownStates) {
			if (runtimeComponentIds.contains(state.getRuntimeComponentId())) {
				result.add(state);
			}
		}
		return result;
	}

	void handleUpdatedKpiStates(Collection<BasicMonitoringState> currentRuntimeStates, Collection<BasicMonitoringState> kpiUpdated,
			Set<BasicMonitoringState> removedLastKnownStates) {
		// The previous state comes from the cache or, if status handling already replaced it, from
		// removedLastKnownStates.
		for (BasicMonitoringState currentState : kpiUpdated) {
			BasicMonitoringState lastKnownState = findMatchingLastKnownState(currentState, removedLastKnownStates);
			if (lastKnownState == null) {
				lastKnownState = findMatchingLastKnownState(currentState, lastKnownStates);
				lastKnownStates.remove(lastKnownState);
				lastKnownStates.add(currentState);
			}
			currentRuntimeStates.remove(currentState);
			
			fireStateChangeEvent(lastKnownState, currentState);
		}
	}

	void handleUpdatedBasicMonitoringStates(Collection<BasicMonitoringState> currentRuntimeStates, Collection<BasicMonitoringState> statusUpdated,
			Set<BasicMonitoringState> removedLastKnownStates) {
		// Each status change swaps the cached entry, keeps the old one for KPI handling and posts
		// an event with old and new status.
		for (BasicMonitoringState currentState : statusUpdated) {
			BasicMonitoringState lastKnownState = findMatchingLastKnownState(currentState, lastKnownStates);
			removedLastKnownStates.add(lastKnownState);
			lastKnownStates.remove(lastKnownState);
			lastKnownStates.add(currentState);

			fireStatusChangeEvent(currentState.getRuntimeComponentId(), lastKnownState, currentState);

			currentRuntimeStates.remove(currentState);

		}
	}

	private void fireCreatedBasicMonitoringEventsForStates(Collection<BasicMonitoringState> statusCreated) {
		for (BasicMonitoringState created : statusCreated) {
			// A newly seen state posts a status event with no previous status, then one new-KPI
			// event per KPI it holds.
			fireStatusChangeEvent(created.getRuntimeComponentId(), null, created);

			RuntimeState runtimeStateCreated = created.getRuntimeState();
			if (runtimeStateCreated != null) {
				Collection<KpiValue> kpisCreated = new ArrayList<KpiValue>(runtimeStateCreated.getKpis());
				postStateChangedEventsForNewKpis(created.getRuntimeComponentId(), kpisCreated);
			}
		}
	}

	/**
	 * Only states that match a cache entry are replaced; current states with no match are left out
	 * of the cache here.
	 */
	private void updateAllRuntimeStatesWithTheNewTimestamp(Collection<BasicMonitoringState> currentRuntimeStates) {
		for (BasicMonitoringState currentState : currentRuntimeStates) {
			BasicMonitoringState lastKnownState = findMatchingLastKnownState(currentState, lastKnownStates);
			if (lastKnownState != null) {
				lastKnownStates.remove(lastKnownState);
				lastKnownStates.add(currentState);
			}
		}

	}

	private void retrieveNodeId() {
		try {
			nodeId = (String) configurationService.loadConfiguration("OSGI-SPM-ENGINE", "SPM-NODEID", ConfigurationStatus.CURRENT);
		} catch (IOException e) {
			logNodeIdException(e);
		} catch (PlatformManagerException e) {
			logNodeIdException(e);
		}
	}

	/**
	 * Nothing is thrown: the first failure is logged at trace level and later failures are not
	 * logged.
	 */
	private void logNodeIdException(Exception e) {
		if (!nodeIdExceptionLogged) {
			logger.trace("nodeId could not be retrieved.", e);
			nodeIdExceptionLogged = true;
		}
	}

	/**
	 * Both states and their runtime states must be non-null.
	 */
	void fireStateChangeEvent(BasicMonitoringState lastKnownMonitoringState, BasicMonitoringState currentMonitoringState) {
		RuntimeState lastKnownState = lastKnownMonitoringState.getRuntimeState();
		RuntimeState currentState = currentMonitoringState.getRuntimeState();

		Collection<KpiValue> lastKnownKpis = new ArrayList<KpiValue>(lastKnownState.getKpis());
		Collection<KpiValue> currentKpis = new ArrayList<KpiValue>(currentState.getKpis());

		sendAllChangedEvents(currentMonitoringState.getRuntimeComponentId(), lastKnownKpis, currentKpis);
	}

	void sendAllChangedEvents(String runtimeComponentId, Collection<KpiValue> lastKnownKpis, Collection<KpiValue> currentKpis) {
		// Example: last known KPIs {a, b} and current {b, c} give deleted {a}, new {c}, and a
		// change event for b only if its values differ.
		Collection<KpiValue> deletedKpis = extractKpisByDiff(currentKpis, lastKnownKpis);
		Collection<KpiValue> newKpis = extractKpisByDiff(lastKnownKpis, currentKpis);

		postStateChangedEvents(runtimeComponentId, lastKnownKpis, currentKpis);
		postStateChangedEventsForNewKpis(runtimeComponentId, newKpis);
		postStateChangedEventsForDeletedKpis(runtimeComponentId, deletedKpis);
	}

	/**
	 * Extract (the corresponding diff) KPIs from the second collection.
	 * 
	 * @param baseKpis - First collection of KPI-s.
	 * @param compareKpis - Second collection of KPI-s.
	 * @return Collection of KPI-s.
	 */
	Collection<KpiValue> extractKpisByDiff(Collection<KpiValue> baseKpis, Collection<KpiValue> compareKpis) {
		// Returns the KPIs of compareKpis whose id appears nowhere in baseKpis. Only ids are
		// compared, and the order of compareKpis is kept.
		Collection<KpiValue> retColl = new ArrayList<KpiValue>(compareKpis);

		boolean foundKpi = false;
		for (Iterator<KpiValue> itRet = retColl.iterator(); itRet.hasNext();) {
			KpiValue currKpi = itRet.next();
			for (KpiValue lastKpi : baseKpis) {
				if (lastKpi.getId().equals(currKpi.getId())) {
					foundKpi = true;
					break;
				}
			}
			if (foundKpi) {
				itRet.remove();
				// Reset so the next KPI starts out as not found.
				foundKpi = false;
			}
		}

		return retColl;
	}

	/**
	 * Posting Events for KPIs for Runtime Component that have been present in the past but now no longer exist.
	 */
	void postStateChangedEventsForDeletedKpis(String runtimeComponentId, Collection<KpiValue> deletedKpis) {
		for (KpiValue kpiDeleted : deletedKpis) {
			// A deleted KPI is posted with its previous value and no current value.
			RuntimeStateChangeEvent runtimeStateChangeEvent = (RuntimeStateChangeEvent) BasicMonitoringEventFactory.createRuntimeStateChangeEvent(nodeId, runtimeComponentId,
					kpiDeleted, null);
			eventAdmin.postEvent(runtimeStateChangeEvent);
		}

	}

	/**
	 * Posting Events for KPIs for Runtime Component that are new and have not been known before.
	 */
	void postStateChangedEventsForNewKpis(String runtimeComponentId, Collection<KpiValue> currentKpis) {
		for (KpiValue kpiNew : currentKpis) {
			RuntimeStateChangeEvent runtimeStateChangeEvent = (RuntimeStateChangeEvent) BasicMonitoringEventFactory.createRuntimeStateChangeEvent(nodeId, runtimeComponentId, null,
					kpiNew);
			eventAdmin.postEvent(runtimeStateChangeEvent);
		}
	}

	/**
	 * Goes through all current KPIs and all last known KPIs. For every KPI present in both collections
	 * (same id) whose values differ, a KPI change event with the previous and the new KPI is posted.
	 * 
	 * @param runtimeComponentId
	 * @param lastKnownKpisP
	 * @param currentKpisP
	 */
	void postStateChangedEvents(String runtimeComponentId, Collection<? extends KpiValue> lastKnownKpisP, Collection<KpiValue> currentKpisP) {
		// Copies, so callers' collections are only read, never changed.
		Collection<KpiValue> lastKnownKpis = new ArrayList<>(lastKnownKpisP);
		Collection<KpiValue> currentKpis = new ArrayList<>(currentKpisP);

		// Every pair with equal ids is compared, so a duplicated id produces one event per
		// matching pair.
		for (KpiValue currentKpiValue : currentKpis) {
			for (KpiValue lastKnownKpiValue : lastKnownKpis) {
				if (currentKpiValue.getId().equals(lastKnownKpiValue.getId())) {
					if (!BasicMonitoringStateHelper.equalsKpi(currentKpiValue, lastKnownKpiValue)) {
						RuntimeStateChangeEvent runtimeStateChangeEvent = (RuntimeStateChangeEvent) BasicMonitoringEventFactory.createRuntimeStateChangeEvent(nodeId,
								runtimeComponentId, lastKnownKpiValue, currentKpiValue);
						logger.trace("Post event: {}", runtimeStateChangeEvent);
						eventAdmin.postEvent(runtimeStateChangeEvent);
					}
				}
			}
		}

	}

	/**
	 * A linear scan instead of contains(), so the cached instance itself is returned and can be
	 * removed or passed on as the previous state.
	 */
	private BasicMonitoringState findMatchingLastKnownState(BasicMonitoringState currentState, Set<BasicMonitoringState> lastStates) {
		for (BasicMonitoringState basicMonitoringState : lastStates) {
			if (basicMonitoringState.equals(currentState)) {
				return basicMonitoringState;
			}
		}
		return null;
	}

	private void fireStatusChangeEvent(String runtimeComponentId, BasicMonitoringState lastKnownState, BasicMonitoringState currentState) {
		// A state with no previous entry is reported with a null previous status.
		RuntimeStatusChangeEvent runtimeStatusChangeEvent = (RuntimeStatusChangeEvent) BasicMonitoringEventFactory.createRuntimeStatusChangeEvent(nodeId, runtimeComponentId,
				lastKnownState == null ? null : lastKnownState.getRuntimeStatus(), currentState.getRuntimeStatus());
		logger.trace("Event: {} {}", "com/zallador/plm/spm/monitoring/runtimeStates", runtimeStatusChangeEvent);
		eventAdmin.postEvent(runtimeStatusChangeEvent);
	}

	/**
	 * Extracts runtime status polling interval in seconds.
	 * 
	 * @param properties
	 *            service configuration properties
	 * @return the configured polling interval or {@link #POLL_INTERVAL_DEFAULT} if the property has not been set
	 */
	private int getPollInterval(Map<String, String> properties) {
		String pollIntervalString = properties.get("com.zallador.plm.spm.monitoring.poll.interval.seconds");
		if (pollIntervalString == null) {
			pollIntervalString = String.valueOf(POLL_INTERVAL_DEFAULT);
		}
		// A non-numeric value throws NumberFormatException from configure and from the
		// constructor. A value of zero or less makes scheduleWithFixedDelay throw
		// IllegalArgumentException.
		return Integer.parseInt(pollIntervalString);
	}

	/**
	 * Extracts whether runtime status polling is enabled.
	 * 
	 * @param properties
	 *            service configuration properties
	 * @return the configured flag or {@link #POLL_ENABLED_DEFAULT} if the property has not been set
	 */
	private boolean isPollingEnabled(Map<String, String> properties) {
		String pollingEnabledString = properties.get("com.zallador.plm.spm.monitoring.poll.enabled");
		if (pollingEnabledString == null) {
			return POLL_ENABLED_DEFAULT;
		}
		// Any value other than "true", ignoring case, disables polling.
		return Boolean.parseBoolean(pollingEnabledString);
	}

	private ScheduledExecutorService createExecutor() {
		// A single thread, so polls always run one after another.
		return Executors.newScheduledThreadPool(1, new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, POLLER_THREAD_NAME);
			}
		});
	}

	private static class BasicMonitoringStatusUpdateComparator implements CollectionComparator.UpdateComparator<BasicMonitoringState> {

		@Override
		public boolean isUpdated(BasicMonitoringState obj1, BasicMonitoringState obj2) {

			return BasicMonitoringStateHelper.isStatusUpdated(obj1, obj2);
		}
	}

	private static class BasicMonitoringStateUpdateComparator implements CollectionComparator.UpdateComparator<BasicMonitoringState> {

		@Override
		public boolean isUpdated(BasicMonitoringState obj1, BasicMonitoringState obj2) {
			return BasicMonitoringStateHelper.isBasicMonitoringStateUpdated(obj1, obj2);
		}
	}
}
