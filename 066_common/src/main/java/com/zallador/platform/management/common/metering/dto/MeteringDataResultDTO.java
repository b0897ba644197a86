package com.zallador.platform.management.common.metering.dto;

import com.zallador.platform.management.common.metering.MeteringDataResult;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Extends ContractAssignmentDTO, so the Metric, Metering and ContractItemIdentifier elements are
 * inherited and marshalled with the ones declared here.
 */
@XmlRootElement(name="MeteringDataResult")
public class MeteringDataResultDTO extends ContractAssignmentDTO implements MeteringDataResult
{
    private String runtimeComponentId;
    /**
     * Either hour may be null, as the factory passes a missing hour through; a null hour is not
     * marshalled.
     */
    private MeteringDataDTO currentHour;
    private MeteringDataDTO previousHour;

    /**
     * @return the runtimeComponentId
     */
    @Override
    @XmlElement(name="RuntimeComponentId")
    public String getRuntimeComponentId()
    {
        return runtimeComponentId;
    }

    /**
     * @param runtimeComponentId the runtimeComponentId to set
     */
    public void setRuntimeComponentId(String runtimeComponentId)
    {
        this.runtimeComponentId = runtimeComponentId;
    }

    /**
     * @return the metering data of the current hour
     */
    @XmlElement(name="CurrentHour")
    @Override
    public MeteringDataDTO getCurrentHour()
    {
        return currentHour;
    }

    /**
     * @param currentHour the currentHour to set
     */
    public void setCurrentHour(MeteringDataDTO currentHour)
    {
        this.currentHour = currentHour;
    }

    /**
     * @return the metering data of the previous hour
     */
    @XmlElement(name="PreviousHour")
    @Override
    public MeteringDataDTO getPreviousHour()
    {
        return previousHour;
    }

    /**
     * @param previousHour the previousHour to set
     */
    public void setPreviousHour(MeteringDataDTO previousHour)
    {
        this.previousHour = previousHour;
    }


}
