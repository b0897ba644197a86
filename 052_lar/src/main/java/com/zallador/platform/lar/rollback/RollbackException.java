package com.zallador.platform.lar.rollback;

/**
 * This class represents any exception generated in any of the processes of the rollback
 *
 * @see Rollback
 */
public class RollbackException extends Exception {

  private static final long serialVersionUID = 1L;

  public RollbackException(String message) {
    super(message);
  }

  public RollbackException(String message, Throwable cause) {
    super(message, cause);
  }
}
