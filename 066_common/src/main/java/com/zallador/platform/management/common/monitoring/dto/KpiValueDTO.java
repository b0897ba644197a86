/*
 * One KPI of a runtime state: id, display name, current value, unit and three limits (max,
 * marginal, critical), all kept as strings. The getters are annotated as JAXB elements in the
 * propOrder sequence and tagged with CsvTsv ids 1 to 7. equals and hashCode both go through
 * fields(), so two DTOs are equal exactly when all seven fields are equal, nulls included, and
 * equal DTOs always hash alike.
 */
package com.zallador.platform.management.common.monitoring.dto;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.monitoring.KpiValue;

import java.io.Serializable;
import java.util.Arrays;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One KPI of a runtime state in transferable form.
 */
@XmlType(name = "kpi", propOrder = { "id", "displayName", "value", "unit", "maxValue", "marginalValue", "criticalValue" })
@CsvTsvRootElement
public class KpiValueDTO implements KpiValue, Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String displayName;
    private String value;
    private String unit;
    private String maxValue;
    private String marginalValue;
    private String criticalValue;

    @Override
    @XmlElement
    @CsvTsvProperty(id = "1")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    @XmlElement
    @CsvTsvProperty(id = "2")
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    @XmlElement
    @CsvTsvProperty(id = "3")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    @XmlElement
    @CsvTsvProperty(id = "4")
    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    @XmlElement
    @CsvTsvProperty(id = "5")
    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    @XmlElement
    @CsvTsvProperty(id = "6")
    public String getMarginalValue() {
        return marginalValue;
    }

    public void setMarginalValue(String marginalValue) {
        this.marginalValue = marginalValue;
    }

    @Override
    @XmlElement
    @CsvTsvProperty(id = "7")
    public String getCriticalValue() {
        return criticalValue;
    }

    public void setCriticalValue(String criticalValue) {
        this.criticalValue = criticalValue;
    }

    // Packs every field in one fixed order for both equals and hashCode. A new field must be added
    // here, or it will be ignored by both.
    private Object[] fields() {
        return new Object[] { id, displayName, value, unit, maxValue, marginalValue, criticalValue };
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode counts a null element as 0, so DTOs with unset fields can still be
        // hashed.
        return Arrays.hashCode(fields());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Compares element by element with equals, where two nulls count as equal. Values are
        // compared as text, so "10" and "10.0" make two DTOs different.
        return Arrays.equals(fields(), ((KpiValueDTO) obj).fields());
    }

    @Override
    public String toString() {
        return "KpiValueDTO [id=" + id + ", displayName=" + displayName + ", value=" + value + ", unit=" + unit
                + ", maxValue=" + maxValue + ", marginalValue=" + marginalValue + ", criticalValue=" + criticalValue + "]";
    }
}
