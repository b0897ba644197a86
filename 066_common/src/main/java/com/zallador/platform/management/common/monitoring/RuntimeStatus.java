package com.zallador.platform.management.common.monitoring;

/**
 * The current _technical_ state (and nothing more) of a runtime. If you need more specific
 * information about domain specific things, e.g. how many message are being delivered, you
 * _must_ ask the runtime itself.
 *
 * This is a controlled vocabulary: every runtime component needs to translate exactly one
 * of the possible states that this class has defined
 */
public enum RuntimeStatus
{
    /**
     * Unknown state. The state of the component cannot be detected (e.g. it has not started yet).
     */
    UNKNOWN,

    /** Initialization phase. */
    STARTING,

    /** The normal state. */
    ONLINE,

    /** The component is paused. */
    PAUSED,

    /** Talking to the component takes too long. Not responding within an acceptable time */
    UNRESPONSIVE,

    /**
     * An inner part of the Runtime Component is not operational.
     */
    FAILED,

    /**
     * The status cannot be determined properly, but a message may exist,
     * describing the occurred error.
     */
    ERROR,

    /** Shutdown of RC in progress. */
    STOPPING,

    /** RC shut down completely. */
    STOPPED,

    /** The runtime is live and functional as cluster master. */
    ONLINE_MASTER,

    /** The runtime is live and functional as cluster slave. */
    ONLINE_SLAVE,

    /**
     * The underlying runtime component responded but is not ready yet.
     */
    NOT_READY;

    /**
     * True for ONLINE, ONLINE_MASTER and ONLINE_SLAVE.
     */
    public boolean isOnline()
    {
        // isStarted builds on this test, so a status added here also counts as started.
        return (this == ONLINE || this == ONLINE_MASTER || this == ONLINE_SLAVE);
    }

    /**
     * True for the online states, NOT_READY and PAUSED.
     */
    public boolean isStarted()
    {
        // STARTING, STOPPING and the failure states count as not started. PAUSED and NOT_READY
        // count as started without being online.
        return (this.isOnline() || this == NOT_READY || this == PAUSED);
    }

}
