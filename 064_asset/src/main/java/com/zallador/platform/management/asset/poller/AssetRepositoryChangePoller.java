/*
 * Queues registry change notifications and processes them one at a time on a single background
 * thread, in the order they were queued. activate queues a warm-up request, with null registry and
 * changes, before starting the consumer, so the consumer sleeps for the configured time before it
 * handles any changeset. accept only enqueues, and blocks its caller while the queue is full. Each
 * changeset is split into assets to install and assets to uninstall, and install runs first; both
 * wait for their job to finish. The MDC context captured when a request is queued is restored on
 * the consumer thread, along with a correlation id.
 */
package com.zallador.platform.management.asset.poller;

import com.zallador.platform.management.asset.AssetManagementService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.common.lifecycle.LifecycleOperationsService;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.registry.Registry;
import com.zallador.platform.registry.RegistryJob;
import com.zallador.platform.registry.osgi.RegistryServiceFactory;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.Repository.Change;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.time.Instant;
import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.MDC;

/**
 * Receives registry change notifications and hands them to a single consumer thread, so changesets
 * are installed and uninstalled one at a time, in the order they arrive.
 */
// Told by the ACDL registry pollers whose jobs.target selects (name=assetRepositoryChangePoller).
@Component(service = RegistryJob.class, property = "name=assetRepositoryChangePoller")
public class AssetRepositoryChangePoller implements RegistryJob<AcdlCompositeAsset> {

	private static final Logger logger = LoggerFactory.getSlf4jLogger(AssetRepositoryChangePoller.class);

