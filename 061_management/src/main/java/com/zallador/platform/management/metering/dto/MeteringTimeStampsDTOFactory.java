/*
 * Copies any MeteringTimeStamps into a MeteringTimeStampsDTO field by field. It builds a fresh DTO
 * for the latest token and for each list element through TimeStampTokenDTOFactory, and the class
 * has only static members.
 */
package com.zallador.platform.management.metering.dto;

import com.zallador.platform.management.metering.MeteringTimeStamps;
import com.zallador.platform.management.metering.TimeStampToken;

import java.util.ArrayList;
import java.util.List;

public final class MeteringTimeStampsDTOFactory {

    private MeteringTimeStampsDTOFactory() {
    }

    public static MeteringTimeStampsDTO createMeteringTimeStampsDTO(MeteringTimeStamps meteringTimeStamps) {
        // A null source yields null rather than an empty DTO, so callers must check the result.
        if (meteringTimeStamps == null) {
            return null;
        }

        MeteringTimeStampsDTO dto = new MeteringTimeStampsDTO();
        dto.setVersion(meteringTimeStamps.getVersion());
        dto.setHashCode(meteringTimeStamps.getHashCode());
        dto.setLatestTimeStamp(TimeStampTokenDTOFactory.createTimeStampTokenDTO(meteringTimeStamps.getLatestTimeStamp()));
        dto.setTimeStamps(getTimeStamps(meteringTimeStamps.getTimeStamps()));
        dto.setToleranceMinutes(meteringTimeStamps.getToleranceMinutes());

        return dto;
    }

    private static List<TimeStampTokenDTO> getTimeStamps(List<?> timeStampTokens) {
        List<TimeStampTokenDTO> newTimeStampTokens = null;
        // A null list stays null, while any other list, even an empty one, gets a new ArrayList.
        if (timeStampTokens == null) {
            return newTimeStampTokens;
        }

        newTimeStampTokens = new ArrayList<TimeStampTokenDTO>();

        for (Object object : timeStampTokens) {
            // Null and non-TimeStampToken elements fail instanceof and are skipped without error,
            // so the copy can be shorter than the input.
            if (!(object instanceof TimeStampToken)) {
                continue;
            }

            TimeStampTokenDTO timeStampTokenDTO = TimeStampTokenDTOFactory.createTimeStampTokenDTO((TimeStampToken) object);
            newTimeStampTokens.add(timeStampTokenDTO);
        }

        return newTimeStampTokens;
    }
}
