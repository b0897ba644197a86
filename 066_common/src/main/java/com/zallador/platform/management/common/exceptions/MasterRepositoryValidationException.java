/*
 * Reports a master repository validation failure; every constructor resolves the message through
 * this class and puts the reason as the only substitution, under the default key or a caller-given
 * one, with or without a cause.
 */
package com.zallador.platform.management.common.exceptions;

public class MasterRepositoryValidationException extends PlatformManagerException {

	private static final long serialVersionUID = 1L;

	public MasterRepositoryValidationException(String exceptionReason, Throwable cause) {
		super("SPMCOME0051", new Object[]{exceptionReason}, cause, MasterRepositoryValidationException.class);
	}

	public MasterRepositoryValidationException(String messageKey, String exceptionReason) {
		super(messageKey, new Object[]{exceptionReason}, MasterRepositoryValidationException.class);
	}

	public MasterRepositoryValidationException(String exceptionReason) {
		super("SPMCOME0051", new Object[]{exceptionReason}, MasterRepositoryValidationException.class);
	}

	public MasterRepositoryValidationException(String messageKey, String exceptionReason, Throwable cause) {
		super(messageKey, new Object[]{exceptionReason}, cause, MasterRepositoryValidationException.class);
	}


	/**
	 * Takes ready-made message, explanation and action texts and passes all three as substitutions
	 * to one fixed key.
	 */
	public MasterRepositoryValidationException(String exceptionMessage, final String exceptionExplanationMessage,
			final String exceptionActionMessage) {
	    super("SPMCOME0070", new String[] { exceptionMessage, exceptionExplanationMessage, exceptionActionMessage },
				MasterRepositoryValidationException.class);
	}

}
