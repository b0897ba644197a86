package com.zallador.platform.management.lifecycleoperations.tools;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.JobStatus;
import com.zallador.platform.management.common.lifecycle.LifecycleOperationsService;
import com.zallador.platform.management.common.lifecycle.OperationInfo;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * Restart given runtime components, skipping those whose parent process is restarted as well.
 * Note that certain components will be filtered out before execution.
 *
 */
public class RestartRuntimeComponents {

	/**
	 * The id of the OSGI CCE ENGINE runtime component
	 */
	public static final String COMPONENT_OSGI_CCE_ENGINE = "OSGI-CCE-ENGINE";

	/**
	 * The id of the OSGI CCE runtime component
	 */
	public static final String COMPONENT_OSGI_CCE = "OSGI-CCE";

	public static final String REGEX_OSGI_RUNTIME_COMPONENT = "OSGI-(.*)";

	public static final String RESTART_COMPONENT_TIMEOUT_PROPERTY = "com.zallador.platform.management.bulk.restart.component.timeout";

	/**
	 * 1 hour is 3,600,000 ms. It is used when the timeout property is unset or not a valid long.
	 */
	private static final long DEFAULT_RESTART_COMPONENT_TIMEOUT = TimeUnit.HOURS.toMillis(1);

	/**
	 * A system property to control whether SPM should restart itself or not during bulk lifecycle operation
	 */
	public static final String RESTART_SELF_COMPONENT = "com.zallador.platform.management.bulk.restart.self.component";

	/**
	 * A system property to control whether SPM should restart CCE ENGINE and CCE during bulk lifecycle operation
	 */
	public static final String RESTART_CCE_COMPONENT = "com.zallador.platform.management.bulk.restart.cce.component";

	private static final Logger logger = LoggerFactory.getSlf4jLogger(RestartRuntimeComponents.class);

	private final InventoryExService inventoryService;
	private final LifecycleOperationsService lifecycleOperationsService;
	private final BasicMonitoringService basicMonitoringService;

	/**
	 * Create an instance of {@link RestartRuntimeComponents}.
	 *
	 * @param inventoryService            inventory service
	 * @param lifecycleOperationsService  lifecycle operations service
	 * @param basicMonitoringService      monitoring service
	 */
	public RestartRuntimeComponents(InventoryExService inventoryService,
									LifecycleOperationsService lifecycleOperationsService,
									BasicMonitoringService basicMonitoringService) {
		this.inventoryService = inventoryService;
		this.lifecycleOperationsService = lifecycleOperationsService;
		this.basicMonitoringService = basicMonitoringService;
	}

	/**
	 * Restart given runtime components, skipping those whose parent process is restarted as well.
	 * Certain components will be filtered-out before execution.
	 *
	 * @param runtimeComponentIds components to restart and a collection of component ids for which a restart lifecycle
	 *                            operation should be executed
	 * @throws PlatformManagerException for erroneous cases or if restart lifecycle operations fail
	 */
	public void execute(Collection<String> runtimeComponentIds) throws PlatformManagerException {
		execute(runtimeComponentIds, false);
	}

