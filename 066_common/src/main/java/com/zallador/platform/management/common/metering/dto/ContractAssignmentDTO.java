/*
 * JAXB-bindable holder for a contract assignment with three string properties: metric, metering
 * and contract item identifier. Each property has an annotated getter that names its XML element
 * and a plain setter. ContractAssignmentDTOFactory fills instances from any ContractAssignment.
 * MeteringDataResultDTO extends this class and so carries the same three elements.
 */
package com.zallador.platform.management.common.metering.dto;

import com.zallador.platform.management.common.metering.ContractAssignment;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root element name applies when an instance is marshalled on its own. The private fields
 * carry no annotations; the annotated getters define the XML names.
 */
@XmlRootElement(name="ContractAssignment")
public class ContractAssignmentDTO implements ContractAssignment
{
    private String metric;

    private String metering;

    private String contractItemIdentfier;

    /* (non-Javadoc)
     * @see com.zallador.platform.management.common.metering.ContractAssignment#getMetric()
     */
    @Override
    @XmlElement(name="Metric")
    public String getMetric()
    {
        return metric;
    }

    /**
     * @param metric the metric to set
     */
    public void setMetric(String metric)
    {
        this.metric = metric;
    }

    /* (non-Javadoc)
     * @see com.zallador.platform.management.common.metering.ContractAssignment#getMetering()
     */
    @Override
    @XmlElement(name="Metering")
    public String getMetering()
    {
        return metering;
    }

    /**
     * @param metering the metering to set
     */
    public void setMetering(String metering)
    {
        this.metering = metering;
    }

    /**
     * This getter reads the field contractItemIdentfier and maps it to element
     * ContractItemIdentifier. The setter below must write that same field, or unmarshalled data
     * would not come back through this getter.
     */
    @Override
    @XmlElement(name="ContractItemIdentifier")
    public String getContractItemIdentifier()
    {
        return contractItemIdentfier;
    }

    public void setContractItemIdentifier(String contractItemIdentifier)
    {
        contractItemIdentfier = contractItemIdentifier;
    }



}
