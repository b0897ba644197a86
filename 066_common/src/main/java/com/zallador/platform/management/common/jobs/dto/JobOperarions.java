/*
 * Holds string constants naming the job attributes status, status as string, started, ended and
 * duration; the private constructor prevents instances.
 */
package com.zallador.platform.management.common.jobs.dto;

/**
 * Names of operations on {@link SimpleJob}s
 */
public final class JobOperarions {

  public static final String STATUS = "status";

  public static final String STATUS_AS_STRING = "statusAsString";

  public static final String STARTED = "started";

  public static final String ENDED = "ended";

  public static final String DURATION = "duration";

  private JobOperarions() {
    //Only constants
  }

}