	/**
	 * Restart given runtime components, skipping those whose parent process is restarted as well.
	 * Certain components will be filtered-out before execution.
	 *
	 * @param runtimeComponentIds components to restart and a collection of component ids for which a restart lifecycle
	 *                            operation should be executed
	 * @param failOnError         whether this this method will continue to restart processes in case of failures
	 * @throws PlatformManagerException for restart lifecycle operations fail or erroneous cases
	 */
	public void execute(Collection<String> runtimeComponentIds, boolean failOnError) throws PlatformManagerException {
		// Empty input returns at once. This also ends the recursion from checkAndRetry when no
		// parent is left to restart.
		if (runtimeComponentIds.isEmpty()) {
			return;
		}

		logger.info("Restart lifecycle operation requested for the following components: {}", (Object) runtimeComponentIds.stream().collect(Collectors.joining(", ")));

		Map<Job<?>, RuntimeComponent> restartJobs = new HashMap<>();

		// A set merges ids that resolve to equal components. Ids that resolve to null are skipped
		// without notice.
		Collection<RuntimeComponent> runtimeComponentsToRestart = new HashSet<>();
		for (String runtimeComponentId : runtimeComponentIds) {
			try {
				RuntimeComponent runtimeComponentToRestart = getRuntimeComponent(runtimeComponentId);
				if (runtimeComponentToRestart != null) {
					runtimeComponentsToRestart.add(runtimeComponentToRestart);
				}
			} catch (PlatformManagerException e) {
				String msg = "Cannot get runtime component with id {} to restart.";
				handleException(msg, runtimeComponentId, failOnError, e);
			}
		}

		List<String> processComponentsToRestart = runtimeComponentsToRestart.stream()
				.filter(getProcessComponentFilter())
				.map(RuntimeComponent::getId)
				.collect(Collectors.toList());

		// Drops any component whose runtime parent is a requested PROCESS, because restarting the
		// parent covers it. Example: if process P and its child E are both requested, only P is
		// restarted.
		runtimeComponentsToRestart = runtimeComponentsToRestart.stream()
				.filter(rc -> !processComponentsToRestart.contains(rc.getRuntimeParentId()))
				.collect(Collectors.toList());

		// This runs after the parent pruning. So when a filtered-out component is a requested
		// process, its requested children were already dropped, and none of them is restarted.
		runtimeComponentsToRestart = runtimeComponentsToRestart.stream()
				.filter(getComponentFilter())
				.collect(Collectors.toList());

		for (RuntimeComponent runtimeComponentToRestart : runtimeComponentsToRestart) {
			// The timeout is read again for each component, so a property change during the loop
			// applies to the components that follow.
			OperationInfo operationInfo = new OperationInfo(getRestartComponentTimeout(), TimeUnit.MILLISECONDS);

			try {
				Job<?> job = lifecycleOperationsService.restart(runtimeComponentToRestart.getId(), operationInfo, null);
				restartJobs.put(job, runtimeComponentToRestart);
			} catch (IOException | PlatformManagerException e) {
				String msg = "Error while restarting runtime component {}.";
				handleException(msg, runtimeComponentToRestart.getId(), failOnError, e);
			}
		}

		// All jobs are awaited before any status check. Only jobs that finished without an
		// exception and without ERROR status count as restarted.
		Collection<RuntimeComponent> restartedRuntimeComponents = waitRestartJobs(restartJobs, failOnError);

		// Status checks cover the restarted components plus the same-product children of each
		// restarted OSGI process.
		Collection<RuntimeComponent> waitForOnlineComponents = getWaitForOnlineComponents(restartedRuntimeComponents);
		waitForStartedStatus(waitForOnlineComponents, failOnError);

		// Engines with a parent that did not restart cause their parent to be restarted through a
		// recursive execute call. Each call moves one level up the runtime tree.
		checkAndRetry(runtimeComponentsToRestart, restartedRuntimeComponents, failOnError);
	}

	private Predicate<RuntimeComponent> getProcessComponentFilter() {
		return rc -> rc.getCategory() == Category.PROCESS;
	}

	private Predicate<RuntimeComponent> getChildrenSameProductFilter(RuntimeComponent parent) {
		// A child must match both the parent's id and its product id. Children from other products
		// are not status-checked.
		return rc -> parent.getId().equals(rc.getRuntimeParentId())
					&& parent.getProductId().equals(rc.getProductId());
	}

	private Collection<RuntimeComponent> getWaitForOnlineComponents(Collection<RuntimeComponent> restartedRuntimeComponents) throws PlatformManagerException {
		Collection<RuntimeComponent> result = new LinkedHashSet<>(restartedRuntimeComponents);
		Collection<RuntimeComponent> allRuntimeComponents = inventoryService.getRuntimeComponents();

		// filter PROCESS OSGI components
		restartedRuntimeComponents.stream()
				.filter(getProcessComponentFilter())
				.filter(getOsgiComponentFilter())
				.forEach(process -> {
					// find children from same product and collect them
					result.addAll(allRuntimeComponents.stream()
							.filter(getChildrenSameProductFilter(process))
							.collect(Collectors.toList())
					);
				});

		return result;
	}

