/*
 * Checked exception that carries a TransformerStatus alongside the usual message or cause, so a
 * failed transform can still report its result; each constructor stores the status it is given.
 */
package com.zallador.platform.lar.transformer;

public class TransformerException extends Exception {

  /**
   * May be null, since no constructor checks it.
   */
  private TransformerStatus transformerStatus;

  private static final long serialVersionUID = 1L;

  public TransformerException(String message, TransformerStatus transformerStatus) {
    super(message);
    this.transformerStatus = transformerStatus;
  }

  public TransformerException(Throwable cause, TransformerStatus transformerStatus) {
    super(cause);
    this.transformerStatus = transformerStatus;
  }

  public TransformerException(String message, Throwable cause, TransformerStatus transformerStatus) {
    super(message, cause);
    this.transformerStatus = transformerStatus;
  }

  public TransformerStatus getTransformerStatus() {
    return transformerStatus;
  }

}
