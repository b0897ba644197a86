/*
 * Updates the runtime instances that belong to a template item's container product. handleInstance
 * looks up the instances of that product through the instance management service. It then either
 * updates every instance found or, when the item names a runtime component, only the instance
 * whose name evalInstanceName derives. updateInstance, addWarning and the other helpers come from
 * BaseInstancesCommand.
 */
package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.instance.InstanceManagementService;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.template.common.Instance;
import com.zallador.platform.management.template.impl.events.TemplateEventSender;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.Properties;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class UpdateInstancesCommand extends BaseInstancesCommand {
	
	private static final Logger logger = LoggerFactory.getSlf4jLogger(UpdateInstancesCommand.class);

	public UpdateInstancesCommand(InstanceManagementService instanceManagementService,
			InventoryExService inventoryService, TemplateEventSender templateEventSender) {
		super(instanceManagementService, inventoryService, templateEventSender);
	}

	@Override
	protected void handleInstance(final Instance instance, final Properties instanceConfiguration) {
		// Items for which isContainerProduct is true are skipped with only a debug message.
		if (!isContainerProduct(instance)) {
			String containerProductId = instance.getContainerProductId();
			logger.info("Updating instance for container product {}...", containerProductId);

			Collection<RuntimeComponent> instances = Collections.emptyList();
			try {
				instances = getInstanceManagementService().getInstances(containerProductId);
			} catch (PlatformManagerException e1) {
				addWarning(e1.getMessage());
			}
			// Both a null and an empty result end the handling, so nothing is updated.
			if (instances == null || instances.isEmpty()) {
				logger.info("No Instances to be UPDATED found.");
				return;
			}
		
			Collection<String> currentInstances = instances.stream().map(i -> i.getId()).collect(Collectors.toList());
			logger.debug("Instances for container product {}: {}", containerProductId, currentInstances);
			String runtimeComponentId = instance.getRuntimeComponentId();
			// When the item has no runtime component id, every instance found is updated, each one
			// by its own runtime component id.
			if (null == runtimeComponentId) {
				logger.info("All Instances of Container Product {} are going to be UPDATED.", containerProductId);
				logger.info("{} Instances to be UPDATED found.", instances.size());
				for (RuntimeComponent runtimeComponent : instances) {
					updateInstance(instanceConfiguration, runtimeComponent.getId());
				}
			} else {
				// When an id is present, a single update is made with the evaluated name. That
				// name is not checked against currentInstances, which only feeds the debug log.
				String instanceName = evalInstanceName(instance, instanceConfiguration);
				logger.info("Only {} Instance of Container Product {} is going to be UPDATED.", instanceName, containerProductId);
				updateInstance(instanceConfiguration, instanceName);
			}
		} else {
			logger.debug("The containerProductId property is not defined. Skipping instance update.");
		}
	}

}
