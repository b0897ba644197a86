/*
 * Copies the client id and time stamp of any TimeStampToken into a new TimeStampTokenDTO. A null
 * token returns null, so the list and latest-token callers pass absent tokens through.
 */
package com.zallador.platform.management.metering.dto;

import com.zallador.platform.management.metering.TimeStampToken;

public final class TimeStampTokenDTOFactory {

    private TimeStampTokenDTOFactory() {
    }

    public static TimeStampTokenDTO createTimeStampTokenDTO(TimeStampToken timeStampToken) {
        if (timeStampToken == null) {
            return null;
        }

        TimeStampTokenDTO dto = new TimeStampTokenDTO();
        dto.setClientId(timeStampToken.getClientId());
        dto.setTimeStamp(timeStampToken.getTimeStamp());

        return dto;
    }

}
