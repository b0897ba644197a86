package com.zallador.platform.lar.instance.error;

/**
 * Records the error that made the activation of a component instance fail, keyed by the
 * instance's service PID, so the creator of the instance can report it.
 */
public interface ComponentErrorsRegistry {

    void addException(String servicePid, Exception e);

    Exception getException(String servicePid);

    boolean removeException(String servicePid);
}
