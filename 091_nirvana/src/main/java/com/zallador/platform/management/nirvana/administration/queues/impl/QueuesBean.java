/*
 * JAXB wrapper that serializes QueueStatusBean entries as <queue> elements under a <queues> root.
 * It gives the same list to CSV/TSV output through the annotated getter. QueuesMonitoringImpl.list
 * fills it.
 */
package com.zallador.platform.management.nirvana.administration.queues.impl;

import com.zallador.platform.management.common.annotations.CsvTsvElementWrapper;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.nirvana.channelsandqueues.QueueStatusBean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With FIELD access, the XML comes from the queues field, not from getQueues.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "queues")
@CsvTsvRootElement
public class QueuesBean {

    @XmlElement(name = "queue")
    List<QueueStatusBean> queues = new ArrayList<>();

    public QueuesBean() {
    }

    @CsvTsvElementWrapper
    public List<QueueStatusBean> getQueues() {
        return queues;
    }

    /**
     * Replaces the list reference without copying it.
     */
    public void setQueues(List<QueueStatusBean> queuesList) {
        this.queues = queuesList;
    }

}
