/*
 * Base for configuration errors: each one resolves a message key against this class's bundle. The
 * key comes either from the Error enum or from a fixed wrapper key, used when a cause is wrapped
 * or a subclass supplies none.
 */
package com.zallador.platform.management.common.exceptions;

/**
 * Base checked exception type for configuration errors
 */
public class ConfigurationException extends PlatformManagerException {
	private static final long serialVersionUID = -3513695331736411987L;
	
	/**
	 * Each constant carries a message key; the keys are compile-time string constants, so they can
	 * be used here even though they are declared below.
	 */
	public enum Error {
		EMPTY_PORT_XML(EMPTY_PORT_XML_KEY),
		INVALID_PORT_SETTING_KEYS(INVALID_PORT_SETTING_KEY),
		LOAD_CONFIG_EXCEPTION(LOAD_CONFIG_KEY);
		
		private final String errorCode;
		
		private Error(String errorCode) {
			this.errorCode = errorCode;
		}
		
		public String getErrorCode() {
			return this.errorCode;
		}
	}
		
	private static final String EMPTY_PORT_XML_KEY = "SPMCOME0003";
	private static final String INVALID_PORT_SETTING_KEY = "SPMCOME0004";
	private static final String LOAD_CONFIG_KEY = "SPMCOME0005";
	private static final String WRAPPED_ERROR_KEY = "SPMCOME0006";

	public ConfigurationException(Error error) {
		super(error.getErrorCode(), ConfigurationException.class);
	}

	public ConfigurationException(Throwable exceptionCause) {
		super(WRAPPED_ERROR_KEY, exceptionCause, ConfigurationException.class);
	}

	protected ConfigurationException() {
		super(WRAPPED_ERROR_KEY, ConfigurationException.class);
	}
}
