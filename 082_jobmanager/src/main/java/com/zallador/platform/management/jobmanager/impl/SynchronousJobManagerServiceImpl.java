/*
 * Runs a job callable to completion on the calling thread and returns the finished job. Each start
 * call wraps the callable, together with a context decorator tied to the parent context and a
 * progress fraction, into a job, and runs that job directly. After the run it hands the decorator
 * to a post-execution step. That step either restores the decorator's descriptions or does
 * nothing. The callable's simple class name labels both the decorator and the debug log lines.
 */
package com.zallador.platform.management.jobmanager.impl;

import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.JobContext;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.jobmanager.SynchronousJobManagerService;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.function.Consumer;

import org.osgi.service.component.annotations.Component;
import org.slf4j.Logger;

@Component(service = SynchronousJobManagerService.class)
public class SynchronousJobManagerServiceImpl
        implements SynchronousJobManagerService
{
    private static final Logger logger = LoggerFactory.getSlf4jLogger(SynchronousJobManagerServiceImpl.class);

    @Override
    public <T> Job<T> start(JobCallable<T> callable)
    {
         // With no parent given, a new context carrying the detached job id serves as the parent,
         // and the progress fraction is 0.
         return start(callable, new JobContextExImpl(JobConstants.DETACHED_JOB_ID), 0f);
    }
    
    @Override
    public <T> Job<T> start(JobCallable<T> callable, JobContext parentJobContext, float parentProgressFraction)
    {
        // Once the job has finished, restoreDescriptions is applied to the decorator.
        return startInternal(callable, parentJobContext, parentProgressFraction, JobContextExForwardDecorator::restoreDescriptions);
    }

    @Override
    public <T> Job<T> startWithoutRestoringParentContext(JobCallable<T> callable, JobContext parentJobContext, float parentProgressFraction)
    {
        // The no-op consumer leaves the decorator exactly as the job left it.
        return startInternal(callable, parentJobContext, parentProgressFraction, context -> {});
    }

    private <T> Job<T> startInternal(JobCallable<T> callable, JobContext parentJobContext, float parentProgressFraction, Consumer<JobContextExForwardDecorator> postExecutionConsumer)
    {
        String callableClassName = getCallableClassName(callable);
        JobContextExForwardDecorator context  = new JobContextExForwardDecorator(
                         (JobContextEx) parentJobContext, parentProgressFraction, callableClassName);
        JobEx<T> job = createJob(callable, context);
        logger.debug("Detached job for {} started.", callableClassName);
        // The job runs on the current thread, so this blocks until it ends, and the post-execution
        // step only sees a finished job.
        job.run();
        postExecutionConsumer.accept(context);
        logger.debug("Detached job for {} completed.", callableClassName);
        return job;
    }

    private <T> JobEx<T> createJob(JobCallable<T> callable, JobContextEx context)
    {
        JobCallableWrapper<T> wrapper = new JobCallableWrapper<>(callable, context);
        return new JobImpl<>(wrapper, null);
    }

    private String getCallableClassName(JobCallable<?> callable)
    {
        String callableClassName = callable.getClass().getSimpleName();
        // Anonymous classes have an empty simple name, so a fixed label is used instead.
        if (callableClassName.trim().isEmpty())
        {
            callableClassName = "anonymousJobCallable";
        }
        return callableClassName;
    }
}
