/*
 * A timer task that walks a map of job lists while holding a shared monitor. It passes each list's
 * iterator to doTask once per remaining job. After a list has been walked, its map entry is
 * removed if the list is now empty.
 */
package com.zallador.platform.management.jobmanager.impl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

abstract class TraverseJobsTimerTask extends TimerTask
{

    private Map<String, List<JobEx<?>>> jobs = null;
    private Object monitor = null;

    TraverseJobsTimerTask(Map<String, List<JobEx<?>>> jobs, Object monitor)
    {
        this.jobs = jobs;
        this.monitor = monitor;
    }

    @Override
    public void run()
    {
        // Code that changes the same map under this monitor cannot interleave with a traversal.
        synchronized (monitor)
        {
            traverseJobs();
        }
    }

    private void traverseJobs()
    {
        Iterator<Map.Entry<String, List<JobEx<?>>>> entryIterator = jobs.entrySet().iterator();
        while (entryIterator.hasNext())
        {
            Map.Entry<String, List<JobEx<?>>> entry = entryIterator.next();
            List<JobEx<?>> sequence = entry.getValue();
            Iterator<JobEx<?>> jobIterator = sequence.iterator();
            while (jobIterator.hasNext())
            {
                // doTask must call next() on the iterator, or this loop never ends.
                doTask(jobIterator);
            }
            if (sequence.isEmpty())
            {
                // Removing through the entry iterator avoids a ConcurrentModificationException
                // during the walk.
                entryIterator.remove();
            }
        }
    }

    /**
     * Subclasses consume one job from the iterator per call and may remove it from its list.
     */
    abstract void doTask(Iterator<JobEx<?>> jobIterator);

}
