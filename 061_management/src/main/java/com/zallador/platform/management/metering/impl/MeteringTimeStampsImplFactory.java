/*
 * Copies any MeteringTimeStamps, such as the DTO parsed from timestamps.xml, into a
 * MeteringTimeStampsImpl field by field. It rebuilds the latest token and each list element with
 * TimeStampTokenImplFactory, and the manager returns this copy rather than the DTO.
 */
package com.zallador.platform.management.metering.impl;

import com.zallador.platform.management.metering.MeteringTimeStamps;
import com.zallador.platform.management.metering.TimeStampToken;

import java.util.ArrayList;
import java.util.List;

public final class MeteringTimeStampsImplFactory {

    private MeteringTimeStampsImplFactory() {
    }

    public static MeteringTimeStampsImpl createMeteringTimeStampsImpl(MeteringTimeStamps meteringTimeStamps) {
        // Null in gives null out.
        if (meteringTimeStamps == null) {
            return null;
        }

        MeteringTimeStampsImpl impl = new MeteringTimeStampsImpl();
        impl.setVersion(meteringTimeStamps.getVersion());
        impl.setHashCode(meteringTimeStamps.getHashCode());
        impl.setLatestTimeStamp(TimeStampTokenImplFactory.createTimeStampTokenImpl(meteringTimeStamps.getLatestTimeStamp()));
        impl.setTimeStamps(getTimeStamps(meteringTimeStamps.getTimeStamps()));
        impl.setToleranceMinutes(meteringTimeStamps.getToleranceMinutes());

        return impl;
    }

    private static List<TimeStampTokenImpl> getTimeStamps(List<?> timeStampTokens) {
        List<TimeStampTokenImpl> newTimeStampTokens = null;
        // A null list stays null, while any other list, even an empty one, gets a fresh ArrayList.
        if (timeStampTokens == null) {
            return newTimeStampTokens;
        }

        newTimeStampTokens = new ArrayList<TimeStampTokenImpl>();

        for (Object object : timeStampTokens) {
            // Null and non-TimeStampToken elements are skipped without error, so the copy may hold
            // fewer entries than the source.
            if (!(object instanceof TimeStampToken)) {
                continue;
            }

            TimeStampTokenImpl timeStampTokenImpl = TimeStampTokenImplFactory.createTimeStampTokenImpl((TimeStampToken) object);
            newTimeStampTokens.add(timeStampTokenImpl);
        }

        return newTimeStampTokens;
    }
}
