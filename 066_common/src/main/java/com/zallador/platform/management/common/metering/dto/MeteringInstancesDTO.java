/*
 * Holds a list of runtime component ids for XML transfer. It is marshalled as a RuntimeComponents
 * wrapper with one Id element per entry.
 */
package com.zallador.platform.management.common.metering.dto;

import com.zallador.platform.management.common.metering.MeteringInstances;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="MeteringInstances")
public class MeteringInstancesDTO implements MeteringInstances
{
    private List<String> runtimeComponentIds;

    @Override
    @XmlElementWrapper(name="RuntimeComponents")
    @XmlElement(name = "Id")
    public List<String> getRuntimeComponentIds()
    {
        // Returns the stored list itself, so changes made through the returned list show in the
        // DTO.
        return runtimeComponentIds;
    }

    public void setRuntimeComponentIds(List<String> runtimeComponentIds)
    {
        this.runtimeComponentIds = runtimeComponentIds;
    }

}
