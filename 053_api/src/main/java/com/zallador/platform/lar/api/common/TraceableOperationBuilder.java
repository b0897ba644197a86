package com.zallador.platform.lar.api.common;

import java.util.List;
import java.util.UUID;

/** Abstract traceable builder. */
public abstract class TraceableOperationBuilder<B> {
  /** Solution ID */
  protected String solutionId;
  /** Commit message */
  protected String commitMessage;
  /** List of traceable exclusions */
  protected List<String> exclusions;

  /**
   * Holds the concrete subclass instance that every setter returns, so calls chain on the subclass
   * type. It stays null until the subclass calls setBuilder.
   */
  private B builder;

  protected void setBuilder(B builder) {
    this.builder = builder;
  }

  /** Sets the solution ID. */
  public B solutionId(String solutionId) {
    this.solutionId = solutionId;
    return builder;
  }

  /** Sets random solution ID. */
  public B randomSolutionId() {
    // Each call makes a new UUID string, replacing any solution ID set before.
    this.solutionId = UUID.randomUUID().toString();
    return builder;
  }

  /** Sets the commit message. */
  public B commitMessage(String commitMessage) {
    this.commitMessage = commitMessage;
    return builder;
  }

  /** Sets the list of traceable exclusions. */
  public B exclusions(List<String> exclusions) {
    this.exclusions = exclusions;
    return builder;
  }
}
