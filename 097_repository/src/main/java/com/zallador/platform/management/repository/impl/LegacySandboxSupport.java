/*
 * Repository support for legacy sandboxes that reports itself as the MASTER type and answers no
 * content or language queries. getContent throws a PlatformManagerException with code SPMREPE0016,
 * and getLanguages throws UnsupportedOperationException. getHandler returns null and
 * removeRepository does nothing, so a caller gets no handler and removal has no effect.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Language;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryType;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;

import java.util.Collection;

/**
 * Legacy sandbox support. Content and language queries are not supported.
 *
 */
public class LegacySandboxSupport extends RepositorySupport {

  private static final String GET_CONTENT_UNSUPPORTED = "SPMREPE0016";

  /**
   * Stores the repository description and service in the fields inherited from RepositorySupport.
   */
  public LegacySandboxSupport(RepositoryDTO repo, RepositoryServiceEx rs) {
    this.repo = repo;
    this.repoSvc = rs;
  }

  @Override
  public Collection<Artifact> getContent(RepositoryFilter filter) throws PlatformManagerException {
    throw new PlatformManagerException(GET_CONTENT_UNSUPPORTED, this);
  }

  @Override
  public Object getHandler(String platform) {
    return null;
  }

  @Override
  public void removeRepository(boolean delete) {

  }

  @Override
  public RepositoryType getRepositoryType() {
    return RepositoryType.MASTER;
  }

  @Override
  public Collection<Language> getLanguages(RepositoryFilter filter) {
    throw new UnsupportedOperationException();
  }
}
