/*
 * Reports an unreachable JMX service, with the service URL as the only substitution and the bundle
 * found through clazz.
 */
package com.zallador.platform.management.common.exceptions;

public class JmxConnectionNotAvailableException extends PlatformManagerException {
	private static final long serialVersionUID = 1L;

	public JmxConnectionNotAvailableException(String serviceURL, Throwable cause, Class<?> clazz) {
		super("SPMCOME0069", new String[] { serviceURL }, cause, clazz);
	}

}
