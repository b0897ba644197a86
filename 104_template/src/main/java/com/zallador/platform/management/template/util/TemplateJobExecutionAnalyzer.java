package com.zallador.platform.management.template.util;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.JobExecutionException;
import com.zallador.platform.management.common.jobs.JobStatus;
import com.zallador.platform.management.common.l10n.Resources;

import java.util.concurrent.CancellationException;

import org.slf4j.Logger;

/**
 * Handles and reports the status of the given jobs.
 */
public class TemplateJobExecutionAnalyzer 
{

    /**
     * May be null; logInfo and logError then log nothing.
     */
    private Logger operationLogger;
    
    public TemplateJobExecutionAnalyzer(Logger operationLogger)
    {
    	this.operationLogger=operationLogger;
    }   

    /**
     * Convenient method for checking the current status of a given Job
     * 
     * @param job A job
     * @return true if job has finished (done, with warnings or with error).
     */
    public boolean isFinished(Job<?> job)
    {
        assertJobNotNull(job);
        
        JobStatus jobStatus = job.getStatus();
        // TIMEDOUT and CANCELED are not counted as finished here; they have their own checks.
        return (jobStatus == JobStatus.WARNING || jobStatus == JobStatus.DONE || jobStatus == JobStatus.ERROR);        
    }

    /**
     * Convenient method for checking the current status of a given Job
     * 
     * @param job A job
     * @return true if job has timed out
     */    
    public boolean isTimeoutOccured(Job<?> job)
    {
        assertJobNotNull(job);
        
        JobStatus jobStatus = job.getStatus();
        return (jobStatus ==JobStatus.TIMEDOUT);
    }
    
    /**
     * Convenient method for checking the current status of a given Job
     * 
     * @param job A job
     * @return true if job has been canceled
     */  
    public boolean isCanceled(Job<?> job)
    {
        assertJobNotNull(job);
        JobStatus jobStatus = job.getStatus();
        return (jobStatus == JobStatus.CANCELED);
    }
    
    /**
     * Rejects a null job before any status is read; await and reportStatus rely on this.
     */
    private void assertJobNotNull( Job<?> job ){
        if (job == null)
        {
            throw new IllegalArgumentException(
                    Resources.getMessage("SPMTEME0030", TemplateJobExecutionAnalyzer.class));
        }
    }
    
    private void await( Job<?> job ) throws PlatformManagerException
    {
        String message=String.format("Task with id: %s has been scheduled.", job.getId());
    	logInfo(message);       	
        // Blocks until the job reports a result, so the status read afterwards is its final one.
        job.waitForResult();
    }   
    
    
    /**
     * Waits first, then reports. Every outcome except success ends in an exception, so a normal
     * return means success.
     */
    public void analyze(Job<?> job) throws PlatformManagerException
    {
    	assertJobNotNull(job);
         await(job);
         reportStatus(job);
    }

    /**
     * Reports the final status of a given Job and throws an exception
     * if the job has not finished successfully
     * 
     * @param job A job
     */    
    private void reportStatus(Job<?> job)
    {
        JobStatus jobStatus = job.getStatus();               
        if (JobStatus.ERROR == jobStatus )
        {
            final String errorMessage = Resources.getMessage("SPMTEME0012",
                    new Object[] { job.getId(), job.getStatusAsString() },
                    TemplateJobExecutionAnalyzer.class);
            // Only the message key is logged; the full message goes into the exception.
            logError("[SPMTEME0012]");            
            throw new RuntimeException(errorMessage);
            
        }
        else if (JobStatus.WARNING == jobStatus)
        {
        	String message=String.format("Task with id: %s has finished with some warnings: %s", job.getId(),job.getStatusAsString()); 
        	logInfo(message);           
           
            // A job with warnings still fails the caller, through JobExecutionException carrying
            // the status text.
            throw new JobExecutionException(job.getStatusAsString());
        }
        else if (JobStatus.TIMEDOUT == jobStatus)
        {                    
            final String timeoutMessage = Resources.getMessage("SPMTEME0017",
                    new Object[] {job.getId(), job.getStatusAsString()},
                    TemplateJobExecutionAnalyzer.class);
            logError("[SPMTEME0017]");
            throw new RuntimeException(timeoutMessage);
        }
        else if (JobStatus.CANCELED == jobStatus)
        {
           final String cancelledMessage = Resources.getMessage("SPMTEME0018",
                    new Object[] {job.getId(), job.getStatusAsString()},
                    TemplateJobExecutionAnalyzer.class);
           logError("[SPMTEME0018]");
           // Thrown as CancellationException so callers can tell a cancelled job apart from an
           // error or timeout.
           throw new CancellationException(cancelledMessage);
        }
        else
        {
    	   // Reached for DONE and for any status not checked above, and logged as success without
    	   // throwing.
    	   String message=String.format("Task with id:%s has finished succesfully", job.getId());
    	   logInfo(message);
    	   
        }              
    }
    
    private void logInfo(String message)
    {
    	if(operationLogger!=null)
    	{
    		operationLogger.info(message);
    	}
    }
    
    private void logError(String key)
    {
    	if(operationLogger!=null)
    	{
    		operationLogger.error(key);
    	}
    }

}
