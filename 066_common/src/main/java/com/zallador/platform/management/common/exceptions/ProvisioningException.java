/*
 * Reports a provisioning failure, inserting the given text as the only substitution of a fixed
 * message key.
 */
package com.zallador.platform.management.common.exceptions;

public class ProvisioningException extends PlatformManagerException {

    private static final long serialVersionUID = -8623631899369539245L;

    public ProvisioningException(final String message) {
        super("SPMCOME0045", new Object[] { message }, ProvisioningException.class);
    }

}
