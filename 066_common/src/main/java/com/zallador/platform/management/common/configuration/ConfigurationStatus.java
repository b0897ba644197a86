package com.zallador.platform.management.common.configuration;

/**
 * The status of a configuation has. The status will reflect the configuration updates that have been saved on disk, and the
 * configuration that is known to and used by runtime.
 * 
 */
public enum ConfigurationStatus {
    /**
     * The configuration status is unknown.
     */
    UNKNOWN,

    /**
     * The configuration on disk and the configuration used by the runtime are equal.
     */
    CURRENT,

    /**
     * The configuration on disk has been updated, but the runtime is still using the old configuration.
     */
    PENDING_RESTART,

    /**
     * The configuration has been deleted from disk. The runtime will not be deleted until after the runtime is restarted.
     */
    DELETED,

    /**
     * The configuration failed to be deleted.
     */
    NOT_DELETED,
    
    /**
     * The configuration has a pending reload by the scheduler. The runtime will be loaded with the newest configuration after
     * the scheduled reload has been executed.
     */
    PENDING_SCHEDULED_RELOAD;
}
