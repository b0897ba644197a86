/*
 * Declares storing a metering time stamp for a client id and reading back the latest stamp and its
 * client id as strings; each operation may throw PlatformManagerException.
 */
package com.zallador.platform.management.inventory.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

public interface MeteringTimeStampsManager {
	

	public void addTimeStamp(String clientId, Integer timeStamp) throws PlatformManagerException;
	
	public String getLatestMeteringTimeStamp() throws PlatformManagerException;
	
	public String getLatestMeteringClientId() throws PlatformManagerException;


}
