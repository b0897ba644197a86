/*
 * Sends an OSGi event on the InventoryChangedEvent topic after product or fix provisioning. Both
 * apply variants go to the same sendEvent method, and the session context is ignored. The
 * EventAdmin is read from an AtomicReference that the creator supplies and shares, so whichever
 * service is held at send time is used.
 */
package com.zallador.platform.management.provision.impl;

import com.zallador.platform.management.provision.ext.PostFixProvisionOperation;
import com.zallador.platform.management.provision.ext.PostProductProvisionOperation;
import com.zallador.platform.management.provision.ext.ProvisioningOperationSessionContext;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.slf4j.Logger;

final class SendInventoryChangedEvent implements PostProductProvisionOperation, PostFixProvisionOperation {
	private AtomicReference<EventAdmin> eventAdmin;
	private Logger logger = LoggerFactory.getSlf4jLogger(SendInventoryChangedEvent.class);
	
	
	SendInventoryChangedEvent(AtomicReference<EventAdmin> eventAdmin) {
		this.eventAdmin = eventAdmin;
	}

	@Override
	public String getDescription() {
		return "Send OSGi Event on \"InventoryChangedEvent\" topic.";
	}

	@Override
	public void apply(ProvisioningOperationSessionContext provisioningOperationSessionContext) {
		sendEvent();
	}

	@Override
	public void apply() {
		sendEvent();
	}

	private void sendEvent() {
		HashMap<String, String> properties = new HashMap<String, String>();
		// The only event property, TBP, holds this class's name.
		properties.put("TBP", this.getClass().getName());
		logger.info("Sending \"InventoryChangedEvent\"...");
		// EventAdmin.sendEvent delivers synchronously, so the second log line comes after the
		// handlers have returned.
		eventAdmin.get().sendEvent(new Event("InventoryChangedEvent", properties));
		logger.info("Sent \"InventoryChangedEvent\".");
	}

}
