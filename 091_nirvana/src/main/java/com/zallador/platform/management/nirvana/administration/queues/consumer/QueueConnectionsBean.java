/*
 * JAXB wrapper that serializes a list of QueueConnectionBean as <connection> elements inside a
 * <connections> root. It also exposes the same list to CSV/TSV output through its annotated
 * getter.
 */
package com.zallador.platform.management.nirvana.administration.queues.consumer;

import com.zallador.platform.management.common.annotations.CsvTsvElementWrapper;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access makes JAXB read the connections field directly, so the getter's name plays no part
 * in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "connections")
@CsvTsvRootElement
public class QueueConnectionsBean {

    @XmlElement(name = "connection")
    List<QueueConnectionBean> connections = new ArrayList<>();

    public QueueConnectionsBean() {
    }

    @CsvTsvElementWrapper
    public List<QueueConnectionBean> getQueueConnections() {
        return connections;
    }

    /**
     * Stores the given list reference as is; a null here leaves the bean with no list.
     */
    public void setQueueConnections(List<QueueConnectionBean> queueConnections) {
        this.connections = queueConnections;
    }

}
