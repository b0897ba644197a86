package com.zallador.platform.management.common.metering.dto;

import com.zallador.platform.management.common.metering.MeteringData;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The metering data for a specific measuring interval (e.g. a hour)
 */
@XmlRootElement(name="MeteringData")
public class MeteringDataDTO implements MeteringData
{

    /**
     * Wrapper types keep an unset value null, so it is left out of the XML instead of being
     * written as 0.
     */
    private Long maximum;
    private Long minimum;
    private Long total;
    private Long numberOfValues;
    private Long latest;
    private Long timestamp;
    private Long timerInterval;
    /**
     * This is null when the source had no list; an empty source list stays an empty list.
     */
    private List<MeasuringPointDTO> measuringPointList;

    /**
     * @return the maximum value
     */
    @Override
    @XmlElement(name="Maximum")
    public Long getMaximum()
    {
        return maximum;
    }

    /**
     * @param maximum the maximum to set
     */
    public void setMaximum(Long maximum)
    {
        this.maximum = maximum;
    }

    /**
     * @return the minimum value
     */
    @Override
    @XmlElement(name="Minimum")
    public Long getMinimum()
    {
        return minimum;
    }

    /**
     * @param minimum the minimum to set
     */
    public void setMinimum(Long minimum)
    {
        this.minimum = minimum;
    }

    /**
     * @return the total sum of all values
     */
    @Override
    @XmlElement(name="Total")
    public Long getTotal()
    {
        return total;
    }

    /**
     * @param total the total to set
     */
    public void setTotal(Long total)
    {
        this.total = total;
    }

    /**
     * @return the numberOfValues
     */
    @Override
    @XmlElement(name="NumberOfValues")
    public Long getNumberOfValues()
    {
        return numberOfValues;
    }

    /**
     * @param numberOfValues the numberOfValues to set
     */
    public void setNumberOfValues(Long numberOfValues)
    {
        this.numberOfValues = numberOfValues;
    }

    /**
     * @return the latest
     */
    @Override
    @XmlElement(name="Latest")
    public Long getLatest()
    {
        return latest;
    }

    /**
     * @param latest the latest to set
     */
    public void setLatest(Long latest)
    {
        this.latest = latest;
    }

    /**
     * @return the timestamp, e.g. start
     */
    @Override
    @XmlElement(name="Timestamp")
    public Long getTimestamp()
    {
        return timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(Long timestamp)
    {
        this.timestamp = timestamp;
    }

    /**
     * Marshalled as Interval, not under the property name; changing the annotation changes the XML
     * format.
     */
    @Override
    @XmlElement(name="Interval")
    public Long getTimerInterval()
    {
        return timerInterval;
    }

    public void setTimerInterval(Long timer)
    {
        this.timerInterval = timer;
    }

    /**
     * @return the measuringPointList
     */
    @Override
    @XmlElementWrapper(name="MeasuringPoints")
    @XmlElement(name="Point")
    public List<MeasuringPointDTO> getMeasuringPointList()
    {
        // Returns the stored list itself, not a copy. Each entry is written as a Point element
        // inside a MeasuringPoints wrapper.
        return measuringPointList;
    }

    /**
     * @param measuringPointList the measuringPointList to set
     */
    public void setMeasuringPointList(List<MeasuringPointDTO> measuringPointList)
    {
        // Stored as given. The concrete MeasuringPointDTO element type is what JAXB binds each
        // Point to.
        this.measuringPointList = measuringPointList;
    }


}
