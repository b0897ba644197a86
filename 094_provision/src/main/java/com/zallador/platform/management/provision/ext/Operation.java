package com.zallador.platform.management.provision.ext;

/**
 * The description only identifies the operation in log lines and job progress text. It does not
 * affect what the operation does.
 */
public interface Operation {
  /**
   * A description that helps identify this operation. 
   * @return A description
   */
  public String getDescription();
}
