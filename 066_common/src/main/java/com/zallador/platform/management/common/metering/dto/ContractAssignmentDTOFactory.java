/*
 * Static copier that turns any ContractAssignment into a ContractAssignmentDTO by copying its
 * metric, metering and contract item identifier strings. A null input yields null.
 */
package com.zallador.platform.management.common.metering.dto;

import com.zallador.platform.management.common.metering.ContractAssignment;

public final class ContractAssignmentDTOFactory
{
    private ContractAssignmentDTOFactory()
    {}

    public static ContractAssignmentDTO createContractAssignmentDTO(ContractAssignment contractAssignment)
    {
        // Null maps to null, so callers can pass an absent assignment straight through without a
        // check.
        if (contractAssignment == null)
        {
            return null;
        }

        ContractAssignmentDTO contractAssignmentDTO = new ContractAssignmentDTO();

        contractAssignmentDTO.setMetric(contractAssignment.getMetric());
        contractAssignmentDTO.setMetering(contractAssignment.getMetering());
        contractAssignmentDTO.setContractItemIdentifier(contractAssignment.getContractItemIdentifier());

        return contractAssignmentDTO;
    }



}
