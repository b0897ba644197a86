package com.zallador.platform.management.osgi.inventory;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.Instance;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.util.List;

/**
 * In P2Util, an unbound agent provider yields an empty list, and each subsystem returned is an
 * ENGINE whose runtime parent is the given component.
 */
public interface P2Utility {
	/**
	 * Returns the sub-systems found in a specified runtime component.
	 *
	 * @param component
	 *            The <i>OSGi</i> parent component.
	 * @return The subsystem runtime components.
	 *
	 * @throws PlatformManagerException
	 */
	List<RuntimeComponentEx> getSubsystems(Instance component) throws PlatformManagerException;
}
