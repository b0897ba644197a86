package com.zallador.platform.management.core.cfg;

import java.util.concurrent.TimeUnit;

/**
 * Holds the defaults and system property keys for job purging and timeout. All durations are in
 * milliseconds: purge period 60000, purge age 180000 and timeout 600000.
 */
public final class Configuration {

    /**
     * Constant for the default value for the job purge period.
     */
    public static final long DEFAULT_JOB_PURGE_PERIOD = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);

    /**
     * Constant key for the SPM job purge period.
     */
    public static final String SYS_PROP_JOB_PURGE_PERIOD = "com.zallador.platform.management.job.purge.period";

    /**
     * Constant for the default value for the time after which a job is eligible for purging.
     */
    public static final long DEFAULT_PURGE_AGE = TimeUnit.MILLISECONDS.convert(3, TimeUnit.MINUTES);

    /**
     * Constant key for the SPM job purge age.
     */
    public static final String SYS_PROP_JOB_PURGE_AGE = "com.zallador.platform.management.job.purge.age";

    /**
     * Constant for the default value for the job timeout period.
     */
    public static final long DEFAULT_JOB_TIMEOUT = TimeUnit.MILLISECONDS.convert(10, TimeUnit.MINUTES);

    /**
     * Constant key for the SPM job timeout period.
     */
    public static final String SYS_PROP_JOB_TIMEOUT = "com.zallador.platform.management.job.timeout";

    private Configuration() {
    }

}