	private Predicate<RuntimeComponent> getOsgiComponentFilter() {
		return rc -> {
			// matches() needs the whole id to fit the pattern. "OSGI-SPM" matches, but
			// "X-OSGI-SPM" does not.
			Pattern pattern = Pattern.compile(REGEX_OSGI_RUNTIME_COMPONENT);
			Matcher matcher = pattern.matcher(rc.getId());
			return matcher.matches();
		};
	}

	private Predicate<RuntimeComponent> getComponentFilter() {
		return rc -> {
			String componentId = rc.getId();
			if ("OSGI-SPM".equals(componentId)
					|| "OSGI-SPM-ENGINE".equals(componentId)){
				// Boolean.getBoolean is true only when the property equals "true", ignoring case.
				// If it is unset or has any other value, the component is skipped.
				return Boolean.getBoolean(RESTART_SELF_COMPONENT);
			} else if (COMPONENT_OSGI_CCE.equals(componentId)
					|| COMPONENT_OSGI_CCE_ENGINE.equals(componentId)) {
				return Boolean.getBoolean(RESTART_CCE_COMPONENT);
			}
			return true;
		};
	}

	private void checkAndRetry(Collection<RuntimeComponent> runtimeComponentsToRestart,
							   Collection<RuntimeComponent> restartedRuntimeComponents,
							   boolean failOnError) throws PlatformManagerException {
		// Collected into a set, so several failed engines under one parent trigger a single
		// restart of that parent.
		Set<String> parentRuntimeComponents = runtimeComponentsToRestart.stream()
				.filter(rc -> !restartedRuntimeComponents.contains(rc))
				.filter(this::shouldTryParentRestart)
				.map(RuntimeComponent::getRuntimeParentId)
				.collect(Collectors.toSet());
		if (!parentRuntimeComponents.isEmpty()) {
			logger.debug("Restart lifecycle operation will be executed for the following parent components: {}",
					parentRuntimeComponents.stream().collect(Collectors.joining(", ")));
			execute(parentRuntimeComponents, failOnError);
		}
	}

	private Collection<RuntimeComponent> waitRestartJobs(Map<Job<?>, RuntimeComponent> restartEntries,
														 boolean failOnError) throws PlatformManagerException {
		// checkAndRetry relies on RuntimeComponent equality when it calls contains on this set.
		Collection<RuntimeComponent> restartedRuntimeComponents = new HashSet<>();
		for (Map.Entry<Job<?>, RuntimeComponent> restartEntry : restartEntries.entrySet()) {
			Job<?> restartJob = restartEntry.getKey();
			RuntimeComponent runtimeComponent = restartEntry.getValue();
			try {
				restartJob.waitForResult();
			} catch (PlatformManagerException e) {
				String msg = "Error while waiting completion of restart job (Job id: \"{}\", Description: \"{}\")";
				// An engine with a runtime parent is logged only at trace level and is never
				// thrown, even with failOnError. checkAndRetry restarts its parent instead.
				if (shouldTryParentRestart(runtimeComponent)) {
					logger.trace(msg, restartJob.getId(), restartJob.getDescription(), e);
				} else {
					handleException(msg, String.valueOf(restartJob.getId()), restartJob.getDescription(), failOnError, e);
				}
				continue;
			}

			JobStatus restartJobStatus = restartJob.getStatus();
			String msg = "Restart job finished with status {} (Job id: \"{}\", Description: \"{}\")";
			if (JobStatus.ERROR == restartJobStatus) {
				// A job with ERROR status is not counted as restarted, so it is not status-checked
				// or used for a parent retry.
				handleException(msg, new Object[]{restartJobStatus, restartJob.getId(), restartJob.getDescription()}, failOnError, createException("SPMLCCE0042", String.valueOf(restartJob.getId())));
			} else {
				logger.info(msg, restartJobStatus, restartJob.getId(), restartJob.getDescription());
				restartedRuntimeComponents.add(runtimeComponent);
			}
		}
		return restartedRuntimeComponents;
	}

