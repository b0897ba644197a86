package com.zallador.platform.management.instance;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

/**
 * Takes one path and the runtime component it belongs to, and returns the fully resolved path or
 * throws.
 */
public interface PathResolver
{
	/**
	 * Resolves all unresolved placeholders in the given path.
	 * Throws a PlatformManagerException if a placeholder could not be resolved.
	 * 
	 * @param path - path to resolve
	 * @param runtimeComponent - runtime component associated with the path
	 * @return resolved path  
	 * @throws PlatformManagerException if placeholder could not be resolved
	 */
	public String resolve(String path, RuntimeComponentEx runtimeComponent) throws PlatformManagerException;
}
