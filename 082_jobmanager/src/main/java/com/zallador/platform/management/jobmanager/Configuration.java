package com.zallador.platform.management.jobmanager;

import java.util.concurrent.TimeUnit;

/**
 * Represents some configuration parameter constants.
 */
public final class Configuration {
    /**
     * The default time period between two consecutive purge operations.
     */
    public static final long DEFAULT_JOB_PURGE_PERIOD = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);
    /**
     * The name of the property regulating the time period between two consecutive purge operations.
     */
    public static final String SYS_PROP_JOB_PURGE_PERIOD = "com.zallador.platform.management.job.purge.period";
    /**
     * The default job age of which the job should be purged (i.e., removed from job manager).<br>
     * Currently set to 24 hours.
     */
    public static final long DEFAULT_PURGE_AGE = TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS);
    /**
     * The name of the property controlling the age of the job for which it should be purged (i.e., removed from the JobManager).
     */
    public static final String SYS_PROP_JOB_PURGE_AGE = "com.zallador.platform.management.job.purge.age";
    /**
     * The default job timeout.<br>
     * Currently set to 80 minutes.
     */
    public static final long DEFAULT_JOB_TIMEOUT = TimeUnit.MILLISECONDS.convert(80, TimeUnit.MINUTES);
    /**
     * The name of the property for configuring the job timeout.
     */
    public static final String SYS_PROP_JOB_TIMEOUT = "com.zallador.platform.management.job.timeout";
    /**
     * The default job timer task period.<br>
     * Currently set to 1 minute.
     */
    public static final long DEFAULT_JOB_TIMEOUT_TIMER_TASK_PERIOD = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);
    /**
     * The name of the property for configuring the job timer task period.
     */
    public static final String SYS_PROP_JOB_TIMEOUT_TIMER_TASK_PERIOD = "com.zallador.platform.management.job.timeout.timer.task.period";
    /**
     * The default maximum sequence size.<br>
     * Currently set to 2000 elements.
     */
    public static final int DEFAULT_JOB_SEQUENCE_MAX_SIZE = 2000;
    /**
     * The name of the property for configuring the maximum sequence size.
     */
    public static final String SYS_PROP_JOB_SEQUENCE_MAX_SIZE = "com.zallador.platform.management.job.sequence.max.size";
    /**
     * The default maximum number of jobs allowed.<br>
     * Currently set to 1500 jobs.
     */
    public static final int DEFAULT_MAX_JOBS = 1500;
    /**
     * The name of the property for configuring the maximum number of jobs allowed.
     */
    public static final String SYS_PROP_MAX_JOBS = "com.zallador.platform.management.job.max.number";
    /**
     * The default thread pool size.
     */
    public static final int DEFAULT_THREAD_POOL_SIZE = Math.max(6, Runtime.getRuntime().availableProcessors() * 2);
    /**
     * The name of the property controlling the thread pool size.
     */
    public static final String SYS_PROP_THREAD_POOL_SIZE = "com.zallador.platform.management.job.thread.pool.size";

    /**
     * Constants only, so no instances. The durations above are in milliseconds: the purge period
     * and the timer task period are 60000, the purge age is 86400000, and the job timeout is
     * 4800000. The default pool size is fixed once at class load as twice the available
     * processors, but never below 6. For example, 2 processors give 6 and 8 give 16. Both the
     * consumer's slot limit and the executor's thread count read this same property with this
     * default.
     */
    private Configuration() {
    }
}
