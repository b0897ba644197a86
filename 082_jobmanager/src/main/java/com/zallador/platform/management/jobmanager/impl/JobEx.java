/*
 * A runnable job exposing its group settings and done-listener hook for the consumer.
 */
package com.zallador.platform.management.jobmanager.impl;

import com.zallador.platform.management.common.jobs.Job;

interface JobEx<T> extends Job<T>, Runnable {
	ScheduleSettings getScheduleSettings();

	void setDoneListener(DoneListener doneListener);

	boolean cancel();
}
