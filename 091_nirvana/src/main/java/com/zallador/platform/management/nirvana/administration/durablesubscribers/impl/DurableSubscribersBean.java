/*
 * Root wrapper that holds the subscriber beans under "DurableSubscribers", with each bean written
 * as a "DurableSubscriber" element.
 */
package com.zallador.platform.management.nirvana.administration.durablesubscribers.impl;

import com.zallador.platform.management.common.annotations.CsvTsvElementWrapper;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "DurableSubscribers")
@XmlType(propOrder = { "durableSubscribers" })
@CsvTsvRootElement
public class DurableSubscribersBean {
	
	// Starts as an empty list, so serialising without calling the setter yields no entries.
	List<DurableSubscriberBean> durableSubscribers =  new ArrayList<DurableSubscriberBean>();
    
	@CsvTsvElementWrapper
	@XmlElement(name = "DurableSubscriber")
    public List<DurableSubscriberBean> getDurableSubscribers(){
        return durableSubscribers;
    }

    // Stores the given list reference, so later changes by the caller appear in the output.
    public void setDurableSubscribers(List<DurableSubscriberBean> durableSubscribersList){
        this.durableSubscribers= durableSubscribersList;
    }
}
