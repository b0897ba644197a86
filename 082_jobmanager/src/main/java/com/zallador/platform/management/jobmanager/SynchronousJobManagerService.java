package com.zallador.platform.management.jobmanager;

import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.JobContext;

/**
 * The SynchronousJobManagerService allows to run a job in a synchronous way. The job is started and the Thread is blocked until the job has finished its
 * execution (also see JobManagerExService).
 */
public interface SynchronousJobManagerService {

    /**
     * Run a job callable synchronously.
     *
     * <pre>
     * {@code
     * Job<Void> job = service.start(new JobCallable<Void>() {
     *
     *     ...
     * });
     * }
     * </pre>
     *
     * @param jobCallable
     *            The job callable. It will be executed an its the return status is passed into the parent job.
     * @param <T>
     *            The return type.
     * @return The job.
     */
    <T> Job<T> start(JobCallable<T> jobCallable);

    /**
     * Run a job callable synchronously. The JobContext passed into the method is the context of a parent job (see JobContextExForwardDecorator). It is used
     * to update the overall progress of the main job. The date passed into the job callable is a new as the newly created job id. Note that it is the
     * responsibility of the passed in job callable to propagate the correct job context (which might be also a JobContextExForwardDecorator) to to service,
     * the parent job context is just used for forwarding the data updates (key/value) to the parent data map.
     *
     * Example:
     *
     * <pre>
     * {@code
     * Job<Void> job=...
     * Job<Void> job2 = service.start(new PassParentContextCallable(job.getContext()));
     * job.get();
     * }<pre>
     *
     * PassParentContextCallable:
     * <pre>
     * {@code
     * public class PassParentContextCallable implements JobCallable<Void> {
     *     JobContextEx parentJobContext=null;
     *
     *     public PassParentContextCallable(JobContextEx parentJobContext) {
     *         this.parentJobContext=parentJobContext;
     *     }
     *
     *
     *     @Override
     *     public Void call(JobContextEx jobContext) throws PlatformManagerException, InterruptedException {
     *          Job<Void> job = service.start(new JobCallable<Void>() { ... } , jobContext, 2F/3F);
     *         job.get();
     *         return null;
     *     }
     * }
     * }
     * </pre>
     *
     * @param parentJobContext
     *            The job 's own context (used as parent job context for the newly started job).
     *
     * @param jobCallable
     *            The job callable. It will be executed an its the return status is passed into the parent job.
     * @param progressFraction
     *            The fraction of the overall progress.
     * @param <T>
     *            The return type.
     * @return The job.
     */
    <T> Job<T> start(JobCallable<T> jobCallable, JobContext parentJobContext, float progressFraction);

    /**
     * @param parentJobContext
     *            The job 's own context (used as parent job context for the newly started job).
     *
     *            Run a job callable synchronously. The JobContext passed into the method is the context of a parent job (see
     *            JobContextExForwardDecorator). It is used to update the overall progress of the main job. The date passed into the job callable is a new
     *            as the newly created job id. Note that it is the responsibility of the passed in job callable to propagate the correct job context (this
     *            might be also a JobContextEx) to the job service.
     * @param jobCallable
     *            The job callable. It will be executed an its the return status is passed into the parent job.
     * @param progressFraction
     *            The fraction of the overall progress.
     * @param <T>
     *            The return type.
     * @return The job.
     */
    <T> Job<T> startWithoutRestoringParentContext(JobCallable<T> jobCallable, JobContext parentJobContext, float progressFraction);
}
