package com.zallador.platform.it.jobs;

import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.jobmanager.JobManagerExService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The jobs test bundle (packed by InventoryIT): a service of another bundle that starts a job in the
 * group "it" as soon as the job manager is there; the job runs until it is cancelled.
 */
public class Activator implements BundleActivator {

    private ServiceTracker<JobManagerExService, JobManagerExService> tracker;

    @Override
    public void start(BundleContext bc) {
        tracker = new ServiceTracker<JobManagerExService, JobManagerExService>(bc, JobManagerExService.class, null) {
            @Override
            public JobManagerExService addingService(ServiceReference<JobManagerExService> reference) {
                JobManagerExService jobs = super.addingService(reference);
                jobs.start("it", new JobCallable<Void>() {
                    @Override
                    public Void call(JobContextEx context) throws InterruptedException {
                        Thread.sleep(3_600_000);
                        return null;
                    }

                    @Override
                    public String getDescription() {
                        return "waits until cancelled";
                    }
                });
                return jobs;
            }
        };
        tracker.open();
    }

    @Override
    public void stop(BundleContext bc) {
        tracker.close();
    }
}
