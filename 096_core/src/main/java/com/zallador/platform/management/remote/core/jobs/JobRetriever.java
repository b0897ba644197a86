package com.zallador.platform.management.remote.core.jobs;

import com.zallador.platform.management.common.exceptions.NotFoundResourceException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.JobManagerService;
import com.zallador.platform.management.common.jobs.JobStatus;
import com.zallador.platform.management.common.jobs.dto.SimpleJob;
import com.zallador.platform.management.common.jobs.dto.SimpleJobs;
import com.zallador.platform.management.remote.core.hypermedia.Links;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Tool to retrieve all or a single job. If there is no value for the jobID
 * provided then the Response will have 200 status code, and a body contains
 * SimpleJobs object which has a list of Job(s) in JSON. If jobId is provided
 * then the Response will have 200 status code and a body contains a SimpleJobs
 * object with that single job in JSON.
 * 
 */
public final class JobRetriever {
    private Object caller = null;
    private String notFoundMsgKey = null;
    private UriInfo uriInfo;

    /**
     * Creates a new instance.
     * 
     * @param caller
     *            The caller of this instance. It's part of the exception
     *            parameters.
     * @param notFoundMsgKey
     *            A message Key used when a job with JobID is not found. If this
     *            key points to a message pattern with placeholder, the job ID
     *            will be part of the exceptions payload.
     * @param uriInfo
     *            To resolve UIDs to URL
     */
    public JobRetriever(Object caller, String notFoundMsgKey, UriInfo uriInfo) {
        this.caller = caller;
        this.notFoundMsgKey = notFoundMsgKey;
        this.uriInfo = uriInfo;
    }

    /**
     * Get the SimpleJobs.
     * 
     * @param jobManagerService
     *            The JobManagerService where to get the jobs from.
     * @param jobId
     *            A job ID. If it is null then all of the jobs from
     *            JobManagerService are returned.
     * @param cce
     *            Indicates if CCEs are deployed
     * @return A Response with appropriate Response Status and a body as a JSON
     *         representation of the message.
     * @throws NotFoundResourceException
     *             If there is no job with this jobID.
     */
    public Response prepareJobs(
            AtomicReference<? extends JobManagerService> jobManagerService,
            String jobId, boolean cce) throws NotFoundResourceException {
        SimpleJobs simpleJobs = createSimpleJobs(jobManagerService, jobId, cce);
        return RemoteTools.setStatusAndBuildResponse(Response.Status.OK,
                simpleJobs);
    }

    private SimpleJobs createSimpleJobs(
            AtomicReference<? extends JobManagerService> jobManagerService,
            String jobId, boolean cce) throws NotFoundResourceException {
        SimpleJobs simpleJobs;
        // A null jobId means all jobs are returned. Any other value must parse as an int, or
        // Integer.valueOf throws NumberFormatException.
        if (null != jobId) {
            Job<?> job = jobManagerService.get().getJob(
                    Integer.valueOf(jobId));
            // An unknown job is recognised by Job.NULL_JOB_ID as its ID, not by a null check. The
            // raw jobId string becomes the only message parameter for notFoundMsgKey.
            if (Job.NULL_JOB_ID.equals(job.getId())) {
                throw new NotFoundResourceException(notFoundMsgKey,
                        new String[] { jobId }, caller);
            }
            // A single job is still wrapped in a list, so the response has the same shape as the
            // all-jobs case.
            simpleJobs = wrap(Collections.<Job<?>> singletonList(job), cce);
        } else {
            // Passing every JobStatus value applies no status filter, so finished jobs are listed
            // too.
            Collection<Job<?>> jobs = jobManagerService.get().findJobs(
                    JobStatus.values());
            simpleJobs = wrap(jobs, cce);
        }
        return simpleJobs;
    }

    /**
     * Wraps the provided Jobs in a SimpleJobs.
     * 
     * @param jobs
     *            The original Jobs
     * @return The wrapped Jobs.
     */
    private SimpleJobs wrap(Collection<Job<?>> jobs, boolean cce) {
        // An empty job collection yields a SimpleJobs with an empty list, never null. DTO order
        // follows the collection's iteration order.
        SimpleJobs simpleJobs = new SimpleJobs();
        List<SimpleJob> jobDtos = new ArrayList<>();
        for (Job<?> job : jobs) {
            // Links are resolved against the uriInfo given at construction. The cce flag is passed
            // through to the link builder unchanged.
            SimpleJob jobDtoWithLinks = Links.createJobDtoWithLinks(job, uriInfo, cce);
            jobDtos.add(jobDtoWithLinks);
        }
        simpleJobs.setJobs(jobDtos);
        return simpleJobs;
    }
}
