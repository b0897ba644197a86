package com.zallador.platform.management.provision.ext;

import com.zallador.platform.management.provision.impl.RestartPlatformManagerException;

/**
 * Runs after a product provisioning session. Throwing RestartPlatformManagerException is the only
 * declared way for it to signal that Platform Manager must restart.
 */
public interface PostProductProvisionOperation extends Operation {
  /**
   * 
   * @param sessionContext Context of the provisioning session.
   * @throws RestartPlatformManagerException If Platform Manager needs a restart. 
   */
 public void apply(ProvisioningOperationSessionContext sessionContext) throws RestartPlatformManagerException;  
}
