/*
 * Copies timestamp and value from a MeasuringPoint into a new MeasuringPointDTO.
 * MeteringDataDTOFactory calls it once per point.
 */
package com.zallador.platform.management.common.metering.dto;

import com.zallador.platform.management.common.metering.MeasuringPoint;

public final class MeasuringPointDTOFactory
{

    private MeasuringPointDTOFactory()
    {}

    /**
     * There is no null check: a null argument throws NullPointerException at the first getter
     * call.
     */
    public static MeasuringPointDTO createDTO(MeasuringPoint measuringPoint)
    {
        MeasuringPointDTO dto = new MeasuringPointDTO();
        dto.setTimestamp(measuringPoint.getTimestamp());
        dto.setValue(measuringPoint.getValue());
        return dto;
    }

}
