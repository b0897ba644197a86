/*
 * Signals that a post provision operation restarted the platform manager, using message key
 * SPMPROE0032 and the throwing object.
 */
package com.zallador.platform.management.provision.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

public class RestartPlatformManagerException extends PlatformManagerException {

    private static final long serialVersionUID = 1L;

    public RestartPlatformManagerException(Object thrower) {
        super("SPMPROE0032", thrower);
    }


}
