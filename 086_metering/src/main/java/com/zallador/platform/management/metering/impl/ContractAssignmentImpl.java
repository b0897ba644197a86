/*
 * Holds three strings that tie a contract item to a metric and a metering. The getters and setters
 * do no checks, so any field may be null. It is Serializable, and MeteringDataResultImpl extends
 * it, so these fields are written with every flushed metering result.
 */
package com.zallador.platform.management.metering.impl;

import com.zallador.platform.management.common.metering.ContractAssignment;

import java.io.Serializable;

/**
 * ContractAssignmentImpl represents the interface for implementing the assignment between contract item, metric and metering
 */
public class ContractAssignmentImpl implements ContractAssignment, Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes files written with the old value
     * unreadable by ObjectInputStream.
     */
    private static final long serialVersionUID = 6019206272969108564L;
    private String metric;
    private String metering;
    private String contractItemIdentfier;

    @Override
    public String getMetric() {
        return metric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    @Override
    public String getMetering() {
        return metering;
    }

    public void setMetering(String metering) {
        this.metering = metering;
    }

    @Override
    public String getContractItemIdentifier() {
        return contractItemIdentfier;
    }

    public void setContractItemIdentifier(String contractItemIdentifier) {
        this.contractItemIdentfier = contractItemIdentifier;
    }

    @Override
    public String toString() {
        return String.format("ContractAssignmentImpl [contractItemIdentfier=%s, metric=%s, metering=%s]", contractItemIdentfier,
                metric, metering);
    }
}
