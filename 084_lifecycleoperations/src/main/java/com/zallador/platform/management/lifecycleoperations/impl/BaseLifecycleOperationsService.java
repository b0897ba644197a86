/*
 * Shared engine for per-component lifecycle services. SPIs arrive through OSGi references and are
 * stored in a registry keyed by their runtimeComponentId property. A request for one operation on
 * one component becomes a job: startJobForComponentId looks up the SPI and the inventory record,
 * notifies the status observer, then hands a LifecycleOperationsRunnable to the job manager, which
 * later calls call() to dispatch the operation type to the matching SPI method. The inventory, job
 * manager, observer and deployment-state services live in atomic references that the component
 * runtime sets and clears.
 */
package com.zallador.platform.management.lifecycleoperations.impl;

import com.zallador.platform.management.common.component.ServiceComponent;
import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.component.ServiceRegistryImpl;
import com.zallador.platform.management.common.component.SimpleKeyProvider;
import com.zallador.platform.management.common.exceptions.InvalidRuntimeComponentException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.common.monitoring.RuntimeStatusObserverService;
import com.zallador.platform.management.core.deployment.DeploymentStateService;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.lifecycleoperations.spi.AdvancedLifecycleOperations;
import com.zallador.platform.management.lifecycleoperations.spi.LifecycleOperations;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.slf4j.Logger;

/**
 * T is the SPI type a subclass registers; the runnable does not rely on T but tests the found
 * instance with instanceof against AdvancedLifecycleOperations and LifecycleOperations, so any
 * other object is rejected when the job runs.
 */
public abstract class BaseLifecycleOperationsService<T> {

	private static final Logger logger = LoggerFactory.getSlf4jLogger(BaseLifecycleOperationsService.class);

	private AtomicReference<JobManagerExService> jobManagerExServiceRef = new AtomicReference<JobManagerExService>();
	private AtomicReference<InventoryExService> inventoryExServiceRef = new AtomicReference<InventoryExService>();
	/**
	 * SimpleKeyProvider is given the same runtimeComponentId property name that
	 * findLifecycleOperations filters on and addSpi requires.
	 */
	protected final ServiceRegistry<T> lifecycleOperationsSpis = new ServiceRegistryImpl<T>(new SimpleKeyProvider("runtimeComponentId"));
	private AtomicReference<RuntimeStatusObserverService> runtimeStatusObserverServiceRef = new AtomicReference<>();
	private AtomicReference<DeploymentStateService> deploymentStateServiceRef = new AtomicReference<>();

