/*
 * Builds a MeteringDataResultDTO from a MeteringDataResult. It copies the runtime component id and
 * the three contract assignment strings inherited from ContractAssignmentDTO. It then hands each
 * hour's MeteringData to MeteringDataDTOFactory.
 */
package com.zallador.platform.management.common.metering.dto;

import com.zallador.platform.management.common.metering.MeteringDataResult;

public final class MeteringDataResultDTOFactory
{
    private MeteringDataResultDTOFactory()
    {}

    public static MeteringDataResultDTO createMeteringDataResultDTO(MeteringDataResult meteringDataresult)
    {
        if (meteringDataresult == null)
        {
            return null;
        }


        MeteringDataResultDTO resultDTO = new MeteringDataResultDTO();
        resultDTO.setRuntimeComponentId(meteringDataresult.getRuntimeComponentId());
        resultDTO.setMetric(meteringDataresult.getMetric());
        resultDTO.setMetering(meteringDataresult.getMetering());
        resultDTO.setContractItemIdentifier(meteringDataresult.getContractItemIdentifier());
        // Either hour may be null, and MeteringDataDTOFactory returns null for it, so the result
        // then simply lacks that hour rather than failing.
        resultDTO.setCurrentHour(MeteringDataDTOFactory.createMeteringDataDTO(meteringDataresult.getCurrentHour()));
        resultDTO.setPreviousHour(MeteringDataDTOFactory.createMeteringDataDTO(meteringDataresult.getPreviousHour()));

        return resultDTO;
    }

}
