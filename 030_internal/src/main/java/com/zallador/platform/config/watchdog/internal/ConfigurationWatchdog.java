package com.zallador.platform.config.watchdog.internal;

import com.zallador.platform.config.store.ConfigurationFilter;
import com.zallador.platform.config.store.ConfigurationStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration watchdog maintains the integrity between {@link ConfigurationStore}
 * services and the configurations in the OSGi {@link ConfigurationAdmin}.
 * <p>
 * There is one {@link ConfigurationStoreSync} per {@link ConfigurationStore}.
 * All of them are scheduled on a single-threaded {@link ScheduledExecutorService}.
 * <p>
 * Additionally, each {@link ConfigurationStoreSync} registers a legacy
 * configuration loader adaptor for its {@link ConfigurationStore}.
 */
@Component(immediate = true)
public class ConfigurationWatchdog {
	private static final Logger LOG = LoggerFactory.getLogger(ConfigurationWatchdog.class);

	/**
	 * Comma-separated list of the names of required {@link ConfigurationFilter} services.
	 */
	public static final String PROP_FILTERS_SET = "com.zallador.platform.config.filters";

	/**
	 * Comma-separated list of the names of required {@link ConfigurationStore} services.
	 */
	public static final String PROP_STORES_SET = "com.zallador.platform.config.stores";

	/**
	 * If set, the system property has the reloading period (or rather spacing) in milliseconds
	 * at which the stores are polled for changes.
	 * <p>
	 * <dt>Default
	 * <dd><code>{@link #STORES_POLL_DEFAULT}</code>
	 * @see ConfigurationWatchdog#STORES_POLL_MIN
	 */
	public static final String PROP_STORES_POLL = "com.zallador.platform.config.stores.poll";

	/**
	 * Minimal allowed value for {@link #PROP_STORES_POLL}.
	 * @see ConfigurationWatchdog#STORES_POLL_DEFAULT
	 */
	public static final long STORES_POLL_MIN = 1000;

	/**
	 * Default value of the {@link #PROP_STORES_POLL store poll} is "never".
	 * @see ConfigurationWatchdog#STORES_POLL_MIN
	 */
	public static final long STORES_POLL_DEFAULT = -1;

	private ConfigurationAdmin admin;
	private ConfigurationFilterSet filters;
	private ConfigurationStoreSet stores;
	private List<ConfigurationStoreSync> storeSyncs = new ArrayList<>();
	private ScheduledExecutorService scheduler;

	@Reference
	public void setConfigurationAdmin(ConfigurationAdmin admin) {
		this.admin = admin;
	}

	@Reference
	public void setConfigurationFilters(ConfigurationFilterSet filters) {
		this.filters = filters;
	}

	@Reference
	public void setConfigurationStores(ConfigurationStoreSet stores) {
		this.stores = stores;
	}

	@Activate
	public void activate(BundleContext bc) {
		LOG.info("{} activate", this.toString());

		// If the property is unset, the value is -1: each store loads once and is never polled.
		// Examples: "500" and "0" throw, "-5" loads once, "5000" polls every 5 s. A non-numeric
		// value throws NumberFormatException out of activate.
		long poll = Optional.ofNullable(bc.getProperty(PROP_STORES_POLL)).map(this::getStorePoll)
				.orElse(STORES_POLL_DEFAULT);

		// Sorts ascending by service.ranking, so lower rankings run first. Each filter must carry
		// an Integer service.ranking.
		List<ConfigurationFilter> filtersByRank = filters.getServices().entrySet().stream()
				.sorted((fa, fb) -> getFilterRank(fa.getValue()) - getFilterRank(fb.getValue()))
				.map(Map.Entry::getKey).collect(Collectors.toList());

		// One sync per store, all sharing the same ordered filter list.
		storeSyncs = stores.getServices().entrySet().stream()
				.map(e -> {
					ConfigurationStore store = e.getKey();
					String storePid = (String) e.getValue().get(Constants.SERVICE_PID);
					ConfigurationStoreSync storeSync = new ConfigurationStoreSync(storePid, store, filtersByRank, admin);
					LOG.info("{} created {} for store {} with pid {}",
							this.toString(), storeSync, store, storePid);
					return storeSync;
				}).collect(Collectors.toList());

		AtomicInteger nextNo = new AtomicInteger(0);
		// A single thread runs the refreshes of all stores one after another, never concurrently.
		// Thread numbers start at 1.
		scheduler = Executors.newScheduledThreadPool(1, task -> new Thread(task,
				"Configuration watchdog " + nextNo.incrementAndGet()));
		storeSyncs.forEach(storeSync -> storeSync.schedule(scheduler, poll));
	}

	@Deactivate
	public void deactivate() {
		LOG.info("{} deactivate", this.toString());
		// Syncs shut down before the scheduler, so each deletes its configurations. shutdownNow
		// then interrupts any task still running.
		storeSyncs.forEach(storeSync -> {
			LOG.info("{} shutting down {}", this, storeSync);
			storeSync.shutdown();
		});
		scheduler.shutdownNow();
	}

	private long getStorePoll(String val) {
		long p = Long.parseLong(val);
		if (0 <= p && p < STORES_POLL_MIN) {
			throw new IllegalArgumentException("Configuration store poll " + p + " falls in the range [0, "
					+ STORES_POLL_MIN + ")");
		}
		return p;
	}

	private static int getFilterRank(Map<String, Object> props) {
		return (int) props.get(Constants.SERVICE_RANKING);
	}
}