	/**
	 * Optional and dynamic, so the value read when a job is created may be null; the runnable then
	 * skips clearing the restart flag.
	 */
	@Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC, policyOption = ReferencePolicyOption.GREEDY)
	public void setDeploymentStateService(DeploymentStateService deploymentStateService) {
	    deploymentStateServiceRef.set(deploymentStateService);
	}

	public void unsetDeploymentStateService(DeploymentStateService deploymentStateService) {
	    // compareAndSet clears the slot only if it still holds the departing service, so unbinding
	    // an old service after a replacement was set keeps the replacement.
	    deploymentStateServiceRef.compareAndSet(deploymentStateService, null);
	}

	/**
	 * SAFE_MODE, PAUSE and RESUME are served only by AdvancedLifecycleOperations SPIs and the
	 * others only by LifecycleOperations SPIs; only START, DEBUG, STOP and RESTART produce an
	 * observer notice.
	 */
	public enum OperationType {
		START, SAFE_MODE, DEBUG, STOP, RESTART, PAUSE, RESUME
	}

	/**
	 * Start Job generation for the a component with the given component id.
	 *
	 * @param runtimeComponentId        id of component
	 * @param operationType             type of life cycle operation
	 * @return a Job, wrapping a Runnable attached to the generic runner method of the interface
	 * @throws PlatformManagerException if an exception occurs
	 */
	protected Job<Void> startJobForComponentId(final String runtimeComponentId, final OperationType operationType) throws PlatformManagerException {

		// A null result, when no SPI is registered for the id, is passed on; the job is still
		// created and then reaches the final else in call(), failing with SPMLCCE0032 wrapped as
		// SPMLCCE0001.
		final T lco = findLifecycleOperations(runtimeComponentId);
		final RuntimeComponentEx rcx = inventoryExServiceRef.get().getRuntimeComponent(runtimeComponentId);
		if (rcx == null) {
			// An id unknown to the inventory is rejected before any observer notice is sent or job
			// created.
			throw new InvalidRuntimeComponentException(runtimeComponentId);
		}
		// Runs on the caller's thread before the job is submitted, so observers hear of a start or
		// stop even if the job later fails.
		notifyObserver(runtimeComponentId, operationType);

        // The deployment-state service is read once here, and the runnable keeps that instance for
        // its whole run.
        final LifecycleOperationsRunnable<T> lcoR = new LifecycleOperationsRunnable<T>(operationType, lco, rcx, deploymentStateServiceRef.get());
        // The job is keyed by the inventory record's id and returned at once; the operation itself
        // runs only when the job manager invokes call().
        return jobManagerExServiceRef.get().start(rcx.getId(), lcoR);
	}

	/**
	 * Job body carrying one operation for one component; its fields are set in the constructor and
	 * then only read by call() and getDescription().
	 */
	private static class LifecycleOperationsRunnable<T> implements JobCallable<Void> {
		private T lifeCycleOps_;
		private OperationType operationType_;
		private RuntimeComponentEx runtimeComponent_;
		private DeploymentStateService deploymentStateServiceRef;
		private final Object lock = new Object();

		public LifecycleOperationsRunnable(OperationType operationType, T alco, RuntimeComponentEx runtimeComponent, DeploymentStateService deploymentStateServiceRef) {
			this.operationType_ = operationType;
			this.lifeCycleOps_ = alco;
			this.runtimeComponent_ = runtimeComponent;
			this.deploymentStateServiceRef = deploymentStateServiceRef;
		}

		/**
		 * Clears restartRequired only when a deployment-state service was captured and the
		 * component's flags already contain that key; call() uses it after a successful start,
		 * debug start, restart or safe-mode start, never after stop, pause or resume.
		 */
		private void setRestartToFalse(String runtimeComponentId) {
			if (this.deploymentStateServiceRef != null) {
				synchronized (lock) {
					if (this.deploymentStateServiceRef.getDeploymentFlags(runtimeComponentId).containsKey("restartRequired")) {
						this.deploymentStateServiceRef.setRestartRequired(runtimeComponentId, Boolean.FALSE);
					}
				}
			}
		}

		@Override
		public Void call(JobContextEx context) throws PlatformManagerException {
			String runtimeComponentId = runtimeComponent_.getId();
			try {
	            // The advanced branch takes PAUSE, RESUME and SAFE_MODE only, so an SPI implementing
	            // both interfaces gets the other operations through LifecycleOperations.
	            if (lifeCycleOps_ instanceof AdvancedLifecycleOperations && (operationType_ == OperationType.PAUSE
	            		|| operationType_ == OperationType.RESUME || operationType_ == OperationType.SAFE_MODE)) {
	            	AdvancedLifecycleOperations alcos = (AdvancedLifecycleOperations) lifeCycleOps_;
	            	if (operationType_ == OperationType.PAUSE) {
	            		alcos.pause(runtimeComponent_, null);
	            	} else if (operationType_ == OperationType.RESUME) {
	            		alcos.resume(runtimeComponent_, null);
	            	} else if (operationType_ == OperationType.SAFE_MODE) {
	            		alcos.startInSafeMode(runtimeComponent_, null);
	            		// The flag is reset only after the SPI call returns, so an exception from
	            		// the SPI leaves it unchanged.
	            		setRestartToFalse(runtimeComponentId);
	            	} else {
	            		throw new UnsupportedOperationException(operationType_.toString());
	            	}
	            } else if (lifeCycleOps_ instanceof LifecycleOperations) {
	            	LifecycleOperations lcos = (LifecycleOperations) lifeCycleOps_;
	            	if (operationType_ == OperationType.START) {
	            		lcos.start(runtimeComponent_, null);
	            		setRestartToFalse(runtimeComponentId);
	            	} else if (operationType_ == OperationType.DEBUG) {
	            		lcos.startInDebugMode(runtimeComponent_, null);
	            		setRestartToFalse(runtimeComponentId);
	            	} else if (operationType_ == OperationType.STOP) {
	            		lcos.stop(runtimeComponent_, null);
	            	} else if (operationType_ == OperationType.RESTART) {
	            		lcos.restart(runtimeComponent_, null);
	            		setRestartToFalse(runtimeComponentId);
	            	} else {
	            		throw new UnsupportedOperationException(operationType_.toString());
	            	}
	            } else {
	                // Reached when the found object implements neither SPI interface, including
	                // the null case where no SPI matched; the message is formatted with the
	                // component id.
	                String message = Resources.getMessage("SPMLCCE0032", new String[] { runtimeComponentId }, LifecycleOperationsRunnable.class);
	                throw new UnsupportedOperationException(message);
	            }
				return null;
	        } catch (java.lang.UnsupportedOperationException e) {
				// Each UnsupportedOperationException, whether thrown here or by the SPI, becomes
				// SPMLCCE0001 with the component id and operation name, for example rc1 and PAUSE.
				throw new PlatformManagerException("SPMLCCE0001", new String[] { runtimeComponentId, operationType_.toString() }, e, this);
	        } catch (IOException e) {
				// I/O failures from the SPI are wrapped without a message key.
				throw new PlatformManagerException(e);
			}
		}

		@Override
		public String getDescription() {
			// Yields text such as "RESTART rc1" from the enum name and the component id.
			return String.format("%s %s", operationType_, runtimeComponent_.getId());
		}
	}
	/**
	 * Find a service interface of type {@link LifecycleOperations} that is intended for the component with the given component id.
	 * It makes a lookup on the {@link ServiceRegistry} instance in order to find out, which life-cycle operations service interface
	 * is defined for the runtime component with the given id.
	 *
	 * @param runtimeComponentId the runtime component id, for which an associated {@link LifecycleOperations} service
	 * interface should be found
	 * @return the corresponding life-cycle operations service interface for the runtime component with the given id
	 */
	protected T findLifecycleOperations(final String runtimeComponentId) {
		// One-entry filter matching the registry key property against the requested id.
		Map<String,String> filter = new HashMap<>();
		filter.put("runtimeComponentId", runtimeComponentId);
		Collection<ServiceComponent<T>> serviceComponents = lifecycleOperationsSpis.findServiceComponents(filter);
		logger.trace("All Matching: {}", serviceComponents.stream().map(sc -> String.format("Match %s=%s Instance=%s", "runtimeComponentId", sc.getProperties().get("runtimeComponentId"), sc.getService().getClass().getName())).collect(Collectors.joining(",")));
		// When several SPIs claim the same id, the first one the registry returns is used; the
		// trace lines record every match and the chosen one.
		Optional<ServiceComponent<T>> lifecycleOperationsComponent = serviceComponents.stream().findFirst();
		lifecycleOperationsComponent.ifPresent(serviceComponent -> logger.trace("Highest Ranked Match {}={} Instance={} ",
				"runtimeComponentId",
				serviceComponent.getProperties().get("runtimeComponentId"),
				serviceComponent.getService().getClass().getName()));
		// Null when nothing matched, which callers must tolerate.
		return lifecycleOperationsComponent.map(ServiceComponent::getService).orElse(null);
	}

    protected void addSpi(T lifecycleOperations, Map<String, String> properties) {
    	// The registry gets its own copy of the property map, so later changes to the caller's map
    	// do not reach it.
    	Map<String, String> copy = new HashMap<String, String>(properties);
        String runtimeComponentId = copy.get("runtimeComponentId");
        if (null != runtimeComponentId) {
        	lifecycleOperationsSpis.add(lifecycleOperations, copy);
        } else {
            // An SPI without runtimeComponentId is not registered and so can never be found; the
            // error logs only its productId property.
            logger.error("[SPMLCCE0000]", copy.get("productId"));
        }
    }

    protected void removeSpi(T lifecycleOperations, Map<String, String> properties) {
        // Removal passes the original map rather than a copy and, like registration, is skipped
        // when the id is absent.
        String runtimeComponentId = properties.get("runtimeComponentId");
        if (null != runtimeComponentId) {
        	lifecycleOperationsSpis.remove(lifecycleOperations, properties);
        }
    }

    @Reference
    public void setInventoryExService(InventoryExService inventoryExService) {
		inventoryExServiceRef.set(inventoryExService);
    }

	public void unsetInventoryExService(InventoryExService inventoryExService) {
		inventoryExServiceRef.compareAndSet(inventoryExService, null);
	}

    @Reference
    public void setJobManagerExService(JobManagerExService jobManExService)
    {
        jobManagerExServiceRef.set(jobManExService);
    }


    public void unsetJobManagerExService(JobManagerExService jobManExService)
    {
        jobManagerExServiceRef.compareAndSet(jobManExService, null);
    }

    /**
     * Optional observer; when none is bound, notifyObserver only logs at trace level and returns.
     */
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC, policyOption = ReferencePolicyOption.GREEDY)
    public void bindRuntimeStatusObserverService(RuntimeStatusObserverService runtimeStatusObserverService) {
    	runtimeStatusObserverServiceRef.set(runtimeStatusObserverService);
    }


    public void unbindRuntimeStatusObserverService(RuntimeStatusObserverService runtimeStatusObserverService) {
    	runtimeStatusObserverServiceRef.compareAndSet(runtimeStatusObserverService, null);
    }


	private void notifyObserver(final String runtimeComponentId, final OperationType operation) {

		final RuntimeStatusObserverService runtimeStatusObserverService = runtimeStatusObserverServiceRef.get();
		if (null == runtimeStatusObserverService) {
			logger.trace("{} is not available. Runtime status notifications will not be delivered.", RuntimeStatusObserverService.class.getSimpleName());
			return;
		}

		// Only START and DEBUG send a starting notice and only STOP and RESTART a stopping notice;
		// SAFE_MODE, PAUSE and RESUME send none.
		if (OperationType.START == operation || OperationType.DEBUG == operation) {
			runtimeStatusObserverService.notifyStarting(runtimeComponentId);
		} else if (OperationType.STOP == operation || OperationType.RESTART == operation) {
			runtimeStatusObserverService.notifyStopping(runtimeComponentId);
		}
	}

}
