package com.zallador.platform.repository.osgi.impl;

/**
 * Messages for {@link com.zallador.platform.repository.osgi} package classes
 */
public interface Messages {

  /**
   * Logged together with the exception when the existing-repository lookup fails.
   */
  String FAILED_TO_CHECK_REPOSITORY = "[OGILARE0013]";

}
