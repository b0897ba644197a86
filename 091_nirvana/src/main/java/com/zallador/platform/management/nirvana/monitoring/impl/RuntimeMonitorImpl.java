/*
 * Reports the runtime status of Universal Messaging realm servers to the monitoring framework,
 * registered as an OSGi RuntimeMonitor for components whose id matches Universal-Messaging-*. The
 * status check itself is inherited from NirvanaRealmManager, and this class only narrows the
 * component type. The interface factory service is injected through the bind and unbind methods
 * named in the annotation.
 */
package com.zallador.platform.management.nirvana.monitoring.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import org.osgi.service.component.annotations.Reference;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.monitoring.spi.RuntimeMonitor;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.manager.NirvanaRealmManager;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = RuntimeMonitor.class, property = { "runtimeComponentId=Universal-Messaging-*" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class RuntimeMonitorImpl extends NirvanaRealmManager implements RuntimeMonitor {
	
	private static final Logger _logger = LoggerFactory.getLogger(RuntimeMonitorImpl.class);

	public RuntimeStatus getRuntimeStatus(RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException {
		_logger.debug("RuntimeMonitorImpl.getRuntimeStatus() method called for runtimeComponent " + runtimeComponent.getId());
		// Any component that is not a realm server is reported as FAILED rather than rejected with
		// an exception.
		if (runtimeComponent instanceof NirvanaRealmServer) {
			return this.getRuntimeStatus((NirvanaRealmServer)runtimeComponent);
		} else {
			return RuntimeStatus.FAILED;
		}		
	}

}
