/*
 * Runs a subclass's poll on one scheduled background thread: a tick fires at a fixed delay and
 * polls only once the current poll period has passed since the last poll. The first polls wait for
 * the burst delays from configuration, and after that the regular poll period applies.
 * startPolling and stopPolling hold a shared lock and call the subclass's start and stop hooks
 * around the executor's life.
 */
package com.zallador.platform.management.polling;

import com.zallador.platform.management.util.LoggerFactory;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;

/**
 * Base poller that polls periodically, starting with a burst of polls at configurable delays.
 */
public abstract class AbstractPoller implements Poller {

	private static final Logger logger = LoggerFactory.getSlf4jLogger(AbstractPoller.class);

	/**
	 * Serializes startPolling and stopPolling so the executor, task and infrastructure hooks
	 * change together.
	 */
	private Lock thisLock = new ReentrantLock();
	private ScheduledExecutorService executor = null;

	protected final Map<String, String> configurationProperties;

	/**
	 * Constructor.
	 *
	 * @param configurationProperties The configuration properties.
	 */
	public AbstractPoller(final Map<String, String> configurationProperties) {
		this.configurationProperties = configurationProperties;
	}

	private ScheduledFuture<?> pollingTask = null;
	/**
	 * tick takes these delays front to back, one per poll; once the queue is empty, the configured
	 * poll period is used.
	 */
	private ConcurrentLinkedQueue<Long> burstPollDelays = new ConcurrentLinkedQueue<>();
	/**
	 * Both start at zero, so the first tick always polls, because the current time minus zero is
	 * at least zero.
	 */
	private volatile long timeSinceLastPoll = 0;
	private volatile long currentPollPeriod = 0;

	@Override
	public void startPolling() {
		boolean locked = false;
		try {
			// If interrupted while waiting, the lock is not held; the locked flag keeps finally
			// from unlocking it.
			thisLock.lockInterruptibly();
			locked = true;

			if (null == executor //
					|| executor.isShutdown()) {
				executor = Executors.newSingleThreadScheduledExecutor(
						r -> new Thread(r, "monitoring status polling thread - naive strategy"));
			}

			// delegate infrastructure creation to sub-class
			startInfrastructure();

			loadBurstPollDelays();
			// The elapsed time is only checked once per tick, so gaps between polls are rounded up
			// to tick boundaries.
			pollingTask = executor.scheduleWithFixedDelay(this::tick, //
					PollerConfiguration.getPollInitialDelay(configurationProperties), //
					PollerConfiguration.getTickPeriod(configurationProperties), //
					TimeUnit.MILLISECONDS);
			logger.debug("Polling task scheduled.");
		} catch (final InterruptedException e) {
			logger.warn("startPolling() interrupted!", e);
			Thread.currentThread().interrupt();
		} finally {
			if (locked) {
				thisLock.unlock();
			}
		}
	}

	private void loadBurstPollDelays() {
		String burstPollDelaysStr = configurationProperties.get(PollerConfiguration.CFG_PROP_BURST_POLL_DELAYS);
		if (null == burstPollDelaysStr) {
			// set default policy for initial burst polling
			burstPollDelaysStr = PollerConfiguration.DEFAULT_BURST_POLL_DELAYS;
		} else if ( //
				PollerConfiguration.BURST_POLL_DELAYS_NONE.equalsIgnoreCase(burstPollDelaysStr)) { // no burst polling
			// With none, nothing is queued, so every poll after the first waits the regular
			// period.
			return;
		}
		// lookup the given (or default) configuration for burst delays
		try {
			for (final String delayStr : burstPollDelaysStr.split( //
					PollerConfiguration.BURST_POLL_DELAYS_SPLIT_REGEX)) {
				burstPollDelays.offer(Long.valueOf(delayStr));
			}
		} catch (final NumberFormatException e) { // invalid configuration; drop all
			logger.debug("Cannot parse burst poll delays. There will be no burst polling.", e);
			burstPollDelays.clear();
		}
	}

	/**
	 * Let sub-class start its infrastructure.
	 */
	protected abstract void startInfrastructure();

	@Override
	public void stopPolling() {
		boolean locked = false;
		try {
			thisLock.lockInterruptibly();
			locked = true;

			// stop all polling infrastructure
			stopInfrastructure();

			if (null != executor) {
				executor.shutdown();
			}
			if (null != pollingTask) {
				pollingTask.cancel(true);
			}
		} catch (final InterruptedException e) {
			logger.warn("stopPolling() interrupted!", e);
			Thread.currentThread().interrupt();
		} finally {
			if (locked) {
				thisLock.unlock();
			}
		}
	}

	/**
	 * Let sub-class stop everything it has started.
	 */
	protected abstract void stopInfrastructure();

	private void tick() {
		// The period taken here is the wait after this poll; with the defaults, polls come about
		// 2, 2, 3, 4, 6 and 10 seconds apart, then every 15 seconds.
		if (System.currentTimeMillis() - timeSinceLastPoll >= currentPollPeriod) {
			// perform delay adjustment
			currentPollPeriod = Optional.ofNullable(burstPollDelays.poll()) //
					.orElseGet(() -> PollerConfiguration.getPollPeriod(configurationProperties));
			// Catching runtime failures keeps the periodic task alive, since an exception escaping
			// a scheduleWithFixedDelay task stops its later runs; finally records the time even
			// after a failed poll.
			try {
				poll();
			} catch (final RuntimeException e) {
				logger.warn("Poll failed; polling continues at the next tick.", e);
			} finally {
				timeSinceLastPoll = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Actually poll.
	 */
	protected abstract void poll();

}
