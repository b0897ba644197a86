package com.zallador.platform.management.installation.proxy.exceptions;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

public class InstallationProxyException extends PlatformManagerException {

	private static final long serialVersionUID = -3614448341245908486L;
	

    /**
     * @param clazz
     * 				the error source.
     * @param cause
     * 				exception occurred.
     * @param msgSubstitutions
     * 				variables of the message.
     */
	public InstallationProxyException(Class<?> clazz, Throwable cause,
			String... msgSubstitutions) {
		// Always uses the general code SPMIPSE0000. The substitutions fill the placeholders of
		// that code's message.
		super("SPMIPSE0000", msgSubstitutions, cause, clazz);
	}


    /**
     * @param errorCode
     * 				the property key for the error.
     * @param clazz
     * 				the error source.
     * @param cause
     * 				exception occurred.
     * @param msgSubstitutions
     * 				variables of the message.
     */
	public InstallationProxyException(String errorCode, Class<?> clazz, Throwable cause,
			String... msgSubstitutions) {
		// The errorCode selects the message text; msgSubstitutions fill its placeholders in order.
		super(errorCode, msgSubstitutions, cause, clazz);
	}

}
