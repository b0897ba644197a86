/*
 * Converts any MeteringTimeStamps implementation into a MeteringTimeStampsImpl by copying each
 * property through the setters. The latest token and every token in the list are turned into
 * TimeStampTokenImpl through TimeStampTokenImplFactory.
 */
package com.zallador.platform.management.inventory.impl;

import com.zallador.platform.management.metering.MeteringTimeStamps;
import com.zallador.platform.management.metering.impl.TimeStampTokenImpl;
import com.zallador.platform.management.metering.TimeStampToken;

import java.util.ArrayList;
import java.util.List;

public class MeteringTimeStampsImplFactory {

    public static MeteringTimeStampsImpl createMeteringTimeStampsImpl(MeteringTimeStamps meteringTimeStamps) {
        // A null source yields null instead of an empty object, so callers must check the result.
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
    
    /**
     * Takes List<?> so the list returned by getTimeStamps is accepted whatever its element type; a
     * null list stays null rather than becoming empty.
     */
    private static List<TimeStampTokenImpl> getTimeStamps(List<?> timeStampTokens) {
        if (timeStampTokens == null) {
            return null;
        }

        List<TimeStampTokenImpl> newTimeStampTokens = new ArrayList<>();

        for (Object object : timeStampTokens) {
            // Elements that are not TimeStampToken are dropped, null included, since instanceof is
            // false for null. The result can therefore be shorter than the input: three entries
            // with one null give two tokens.
            if (!(object instanceof TimeStampToken)) {
                continue;
            }

            TimeStampTokenImpl timeStampTokenImpl = TimeStampTokenImplFactory.createTimeStampTokenImpl((TimeStampToken) object);
            newTimeStampTokens.add(timeStampTokenImpl);
        }

        return newTimeStampTokens;
    }

}