	/**
	 * System property with the time to wait for the startup of the SPIs before the repository items are processed. Time is given in milli(!)
	 * seconds.
	 */
	public static final String ASSETS_POLLER_ACTIVATE_INTERVAL = "com.zallador.platform.management.asset.poller.activate.period";
	/**
	 * One minute converted to milliseconds, 60000. It is used when the system property is missing
	 * or cannot be parsed as a long.
	 */
	public static final long DEFAULT_ASSETS_POLLER_ACTIVATE_INTERVAL_MILLISECONDS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);

	/**
	 * The warm-up request takes one of these slots. With 16 requests pending, accept blocks the
	 * registry thread until the consumer takes one.
	 */
	private static final int DEFAULT_QUEUE_CAPACITY = 16;

	/**
	 * Atomic references let the OSGi bind and unbind calls, made on other threads, be seen by the
	 * consumer thread.
	 */
	private AtomicReference<AssetManagementService> assetManagementService = new AtomicReference<AssetManagementService>();
	private AtomicReference<RegistryServiceFactory> registryServiceFactory = new AtomicReference<RegistryServiceFactory>();
	private AtomicReference<LifecycleOperationsService> lifcycleOperationsService = new AtomicReference<LifecycleOperationsService>();
	
	/**
	 * One worker thread keeps install and uninstall jobs from overlapping and keeps the queue
	 * order.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor(r -> new Thread(r, "AssetRepoPollerThread"));
	/**
	 * Null until activate runs; deactivate cancels it with interruption.
	 */
	private Future<?> consumerTask = null;

	/* May queue processing until all services are ready */
	private ArrayBlockingQueue<AssetManagementRequest> requests;

	/**
	 * A request whose registry and changes are both null is the warm-up marker.
	 */
	static class AssetManagementRequest {
		Registry<AcdlCompositeAsset> registry;
		Map<AcdlCompositeAsset, Change> changes;

		Map<String, String> contextMap;

		AssetManagementRequest(Registry<AcdlCompositeAsset> registry, Map<AcdlCompositeAsset, Change> changes) {
			// May be null when the creating thread has no MDC context; setTrackId then clears
			// the consumer's MDC.
			this.contextMap = MDC.getCopyOfContextMap();
			this.registry = registry;
			this.changes = changes;
		}
	}

	public AssetRepositoryChangePoller() {
		requests = new ArrayBlockingQueue<>(DEFAULT_QUEUE_CAPACITY);
	}

	/**
	 * Uses the given queue in place of the default one with 16 slots, so its capacity and any
	 * requests already in it apply.
	 */
	public AssetRepositoryChangePoller(ArrayBlockingQueue<AssetManagementRequest> requests) {
		this.requests = requests;
	}

	/**
	 * Queues a warm-up request and starts the consumer task, which waits for the SPIs before it begins to take deployment requests from the
	 * queue.
	 */
	@Activate
	public void activate() {

		/* Queue the warm-up request */
		try {
			// The marker is queued before the consumer is submitted, so changesets that arrive
			// during startup wait behind the warm-up sleep.
			requests.put(new AssetManagementRequest(null, null));
		} catch (InterruptedException e) {
			logInterruptedException(e);
			// Restores the interrupt flag that InterruptedException cleared.
			Thread.currentThread().interrupt();
		}

		/* start consuming changes from asset repository */
		consumerTask = executorService.submit(() -> {
			try {
				while (true) {
					/* Consume changes from asset repository */
					logger.trace("Currently pending Asset deployments: {}", requests.size());
					// take blocks until a request arrives. Cancelling with interruption ends the
					// loop here or in the sleep, through the outer catch.
					AssetManagementRequest assetManagementRequest = requests.take();
					// A call to accept with both arguments null would also be treated as a warm-up
					// request.
					if (null == assetManagementRequest.registry && null == assetManagementRequest.changes) {
						/* Activation request, wait for the SPIs to start */
						final Long warmUpTime = Long.getLong(ASSETS_POLLER_ACTIVATE_INTERVAL, DEFAULT_ASSETS_POLLER_ACTIVATE_INTERVAL_MILLISECONDS);
						logger.debug("Asset repository listener warm up time, waiting for SPIs for {} millis", warmUpTime);
						Thread.sleep(warmUpTime);
						logger.debug("Asset repository listener ready to accept.");
					} else {
						logger.trace("Processing Asset deployment changeset: {} from registry: {}", assetManagementRequest.changes,
								assetManagementRequest.registry);
						try {
							runAssetManagement(assetManagementRequest);
						} catch (RuntimeException e) {
							logger.error("Asset operation failed. The changeset: {}", assetManagementRequest.changes, e);
						}
					}
				}
			} catch (InterruptedException e) {
				/* finish */
				logInterruptedException(e);
				Thread.currentThread().interrupt();
			}
		});
	}

	@Deactivate
	public void deactivate() {
		if (null != consumerTask) {
			// Interrupting the worker stops it in take or sleep. Requests still in the queue are
			// not processed.
			consumerTask.cancel(true);
		}
		executorService.shutdown();
	}

	/*
	 * Only queues the changes; the consumer task processes them in order to prevent out-of-the-order install/uninstall
	 */
	@Override
	public void accept(Registry<AcdlCompositeAsset> registry, Map<AcdlCompositeAsset, Change> changes) {
		try {
			logger.debug("Accepted Asset Change notification. Current queue size: {} Asset changeset: {} Registry: {}", requests.size(), changes,
					registry);
			// put blocks while the queue is full, so a slow consumer slows down the notifying
			// registry.
			requests.put(new AssetManagementRequest(registry, changes));
		} catch (InterruptedException e) {
			logInterruptedException(e);
			Thread.currentThread().interrupt();
		}
	}

	private void logInterruptedException(InterruptedException e) {
		logger.debug("{} interrupted!", Thread.currentThread().getName(), e);
	}

	private void runAssetManagement(AssetManagementRequest assetManagementRequest) {
		// An empty changeset returns before the MDC is touched.
		if (assetManagementRequest.changes.isEmpty()) {
			return;
		}
		try {
			// Only the correlation id is removed afterwards. Other entries copied from the request
			// stay on the thread until the next request replaces them.
			setTrackId(assetManagementRequest);
			handleChangedAssets(assetManagementRequest.registry, assetManagementRequest.changes);
		} finally {
			removeTrackId();
		}
	}

	private void removeTrackId() {
		MDC.remove("X-PlatformManagement-CorrelationId");
	}

	private void setTrackId(AssetManagementRequest assetManagementRequest) {
		// setContextMap replaces the whole MDC of the consumer thread, so entries from the
		// previous request do not carry over.
		if (assetManagementRequest.contextMap != null) {
			MDC.setContextMap(assetManagementRequest.contextMap);
		} else {
			MDC.clear();
		}
		// Read from the context just restored, which is the MDC of the thread that queued the
		// request.
		String solutionTrackId = getLarSolutionId();
		if (solutionTrackId != null && !solutionTrackId.isEmpty()) {
			MDC.put("X-PlatformManagement-CorrelationId", solutionTrackId);
		} else {
			// Whole seconds since the epoch, so requests handled within the same second get the
			// same id.
			Instant instant = Instant.now();
			long timeStampSeconds = instant.getEpochSecond();
			MDC.put("X-PlatformManagement-CorrelationId", String.valueOf(timeStampSeconds));
		}
	}

	/**
	 * Returns null when the key is absent; setTrackId treats null the same as empty.
	 */
	String getLarSolutionId() {
		return MDC.get("SOLUTION_TRACK_ID");
	}

	private void handleChangedAssets(Registry<AcdlCompositeAsset> registry, Map<AcdlCompositeAsset, Change> changes) {
		Repository repository = registry.getRepository();
		logger.info("Changes are detected in asset repository {}.", repository.getRemoteStore()); 
		String changedAssets = joinNamesWithComma(changes.keySet());
		logger.info("Changed assets: {}", changedAssets);
		// ADDED and MODIFIED both lead to an install. Change values other than these and REMOVED
		// go into neither list.
		Collection<AcdlCompositeAsset> assetsToInstall = changes.entrySet().stream()
				.filter(e -> (e.getValue() == Change.MODIFIED) || (e.getValue() == Change.ADDED)).map(Entry::getKey).collect(Collectors.toList());
		Collection<AcdlCompositeAsset> assetsToUninstall = changes.entrySet().stream().filter(e -> e.getValue() == Change.REMOVED).map(Entry::getKey)
				.collect(Collectors.toList());

		try {
			// If install throws, uninstall is skipped. The exception is logged below and not
			// rethrown, so the consumer moves on to the next request.
			install(assetsToInstall, registry);
			uninstall(assetsToUninstall);
			logger.debug("Asset operation finished successfully.Used repository : {}.The changed asset set : {}", repository.getRemoteStore(),
					changedAssets);
		} catch (PlatformManagerException e) {
			logger.error("Asset operation failed.The used repository:  {}. The changed asset set: {}", repository.getRemoteStore(), changedAssets, e);
		}
	}

	private void uninstall(Collection<AcdlCompositeAsset> changedAssetsMetadata) throws PlatformManagerException {
		String assetsToUninstall = joinNamesWithComma(changedAssetsMetadata);
		try {
			if (!changedAssetsMetadata.isEmpty()) {
				logger.info("REMOVED assets: {}", assetsToUninstall);
				logger.info("Trigger asset uninstallation for {}", assetsToUninstall);
				Job<Void> unInstallJob = this.assetManagementService.get().uninstall(changedAssetsMetadata);
				// Blocks the consumer thread until the job ends, so the next changeset cannot
				// start early.
				unInstallJob.waitForResult();
			}
		} catch (PlatformManagerException e) {
			// Logs the localized message for the asset names and then rethrows, so
			// handleChangedAssets also logs it with the stack trace.
			String errorMessage = Resources.getMessage("SPMSAME0001", new String[] { assetsToUninstall }, this.getClass());
			logger.error(errorMessage);
			throw e;
		}
	}

	private void install(Collection<AcdlCompositeAsset> changedAssetsMetadata, Registry<AcdlCompositeAsset> registry) throws PlatformManagerException {
		String assetsToInstall = joinNamesWithComma(changedAssetsMetadata);
		try {
			if (!changedAssetsMetadata.isEmpty()) {
				logger.info("ADDED or MODIFIED assets: {}", assetsToInstall);
				logger.info("Trigger asset installations for {}", assetsToInstall);
				Job<Void> installJob = this.assetManagementService.get().install(changedAssetsMetadata, registry);
				installJob.waitForResult();
			}
		} catch (PlatformManagerException e) {
			String errorMessage = Resources.getMessage("SPMSAME0000", new String[] { assetsToInstall }, this.getClass());
			logger.error(errorMessage);
			throw e;
		}
	}

	private String joinNamesWithComma(Collection<AcdlCompositeAsset> assets) {
		// Names "a" and "b" become "a,b"; an empty collection gives "".
		return assets.stream().map(AcdlCompositeAsset::getName).collect(Collectors.joining(","));
	}

	@Reference(unbind = "unsetAssetManagementService")
	public void setAssetManagementService(AssetManagementService assetManagement) {
		this.assetManagementService.set(assetManagement);
	}

	public void unsetAssetManagementService(AssetManagementService assetManagement) {
		// compareAndSet clears the field only if it still holds the instance being unbound, so a
		// replacement bound earlier is kept.
		this.assetManagementService.compareAndSet(assetManagement, null);
	}

	@Reference(unbind = "unsetRegistryServiceFactory")
	public void setRegistryServiceFactory(RegistryServiceFactory regFactory) {
		this.registryServiceFactory.set(regFactory);
	}

	public void unsetRegistryServiceFactory(RegistryServiceFactory regFactory) {
		this.registryServiceFactory.compareAndSet(regFactory, null);
	}

	@Reference(unbind = "unsetLifecycleOperationsService")
	public void setLifecycleOperationsService(LifecycleOperationsService lifecycleService) {
		this.lifcycleOperationsService.set(lifecycleService);
	}

	public void unsetLifecycleOperationsService(LifecycleOperationsService lifecycleService) {
		this.lifcycleOperationsService.compareAndSet(lifecycleService, null);
	}
}
