package com.zallador.platform.management.remote.core.jobs;

import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.JobStatus;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.core.Response;

/**
 * The JobCanceler. It is responsible for getting a job state and canceling the
 * job. It will return Response corresponding to the job state:
 * 200 - OK and '"Canceled"' or '"Removed from list"' as body; 202 - Accepted
 * and "Not Canceled" as body
 *
 */
public class JobCanceler {

    private AtomicReference<JobManagerExService> jobManager = null;
    private String jobId = null;

    public JobCanceler(
            AtomicReference<JobManagerExService> jobManager, String jobId) {
        this.jobManager = jobManager;
        this.jobId = jobId;
    }

    /**
     * The method cancels the job, or removes it from the list if it is neither
     * scheduled nor running.
     *
     * @return A Response with appropriate Response Status and a body as a JSON
     *         representation of the message.
     */
    public Response cancel() {
        // A non-numeric jobId throws NumberFormatException here. The status is read before
        // cancel() so that the message describes the job's state before cancellation.
        Job<?> job = jobManager.get().getJob(Integer.valueOf(jobId));
        JobStatus status = job.getStatus();

        String msg;
        if (JobStatus.SCHEDULED == status || JobStatus.RUNNING == status) {
            msg = "Canceled";
        } else {
            msg = "Removed from list";
        }
        // cancel() runs whatever the status is. The message chosen above is sent only when this
        // returns true; otherwise the reply is 202 with "Not Canceled".
        boolean canceled = jobManager.get().cancel(Integer.valueOf(jobId));
        if(canceled){
            return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, msg);
        }
        return RemoteTools.setStatusAndBuildResponse(
                Response.Status.ACCEPTED, "Not Canceled");
    }
}
