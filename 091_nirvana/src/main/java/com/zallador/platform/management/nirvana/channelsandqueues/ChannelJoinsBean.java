/*
 * JAXB holder for a channel's joins, written as a channelJoins element with one channelJoinInfo
 * child per join.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "channelJoins")
public class ChannelJoinsBean 
{
    @XmlElement(name = "channelJoinInfo")
    protected List<ChannelJoinInfoBean> channeljoins;

    /**
     * Creates the list on first read, so callers can add to the returned list directly; the setter
     * can still store null until the next read.
     */
    public List<ChannelJoinInfoBean> getChannelJoins()
    {
        if (channeljoins == null)
            channeljoins = new ArrayList<>();
        return channeljoins;
    }
    public void setChannelJoins(List<ChannelJoinInfoBean> joins)
    {
        channeljoins = joins;
    }
}
