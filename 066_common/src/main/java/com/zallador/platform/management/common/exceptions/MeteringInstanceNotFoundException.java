/*
 * Reports a missing metering instance using a caller-given key and parameters, resolved through
 * the thrower's runtime class.
 */
package com.zallador.platform.management.common.exceptions;

public class MeteringInstanceNotFoundException extends PlatformManagerException {

    private static final long serialVersionUID = -5566781680339334713L;

    public MeteringInstanceNotFoundException(String messageKey, String[] params, Object thrower) {
        super(messageKey, params, thrower);
    }
}
