/* Stand-in for com.zallador.num.deployer.exception.NumDeployerRuntimeException of the messaging asset deployer (com.zallador.num.deployer.*, not served anywhere): a deployment failure with its component and error codes. */
package com.zallador.num.deployer.exception;

public class NumDeployerRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NumDeployerRuntimeException(String component, String code, String[] args, Throwable cause) {
        super(component + "-" + code + (args == null ? "" : ": " + String.join(", ", args)), cause);
    }
}
