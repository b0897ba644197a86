package com.zallador.platform.management.jobmanager.impl;

/**
 * A collection of constant values necessary to execute jobs.
 */
final class JobConstants {

    /**
     * The default group.
     */
    static final String DEFAULT_GROUP = "defaultGroupId";
    /**
     * The job identifier for a detached job.
     */
    static final Integer DETACHED_JOB_ID =-2;

    /**
     * Constants only, so no instances. DETACHED_JOB_ID is the id of every forwarding child
     * context.
     */
    private JobConstants() {
    }
}