	private void waitForStartedStatus(Collection<RuntimeComponent> waitForOnlineComponents, boolean failOnError) throws PlatformManagerException {
		List<RuntimeComponent> restartedRuntimeComponentsList = new ArrayList<>(waitForOnlineComponents);
		// individual monitoring of RuntimeComponents to check STARTED status
		// of restarted runtime components and their children components, processes first.
		Collections.sort(restartedRuntimeComponentsList, new RuntimeComponentsCategoryComparator());

		for (RuntimeComponent restartedRuntimeComponent : restartedRuntimeComponentsList) {
			waitForStartedStatus(restartedRuntimeComponent.getId(), failOnError);
		}
	}

	private void waitForStartedStatus(String runtimeComponentId, boolean failOnError) throws PlatformManagerException {
		logger.info("Waiting for runtime component {} to achieve expected status...", runtimeComponentId);
		// A new checker is created for each component because the checker shuts its scheduler down
		// after one wait.
		StatusChecker statusChecker = new StatusChecker(basicMonitoringService);
		boolean isStarted = statusChecker.waitForStarted(runtimeComponentId);

		if (!isStarted) {
			handleException("Runtime component {} did not achieve the expected status after restart.", runtimeComponentId, failOnError, createException("SPMLCCE0041", runtimeComponentId));
		} else {
			logger.info("Runtime component {} achieved the expected status after restart.", runtimeComponentId);
		}
	}

	private PlatformManagerException createException(String key, String... substitutions) {
		return new PlatformManagerException(key, substitutions, RestartRuntimeComponents.class);
	}

	/**
	 * PROCESS sorts before every other category, and all other categories compare equal.
	 * Collections.sort is stable, so they keep their LinkedHashSet order.
	 */
	private static class RuntimeComponentsCategoryComparator implements Comparator<RuntimeComponent>, Serializable {
		private static final long serialVersionUID = -1580127614528441428L;

		@Override
		public int compare(RuntimeComponent rc1, RuntimeComponent rc2) {
			Category category1 = rc1.getCategory();
			Category category2 = rc2.getCategory();

			if (category1 == category2 || (category1 != Category.PROCESS && category2 != Category.PROCESS)) {
				return 0;
			}
			return category1 == Category.PROCESS ? -1 : 1;
		}
	}

	/**
	 * Check if given runtime component is engine and has parent one (wrapper).
	 *
	 * @param runtimeComponent runtime component
	 * @return true if given runtime component is engine and has parent one, otherwise false
	 */
	private boolean shouldTryParentRestart(RuntimeComponent runtimeComponent) {
		// Only an ENGINE with a runtime parent qualifies ("" means none). Other categories are never
		// retried through a parent.
		return runtimeComponent.getCategory() == Category.ENGINE && runtimeComponent.getRuntimeParentId() != null
				&& !runtimeComponent.getRuntimeParentId().isEmpty();
	}

	private RuntimeComponent getRuntimeComponent(String runtimeComponentId) throws PlatformManagerException {
		return inventoryService.getRuntimeComponent(runtimeComponentId);
	}

	/**
	 * Gets restart component idle timeout.
	 *
	 * @return the value of {@value #RESTART_COMPONENT_TIMEOUT_PROPERTY} system property or the default value which is 1
	 * hour
	 */
	private long getRestartComponentTimeout() {
		return Long.getLong(RESTART_COMPONENT_TIMEOUT_PROPERTY, DEFAULT_RESTART_COMPONENT_TIMEOUT);
	}

	private void handleException(String msg, String msgArg, boolean failOnError, Exception e) throws PlatformManagerException {
		handleException(msg, new String[]{msgArg}, failOnError, e);
	}

	private void handleException(String msg, String msgArg1, String msgArg2, boolean failOnError, Exception e) throws PlatformManagerException {
		handleException(msg, new String[]{msgArg1, msgArg2}, failOnError, e);
	}

	private void handleException(String msg, Object[] msgSubstitutions, boolean failOnError, Exception e) throws PlatformManagerException {
		// With failOnError, the error is logged without its cause and then thrown wrapped.
		if (failOnError) {
			logger.error(msg, msgSubstitutions);
			throw new PlatformManagerException(e);
		}

		// The cause goes last so SLF4J logs it as the throwable with its stack trace, rather than
		// as a message argument.
		List<Object> logEntryArgs = Arrays.stream(msgSubstitutions).collect(Collectors.toList());
		logEntryArgs.add(e);

		logger.error(msg, logEntryArgs.toArray());
	}

}
