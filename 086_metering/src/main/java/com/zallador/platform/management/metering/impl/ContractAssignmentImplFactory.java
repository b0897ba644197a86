/*
 * Builds a ContractAssignmentImpl in one call; the private constructor keeps the class from being
 * instantiated.
 */
package com.zallador.platform.management.metering.impl;

/**
 * ContractAssignmentImplFactory is helper class to create ContractAssignmentImpl instances
 */
public final class ContractAssignmentImplFactory {

    private ContractAssignmentImplFactory() {

    }

    /**
     * Takes the contract item identifier first, then metric and metering; the values are stored as
     * given, including null.
     */
    public static ContractAssignmentImpl createContractAssignmentImpl(String contractItemIdentifier, String metric, String metering) {
        ContractAssignmentImpl impl = new ContractAssignmentImpl();
        impl.setMetric(metric);
        impl.setMetering(metering);
        impl.setContractItemIdentifier(contractItemIdentifier);
        return impl;
    }
}
