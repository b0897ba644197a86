package com.zallador.platform.management.common.repository.validation;

/**
 * Repository validation status result.
 */
public enum RepositoryValidationStatus
{
	/**
	 * The repository validation has been made and success
	 */
	VALIDATED,

	/**
	 * The repository validation has not performed
	 */
	VALIDATION_NOT_NEEDED
}
