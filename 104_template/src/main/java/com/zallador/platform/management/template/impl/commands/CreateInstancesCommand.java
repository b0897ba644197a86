/*
 * Creates or updates instances of container products. handleInstance ignores any instance that has
 * a container product id. For the rest, shouldCreateInstance decides whether the instance is new;
 * a new one gets a blocking create job, and an existing one goes to updateInstance. Existence is
 * judged by looking up the evaluated instance name in the inventory. Most failures become events
 * and warnings so the remaining instances still run, but unexpected runtime failures send a failed
 * event and propagate.
 */
package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.common.exceptions.InvalidRuntimeComponentException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.instance.InstanceManagementService;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.template.common.Instance;
import com.zallador.platform.management.template.impl.events.TemplateEventSender;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.Properties;

import org.slf4j.Logger;

public class CreateInstancesCommand extends BaseInstancesCommand {
	
	private static final Logger logger = LoggerFactory.getSlf4jLogger(CreateInstancesCommand.class);
	
	/**
	 * An instance.name equal to this value, in any letter case, is rejected rather than created.
	 */
	private static final String INSTANCE_NAME_NONE = "none";

	private static final String INSTANCE_NAME_KEY = "instance.name";
	
	public CreateInstancesCommand(InstanceManagementService instanceManagementService, InventoryExService inventoryService,
			TemplateEventSender eventSender) {
		super(instanceManagementService, inventoryService, eventSender);
	}
	
	/*
	 * Call create instance only for container products.
	 */
	@Override
	protected void handleInstance(Instance instance, Properties instanceConfiguration)
	{
		// Instances with a container product id fall through and are not created or updated.
		if(isContainerProduct(instance))
		{
			String productId = instance.getProductId();

			logger.info("Instances of Container Product {} are going to be CREATED or UPDATED if they are already present.", productId);
			try{
				/*
				 * Skip instance creation if it already exists.
				 */
				if(shouldCreateInstance(instance, instanceConfiguration)) {
					try {
						
						if(logger.isTraceEnabled()) {
							logger.trace("Creating instance for product {} using properties {}.",productId,instanceConfiguration);	
						}else {
							logger.info("Creating instance for product {}.",productId);
						}
						// Blocks until the create job finishes, then logs its status.
						Job<?> instanceCreation = getInstanceManagementService().createInstance(productId, instanceConfiguration);
						logger.info("Waiting on job {} for Instance Creation...", instanceCreation.getId());
						instanceCreation.waitForResult();
						logJobStatus(instanceCreation);
						
					} catch (NotSupportedInstanceNameException e) {
						String reason = getExceptionLogMessage("Cannot Create Instance.", e);
						getEventSender().sendWarningEvent(reason);
						addWarning(reason);
					} catch (Exception e) {
						String reason = getExceptionLogMessage("Cannot Create Instance.", e);
						getEventSender().sendFailedEvent(reason);
						
						addWarning(reason);
					}
				}else{
					logger.info("Updating instance for product {}.", productId);
					String instanceName = evalInstanceName(instance, instanceConfiguration);
					updateInstance(instanceConfiguration, instanceName);
				}
			} catch (NotSupportedInstanceNameException e) {
				String reason = getExceptionLogMessage("Cannot Create Instance.", e);
				getEventSender().sendWarningEvent(reason);
				addWarning(reason);
			} catch (PlatformManagerException e) {
				addWarning(getExceptionLogMessage("Cannot determine whether Instance already exists.", e));
			} catch (Throwable e) {
				String reason = String.format("Cannot Create Instance. %s", exceptionAsString(e));
				getEventSender().sendFailedEvent(reason);
				throw e;
			}
		}
	}
	
	/**
	 * A null runtime component id means create, and the name check is skipped. Otherwise "none" is
	 * rejected first, for example "NONE" throws. After that the evaluated name is looked up, and
	 * the method returns true only when no component exists under that name.
	 */
	private boolean shouldCreateInstance(Instance instance, Properties instanceConfiguration) throws PlatformManagerException, NotSupportedInstanceNameException {
		
		if(instance.getRuntimeComponentId()==null) {
			logger.debug("The runtimeComponentId property for instance is not defined. CREATING instance...");
			return true;
		}
		
		String instanceNameProperty = instanceConfiguration.getProperty(INSTANCE_NAME_KEY);
		
		if(instanceNameProperty!=null && INSTANCE_NAME_NONE.equalsIgnoreCase(instanceNameProperty)) {
			throw new NotSupportedInstanceNameException(INSTANCE_NAME_NONE, this);
		}

		String instanceName = evalInstanceName(instance, instanceConfiguration);
		
		boolean instanceExists = instanceExists(instanceName);
		if(instanceExists) {
			logger.info("Instance {} already exists. SKIPPING...",instanceName);
		}else {
			logger.info("Instance {} not found. CREATING...",instanceName);
		}
		return !instanceExists;
	}
	
	/**
	 * Only InvalidRuntimeComponentException counts as "absent". Any other PlatformManagerException
	 * from the lookup propagates to the caller.
	 */
	private boolean instanceExists(String instanceName) throws PlatformManagerException {		
		logger.debug("Checking if runtime component having id {} exists...", instanceName);
		try {
			getInventoryService().getRuntimeComponent(instanceName);
			return true;
		}catch(InvalidRuntimeComponentException e) {
			return false;
		}
	}

	/**
	 * Carries a message key with the rejected name as its only parameter.
	 */
	public static class NotSupportedInstanceNameException extends PlatformManagerException {
		
		private static final long serialVersionUID = 1L;

		public NotSupportedInstanceNameException(String instanceName, Object thrower) {
			super("SPMTEMW0046", new String[] {instanceName}, thrower);
		}
	}
}
