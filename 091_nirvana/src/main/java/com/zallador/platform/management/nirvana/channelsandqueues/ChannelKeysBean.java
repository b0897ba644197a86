/*
 * JAXB holder for a channel's publish keys, written as a channelKeys element with one channelKey
 * child per key, with equality based on the key list.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "channelKeys")
public class ChannelKeysBean 
{
    @XmlElement(name = "channelKey")
    protected List<ChannelKeyPropertiesBean> channelkeys;

    /**
     * Creates the list on first read so callers never get null.
     */
    public List<ChannelKeyPropertiesBean> getChannelKeys()
    {
        if (channelkeys == null)
            channelkeys = new ArrayList<>();
        return channelkeys;
    }

    public void setChannelKeys(List<ChannelKeyPropertiesBean> keys)
    {
        channelkeys = keys;
    }
    /**
     * Depends only on the list, like equals, so beans with equal lists hash alike.
     */
    @Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((channelkeys == null) ? 0 : channelkeys.hashCode());
        return result;
    }
    /**
     * A null list equals only another null list. A bean whose list was never read holds null and
     * so does not equal one holding an empty list.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ChannelKeysBean other = (ChannelKeysBean) obj;
        if (channelkeys == null) {
            if (other.channelkeys != null)
                return false;
        } else if (!channelkeys.equals(other.channelkeys))
            return false;
        return true;
    }
  
}
