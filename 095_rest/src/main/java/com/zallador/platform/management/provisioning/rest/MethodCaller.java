package com.zallador.platform.management.provisioning.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.RepositoryService;
import com.zallador.platform.management.provision.ProvisioningService;

import java.io.IOException;

/**
 * Deals with the business logic of provisioning resource methods. The Command pattern is used.
 *
 * @param <T> type of entities returned as a result from {@link MethodCaller#call} .
 */
abstract class MethodCaller<T> {

  /**
   * At most one of psvc and rsvc is set, depending on the constructor used; the other is always
   * null. Subclasses must use the service matching their constructor.
   */
  protected final ProvisioningService psvc;
  protected final RepositoryService rsvc;

  protected MethodCaller(ProvisioningService psvc) {
    this.psvc = psvc;
    rsvc = null;
  }

  protected MethodCaller(RepositoryService rsvc) {
    this.rsvc = rsvc;
    psvc = null;
  }


  /**
   * Executes the business logic for the method.
   *
   * @return result entity of the business logic.
   * @throws PlatformManagerException when something goes wrong with platform manager condition. The actual cause
   *                                  will
   *                                  be stored as inner exception.
   * @throws IOException              when something goes wrong with i/o operations.
   */
  protected abstract T call() throws PlatformManagerException, IOException;

}
