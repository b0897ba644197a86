/*
 * Wraps the ACL entry beans for XML binding through field access, with each bean written as a
 * channelACLEntry element. The getter lazily creates an empty list, so callers never receive null.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "channelACLs")
public class ChannelACLsBean {	
	
	@XmlElement(name = "channelACLEntry")
	protected List<ChannelACLEntryBean> channelACLs;

	public ChannelACLsBean(){
		// Empty constructor
	}

	/**
	 * Creating and storing the list here means that later additions to the returned list are kept
	 * in this bean.
	 */
	public List<ChannelACLEntryBean> getChannelACLs() {
		if (channelACLs == null) {
			channelACLs = new ArrayList<ChannelACLEntryBean>();
		}
		return this.channelACLs;
	}

	public void setChannelACLs(List<ChannelACLEntryBean> chACLs) {
		this.channelACLs = chACLs;
	}
}
