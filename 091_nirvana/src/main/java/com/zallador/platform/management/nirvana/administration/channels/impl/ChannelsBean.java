/*
 * Holds the channel status entries returned by a channel listing, so that JAXB can write them as a
 * "channels" root element with one "channel" element per entry, reading the field directly. The
 * getter is marked as the element wrapper for CSV/TSV output.
 */
package com.zallador.platform.management.nirvana.administration.channels.impl;

import com.zallador.platform.management.common.annotations.CsvTsvElementWrapper;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.nirvana.channelsandqueues.ChannelStatusBean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "channels")
@CsvTsvRootElement
public class ChannelsBean {

    @XmlElement(name = "channel")
    List<ChannelStatusBean> channels= new ArrayList<ChannelStatusBean>();

    @CsvTsvElementWrapper
    public List<ChannelStatusBean> getChannels() {
        return channels;
    }

    /**
     * Stores the given list reference as it is, so later changes to that list show up in this
     * bean.
     */
    public void setChannels(List<ChannelStatusBean> channelsList) {
        this.channels = channelsList;
    }

}
