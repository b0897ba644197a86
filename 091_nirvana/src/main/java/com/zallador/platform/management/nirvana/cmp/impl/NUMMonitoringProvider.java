/*
 * A monitoring provider that takes all of its behaviour from UMMonitoringProvider except context
 * teardown. Its destroyMonitoringContext only writes a debug log entry and releases nothing
 * itself.
 */
package com.zallador.platform.management.nirvana.cmp.impl;

import com.zallador.cmp.provider.context.MonitoringContext;
import com.zallador.cmp.provider.context.MonitoringContextException;
import com.zallador.cmp.umprovider.UMMonitoringProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NUMMonitoringProvider extends UMMonitoringProvider {

	private static final Logger _logger = LoggerFactory.getLogger(NUMMonitoringProvider.class);
	
	@Override
	public void destroyMonitoringContext(MonitoringContext monitoringContext) throws MonitoringContextException {
		_logger.debug("NUMMonitoringProvider.destroyMonitoringContext() method called.");

	}

}
