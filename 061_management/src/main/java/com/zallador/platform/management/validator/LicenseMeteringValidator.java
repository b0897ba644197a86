package com.zallador.platform.management.validator;

import com.zallador.platform.management.validator.impl.LicenseMeteringValidatorServiceImpl;

import java.io.File;

/**
 * <p>
 * The Class LicenseMeteringValidator provides access to the metering validation functionality.
 */
public final class LicenseMeteringValidator {

	/** Reference to the metering validation service */
	private static LicenseMeteringValidatorService licenseMeteringValidatorService = null;

	/**
	 * Instantiates a new license metering validator.
	 * <p>
	 * Private constructor - all methods are static - no need to be instantiated.
	 */
	private LicenseMeteringValidator() {
	}

	/**
	 * Gets the license metering validator service.
	 *
	 * @return the licenseMeteringValidatorService
	 */
	private static synchronized LicenseMeteringValidatorService getLicenseMeteringValidatorService() {
		// Created on first call and then shared by every caller. The method is synchronized, so
		// concurrent first calls still produce a single instance. Its validate method is
		// synchronized as well, so validations from different threads run one at a time.
		if (licenseMeteringValidatorService == null) {
			licenseMeteringValidatorService = new LicenseMeteringValidatorServiceImpl();
		}
		return licenseMeteringValidatorService;
	}

	/**
	 * Validates if the metering time stamps managed by the {@link MeteringTimeStampsManager} are not older than
	 * the configured tolerance (<em>2</em> hours by default).
	 * 
	 * @param rootPath
	 *            the root path
	 * @throws MeteringValidationException
	 *             the metering validation exception
	 */
	public static void validate(File rootPath) throws MeteringValidationException {
		// Null or missing root paths are rejected by the service with IDs 5 and 6, not here.
		getLicenseMeteringValidatorService().validate(rootPath);
	}
	
}
