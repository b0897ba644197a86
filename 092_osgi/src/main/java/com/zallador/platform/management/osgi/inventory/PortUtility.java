package com.zallador.platform.management.osgi.inventory;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.IOException;

/**
 * When no port qualifies, the result is null rather than an exception; PortUtil also returns null
 * when the component has no JMX configuration.
 */
public interface PortUtility {
	/**
	 * Returns the first port serving JMX requests for a specified <i>OSGi</i> runtime component.
	 *
	 * @param component
	 *            The <i>OSGi</i> runtime component (not <code>null</code>).
	 * @return The port, or <code>null</code> if no enabled and open port is found.
	 * @throws IOException
	 * @throws PlatformManagerException
	 */
	Port getJmxPortForParent(RuntimeComponentEx component) throws IOException, PlatformManagerException;
}
