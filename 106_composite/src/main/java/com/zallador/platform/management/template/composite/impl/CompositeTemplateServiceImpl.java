/*
 * Exposes CompositeTemplateService as an OSGi component. apply wraps the context in an
 * ApplyCompositeTemplateJob and starts it through the job manager, returning the started job. The
 * template, inventory and job manager services are bound dynamically into atomic holders, and
 * those same holders are handed to each job.
 */
package com.zallador.platform.management.template.composite.impl;

import com.zallador.platform.management.common.inventory.InventoryService;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.template.TemplateService;
import com.zallador.platform.management.common.template.composite.ApplyCompositeTemplateContext;
import com.zallador.platform.management.common.template.composite.CompositeTemplateService;
import com.zallador.platform.management.jobmanager.JobManagerExService;

import java.util.concurrent.atomic.AtomicReference;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component(service = CompositeTemplateService.class)
public class CompositeTemplateServiceImpl implements CompositeTemplateService {

	private AtomicReference<TemplateService> snapshotTemplateService = new AtomicReference<TemplateService>();

	private AtomicReference<InventoryService> inventoryService = new AtomicReference<>();

	private AtomicReference<JobManagerExService> jobManagerService = new AtomicReference<>();

	/**
	 * The job receives the holders themselves, not their current values, so a service rebound
	 * while the job runs is seen on the job's next get.
	 */
	public Job<Void> apply(ApplyCompositeTemplateContext context) {
		ApplyCompositeTemplateJob applyJob = new ApplyCompositeTemplateJob(context,
				snapshotTemplateService, inventoryService, jobManagerService);
		// Needs a bound job manager at call time.
		return jobManagerService.get().start(applyJob);
	}

	/**
	 * With the dynamic policy, binding and unbinding can happen while the component is active,
	 * which is why atomic holders are used.
	 */
	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetTemplateService")
	public void setTemplateService(TemplateService snapshotTemplateService) {
		this.snapshotTemplateService.set(snapshotTemplateService);
	}

	public void unsetTemplateService(TemplateService snapshotTemplService) {
		// Clears the holder only if it still holds the service being unbound, so a late unbind
		// does not wipe out a newer binding.
		snapshotTemplateService.compareAndSet(snapshotTemplService, null);
	}

	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetInventoryService")
	public void setInventoryService(InventoryService service) {
		inventoryService.set(service);
	}

	public void unsetInventoryService(InventoryService service) {
		// Same guarded clear as for the template service.
		inventoryService.compareAndSet(service, null);
	}

	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetJobManagerService")
	public void setJobManagerService(JobManagerExService service) {
		jobManagerService.set(service);
	}

	public void unsetJobManagerService(JobManagerExService service) {
		// Same guarded clear as for the template service.
		jobManagerService.compareAndSet(service, null);
	}

}
