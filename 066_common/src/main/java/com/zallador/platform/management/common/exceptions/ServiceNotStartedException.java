/*
 * Reports that a service has not started, passing the caller's substitution strings to the base
 * exception under a fixed message key.
 */
package com.zallador.platform.management.common.exceptions;

public class ServiceNotStartedException extends PlatformManagerException {
	private static final long serialVersionUID = 4321L;
	
	public ServiceNotStartedException(String... msgSubstitutions) {
		super("SPMCOME0053", msgSubstitutions, ServiceNotStartedException.class);
	} 
}
