package com.zallador.platform.management.nirvana.channelsandqueues;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * QueueACLsBean is a bean wrapper class for the QueueACLEntryBeans and is
 * responsible for marshalling/unmarshalling of JAXB Java objects into/from XML
 * head.
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "queueACLs")
public class QueueACLsBean {

    /**
     * Each entry is written as a repeated queueACLEntry element directly inside queueACLs.
     */
    @XmlElement(name = "queueACLEntry")
    protected List<QueueACLEntryBean> queueACLs;

    public List<QueueACLEntryBean> getQueueACLs() {
        // Never returns null. A missing list is replaced by an empty one stored in the field, so
        // additions to the result change the bean.
        if (queueACLs == null)
            queueACLs = new ArrayList<QueueACLEntryBean>();
        return this.queueACLs;
    }

    public void setQueueACLs(List<QueueACLEntryBean> queueACLs) {
        this.queueACLs = queueACLs;
    }

}
