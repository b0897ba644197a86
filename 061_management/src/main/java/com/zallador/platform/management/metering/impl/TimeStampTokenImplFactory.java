/*
 * Copies the client id and time stamp of any TimeStampToken, such as a parsed DTO entry, into a
 * new TimeStampTokenImpl. A null token returns null.
 */
package com.zallador.platform.management.metering.impl;

import com.zallador.platform.management.metering.TimeStampToken;

public final class TimeStampTokenImplFactory {

    private TimeStampTokenImplFactory() {
    }

    public static TimeStampTokenImpl createTimeStampTokenImpl(TimeStampToken timeStampToken) {
        if (timeStampToken == null) {
            return null;
        }

        TimeStampTokenImpl impl = new TimeStampTokenImpl();
        impl.setClientId(timeStampToken.getClientId());
        impl.setTimeStamp(timeStampToken.getTimeStamp());

        return impl;
    }
}
