/*
 * Holds the provisioning Session and the Logger that are handed to post-product operations through
 * apply, in two final fields that only the constructor sets.
 */
package com.zallador.platform.management.provision.ext;

import com.zallador.plm.sd.provision.api.Session;

import org.slf4j.Logger;

public class ProvisioningOperationSessionContext {
  public ProvisioningOperationSessionContext(Session session, Logger logger) {
    super();
    this.session = session;
    this.logger = logger;
  }

  private final Session session;
  private final Logger logger;

  public Session getSession() {
    return session;
  }

  public Logger getLogger() {
    return logger;
  }
}
