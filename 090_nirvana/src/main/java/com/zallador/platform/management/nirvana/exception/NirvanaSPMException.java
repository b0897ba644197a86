/*
 * Checked platform-manager exception for this module, built from a message key with optional
 * substitution values and an optional cause, as NUMInstanceManagement does with keys such as
 * NUMSPME0001.
 */
package com.zallador.platform.management.nirvana.exception;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

public class NirvanaSPMException extends PlatformManagerException {

    private static final long serialVersionUID = 1L;

    /**
     * Each constructor that takes a thrower passes NirvanaSPMException.class to the superclass in
     * its place, so the thrower value is not forwarded.
     */
    public NirvanaSPMException(String key, Object thrower) {
        super(key, NirvanaSPMException.class);
    }

    public NirvanaSPMException(String key, Object[] msgSubstitutions, Object thrower) {
        super(key, msgSubstitutions, NirvanaSPMException.class);
    }

    public NirvanaSPMException(String key, Throwable cause, Object thrower) {
        super(key, cause, NirvanaSPMException.class);
    }

    public NirvanaSPMException(Throwable cause) {
        super(cause);
    }

    public NirvanaSPMException(String key, Object[] msgSubstitutions, Throwable cause, Object thrower) {
        super(key, msgSubstitutions, cause, NirvanaSPMException.class);
    }
}
