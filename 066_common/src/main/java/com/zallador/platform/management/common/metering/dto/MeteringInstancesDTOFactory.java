/*
 * Creates a MeteringInstancesDTO from a MeteringInstances by taking over its id list. A null input
 * yields null.
 */
package com.zallador.platform.management.common.metering.dto;

import com.zallador.platform.management.common.metering.MeteringInstances;

public final class MeteringInstancesDTOFactory
{

    private MeteringInstancesDTOFactory()
    {
    }

    public static MeteringInstancesDTO createMeteringInstancesDTO(MeteringInstances meteringInstances)
    {
        if (meteringInstances == null)
        {
            return null;
        }

        MeteringInstancesDTO dto = new MeteringInstancesDTO();
        // The list is stored as the source returns it; this factory makes no copy.
        dto.setRuntimeComponentIds(meteringInstances.getRuntimeComponentIds());

        return dto;
    }

}
