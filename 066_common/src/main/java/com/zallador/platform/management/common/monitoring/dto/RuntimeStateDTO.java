/*
 * Holds a component's KPI values for XML, with each value written as a repeated kpi element.
 * Equality and hashing follow the KPI collection as a whole.
 */
package com.zallador.platform.management.common.monitoring.dto;

import com.zallador.platform.management.common.annotations.CsvTsvElementWrapper;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.monitoring.RuntimeState;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * RuntimeStateDTO is used to transfer runtime state values via XML.
 * 
 */
@XmlRootElement(name = "runtimeState")
@CsvTsvRootElement
public class RuntimeStateDTO implements RuntimeState {

    private static final long serialVersionUID = 6600662623762720402L;

    /**
     * The factory fills this with a list sorted by id, with KPIs that have no id placed last, so
     * element order in the output follows that sort.
     */
    private Collection<KpiValueDTO> kpis;

    /**
     * Sets the collection of KPI values.
     * 
     * @param kpis
     *            The kpis to set.
     */
    public void setKpis(Collection<KpiValueDTO> kpis) {
        // Keeps the given collection by reference; no copy is made.
        this.kpis = kpis;
    }

    /**
     * Returns the collection of KPI values.
     * 
     * @return the KPI values.
     */
    @Override
    @XmlElement(name = "kpi")
    @CsvTsvElementWrapper
    public Collection<KpiValueDTO> getKpis() {
        return kpis;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Delegates to the collection's own hashCode, so for a List the order of the KPIs changes
        // the hash; a null collection gives 31.
        result = prime * result + ((kpis == null) ? 0 : kpis.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RuntimeStateDTO other = (RuntimeStateDTO) obj;
        // Matches only when both collections are null or they are equal by their own equals, which
        // for lists also compares order.
        if (kpis == null) {
            if (other.kpis != null)
                return false;
        } else if (!kpis.equals(other.kpis))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "RuntimeStateDTO [kpis=" + kpis + "]";
    }

}
