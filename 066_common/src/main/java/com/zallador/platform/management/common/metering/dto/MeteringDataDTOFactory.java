/*
 * Converts a MeteringData into a MeteringDataDTO by copying its seven Long statistics and
 * converting each measuring point through MeasuringPointDTOFactory. MeteringDataResultDTOFactory
 * calls it for both the current and the previous hour. A null input yields null.
 */
package com.zallador.platform.management.common.metering.dto;

import com.zallador.platform.management.common.metering.MeasuringPoint;
import com.zallador.platform.management.common.metering.MeteringData;

import java.util.List;
import java.util.stream.Collectors;

public final class MeteringDataDTOFactory
{

    private MeteringDataDTOFactory()
    {}

    public static MeteringDataDTO createMeteringDataDTO(MeteringData meteringData)
    {

        if (meteringData == null)
            return null;

        MeteringDataDTO dto = new MeteringDataDTO();

        dto.setMaximum(meteringData.getMaximum());
        dto.setMinimum(meteringData.getMinimum());
        dto.setTotal(meteringData.getTotal());
        dto.setNumberOfValues(meteringData.getNumberOfValues());
        dto.setLatest(meteringData.getLatest());
        dto.setTimerInterval(meteringData.getTimerInterval());
        dto.setTimestamp(meteringData.getTimestamp());
        // The point list is converted element by element, because the source list holds
        // MeasuringPoint subtypes rather than DTOs.
        setMeasuringPointList(dto, meteringData);

        return dto;
    }

    private static void setMeasuringPointList(MeteringDataDTO dto, MeteringData meteringData)
    {
        List< ? extends MeasuringPoint> mpl = meteringData.getMeasuringPointList();
        // A null source list leaves the DTO's list null instead of empty, while an empty source
        // list maps to a new empty list.
        if (mpl == null)
        {
            return;
        }

        // Order is kept, because a list stream is ordered and Collectors.toList preserves
        // encounter order: points [p1, p2, p3] become [dto1, dto2, dto3].
        List<MeasuringPointDTO> dtoList = mpl.stream()
        .map(mp -> MeasuringPointDTOFactory.createDTO(mp)).collect(Collectors.toList());
        dto.setMeasuringPointList(dtoList);
    }

}
