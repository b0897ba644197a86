/*
 * Dispatches queued jobs to a thread pool, allowing at most one running job per group and no more
 * running groups than the pool size. The run loop holds the shared lock, waits until the queue is
 * non-empty and a slot is free, then starts every eligible job. Each started job gets a
 * DoneListener that frees its group and signals the slot condition. The queue, lock and queue
 * condition come from the caller, which has to signal the condition after adding jobs or the loop
 * keeps waiting.
 */
package com.zallador.platform.management.jobmanager.impl;

import com.zallador.platform.management.common.jobs.JobStatus;
import com.zallador.platform.management.jobmanager.Configuration;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;

class JobConsumerRunnable implements Runnable {
	private static final Logger logger = LoggerFactory.getSlf4jLogger(JobConsumerRunnable.class);
	private final int threadPoolSize = Integer.getInteger(Configuration.SYS_PROP_THREAD_POOL_SIZE, Configuration.DEFAULT_THREAD_POOL_SIZE);
	private JobExecutorService executorService = null;
	private Queue<JobEx<?>> jobQueue = null;
	/**
	 * Group ids of running jobs; its size is also the slot count compared with threadPoolSize.
	 */
	private Collection<String> currentlyExecutingGroups = new ArrayList<>();
	private Lock lock = null;
	private Condition jobQueueCondition = null;
	private Condition currentlyExecutingGroupsCondition = null;

	JobConsumerRunnable(Queue<JobEx<?>> jobQueue, Lock lock, Condition jobQueueCondition) {
		this.executorService = JobExecutorServiceFactory.createExecutorService("striped");
		this.jobQueue = jobQueue;
		this.lock = lock;
		this.jobQueueCondition = jobQueueCondition;
		// Created from the same lock so that DoneListener can signal it, while the await here
		// releases that lock.
		this.currentlyExecutingGroupsCondition = lock.newCondition();
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			lock.lock();
			try {
				waitForJobs();
				waitForFreeExecutionSlots();
				consumeJobs();
			} catch (final InterruptedException e) {
				logger.warn("Job consumer interrupted!", e);
				// Reset interrupted flag!
				Thread.currentThread().interrupt();
				return;
			} finally {
				lock.unlock();
			}
		}
	}

	private void waitForJobs() throws InterruptedException {
		while (jobQueue.isEmpty()) {
			jobQueueCondition.await();
		}
	}

	private void waitForFreeExecutionSlots() throws InterruptedException {
		while (threadPoolSize <= currentlyExecutingGroups.size()) {
			currentlyExecutingGroupsCondition.await();
		}
	}

	private void consumeJobs() {
		final Iterator<JobEx<?>> jobQueueIterator = jobQueue.iterator();
		// Jobs whose group is already running are skipped but left in the queue in their order,
		// and they are retried on later passes.
		while (jobQueueIterator.hasNext() && threadPoolSize > currentlyExecutingGroups.size()) {
			final JobEx<?> job = jobQueueIterator.next();
			// A job cancelled while queued is done already and will not notify a listener: drop it,
			// or its group would stay busy for good.
			if (JobStatus.SCHEDULED != job.getStatus()) {
				jobQueueIterator.remove();
				continue;
			}
			final String groupId = job.getScheduleSettings().getGroupId();
            if (!currentlyExecutingGroups.contains(groupId)) {
                job.setDoneListener(new DoneListener(currentlyExecutingGroups, lock, currentlyExecutingGroupsCondition));
				executorService.execute(job);
				currentlyExecutingGroups.add(groupId);
				jobQueueIterator.remove();
			}
		}
	}
}
