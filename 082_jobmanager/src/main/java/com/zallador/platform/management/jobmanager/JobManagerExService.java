package com.zallador.platform.management.jobmanager;

import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.JobManagerService;

import java.util.concurrent.TimeUnit;

/**
 * <code>JobManagerExService</code> extends the <code>JobManagerService</code> by additional operations. The methods in
 * this interface allow
 * <ul>
 * <li>to start jobs with timeouts set for large taskes.
 * <li>allows objects of type <code>JobCallable</code> and <code>Runnable</code> and
 * <li>to cancel jobs running inside the <code>JobManagerService</code>.
 * </ul>
 */
public interface JobManagerExService extends JobManagerService {

    /**
     * Starts a job for a given callable and sets the timeout to a default value.
     *
     * @param <T>
     *            Type of the returned object.
     * @param jobCallable
     *            Job which should be run.
     * @return Job reference.
     */
	<T> Job<T> start(JobCallable<T> jobCallable);

    /**
     * Starts a job for a given callable and sets the timeout to a default value.
     *
     * @param <T>
     *            Type of the returned object.
     * @param groupId
     *            Group id (or component name) which is used to group a set of jobs.
     * @param jobCallable
     *            Job which should be run.
     * @return Job reference.
     */
    <T> Job<T> start(String groupId, JobCallable<T> jobCallable);

    /**
     * Starts a job for a given callable.
     *
     * @param <T>
     *            Type of the returned object.
     * @param jobCallable
     *            Job which should be run.
     * @param timeout
     *            The timeout after which the job should time out.
     * @param timeoutUnit
     *            The timeout unit.
     * @return Job reference.
     */
	<T> Job<T> start(JobCallable<T> jobCallable, long timeout, TimeUnit timeoutUnit);

    /**
     * Starts a job for a given callable.
     *
     * @param <T>
     *            Type of the returned object.
     * @param groupId
     *            Group id (or component name) which is used to group a set of jobs.
     * @param jobCallable
     *            Job which should be run.
     * @param timeout
     *            The timeout after which the job should time out.
     * @param timeoutUnit
     *            The timeout unit.
     * @return Job reference.
     */
    <T> Job<T> start(String groupId, JobCallable<T> jobCallable, long timeout, TimeUnit timeoutUnit);

    /**
     * Starts a job for a given runnable and sets the timeout to a default value.
     *
     * @param runnableTask
     *            Job to be started
     * @return Job reference.
     */
	Job<Void> start(Runnable runnableTask);

    /**
     * Starts a job for a given runnable and sets the timeout to a default value.
     *
     * @param groupId
     *            Group of jobs.
     * @param runnableTask
     *            Job to be started.
     * @return Job reference.
     */
    Job<Void> start(String groupId, Runnable runnableTask);

    /**
     * Tries to cancel a job.
     *
     * @param jobId
     *            Job id of the job which should be cancelled.
     * @return <code>true</code> if the call to this method was able to cancel the job or the job had already been cancelled ; <code>false</code>
     *         otherwise.
     */
    boolean cancel(Integer jobId);
}
