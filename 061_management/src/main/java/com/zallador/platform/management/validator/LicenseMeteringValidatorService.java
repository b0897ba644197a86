package com.zallador.platform.management.validator;

import java.io.File;

/**
 * <p>
 * The Interface LicenseMeteringValidatorService.
 */
public interface LicenseMeteringValidatorService {

	/**
	 * Validates if the metering time stamps managed by the {@link MeteringTimeStampsManager} are not older than
	 * the configured tolerance (<em>2</em> hours by default).
	 *
	 * @param rootPath the root path
	 * @throws MeteringValidationException the metering validation exception
	 */
	void validate(File rootPath) throws MeteringValidationException;
}
