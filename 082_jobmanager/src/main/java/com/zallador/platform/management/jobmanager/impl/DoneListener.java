/*
 * Releases a job group's execution slot: the collection, lock and condition are the ones owned by
 * the job consumer, so the removal and the wake-up happen under the consumer's own lock.
 */
package com.zallador.platform.management.jobmanager.impl;

import java.util.Collection;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

class DoneListener {
	private Collection<String> currentlyExecutingGroups = null;
	private Lock lock = null;
	private Condition currentlyExecutingGroupsCondition = null;

	DoneListener(Collection<String> currentlyExecutingGroups, Lock lock, Condition currentlyExecutingGroupsCondition) {
		this.currentlyExecutingGroups = currentlyExecutingGroups;
		this.lock = lock;
		this.currentlyExecutingGroupsCondition = currentlyExecutingGroupsCondition;
	}

	void notifyListener(final String groupId) {
		lock.lock();
		try {
			currentlyExecutingGroups.remove(groupId);
			// Wakes the consumer if it is blocked waiting for a free slot.
			currentlyExecutingGroupsCondition.signalAll();
		} finally {
			lock.unlock();
		}
	}
}
