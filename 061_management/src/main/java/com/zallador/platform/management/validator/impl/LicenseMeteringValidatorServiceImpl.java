/*
 * Decides whether an installation root is currently metered, throwing a
 * MeteringValidationException whose ID names the first check that failed. validate checks the
 * path, loads the time stamps through a lazily created MeteringTimeStampsManagerImpl, and compares
 * the latest stamp plus a tolerance with the clock; returning normally means every check passed.
 * validate is synchronized, so calls on one instance run one at a time and share the manager.
 */
package com.zallador.platform.management.validator.impl;

import com.zallador.platform.management.metering.MeteringTimeStamps;
import com.zallador.platform.management.metering.TimeStampToken;
import com.zallador.platform.management.metering.impl.MeteringTimeStampsManagerImpl;
import com.zallador.platform.management.validator.LicenseMeteringValidatorService;
import com.zallador.platform.management.validator.MeteringValidationException;

import java.io.File;
import java.util.Calendar;

/**
 * <p>
 * The Class LicenseMeteringValidatorServiceImpl.
 */
public class LicenseMeteringValidatorServiceImpl implements LicenseMeteringValidatorService {

	/** DEFAULT_TOLERANCE_IN_MINUTES. */
	public static final int DEFAULT_TOLERANCE_IN_MINUTES = 120;

	/** The metering time stamps manager. */
	private MeteringTimeStampsManagerImpl meteringTimeStampsManager = null;

	/**
	 * <p>
	 * Returns the metering time stamps manager.
	 * 
	 * @return the metering time stamps manager
	 */
	public MeteringTimeStampsManagerImpl getMeteringTimeStampsManager() {
		// Created on the first call and then reused by every later validate call on this instance.
		if (meteringTimeStampsManager == null) {
			meteringTimeStampsManager = new MeteringTimeStampsManagerImpl();
		}
		return meteringTimeStampsManager;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.platform.management.validator.LicenseMeteringValidatorService#validate(java.io.File)
	 */
	@Override
	public synchronized void validate(File rootPath) throws MeteringValidationException {

		// The null check must come first because the next step calls isDirectory on rootPath.
		if (rootPath == null) {
			throw new MeteringValidationException(MeteringValidationException.EXCEPTION_ID_SPMMETE0005_ROOT_FOLDER_MUST_NOT_BE_NULL, MeteringValidationException.EXCEPTION_ID_SPMMETE0005_ROOT_FOLDER_MUST_NOT_BE_NULL_MESSAGE);		
		}
		
		// isDirectory is false both for a missing path and for a plain file, so both cases give
		// SPMMETE0006.
		if (!rootPath.isDirectory()){
			throw new MeteringValidationException(MeteringValidationException.EXCEPTION_ID_SPMMETE0006_ROOT_FOLDER_DOES_NOT_EXIST, MeteringValidationException.EXCEPTION_ID_SPMMETE0006_ROOT_FOLDER_DOES_NOT_EXIST_MESSAGE);
		}	
		
		final MeteringTimeStamps meteringTimeStamps = getMeteringTimeStampsManager().getMeteringTimeStamps(rootPath);

		// No stamps, no latest token and no time stamp string are three separate cases that all
		// end in SPMMETE0000.
		if (meteringTimeStamps == null) {
			throw new MeteringValidationException(MeteringValidationException.EXCEPTION_ID_SPMMETE0000_NOT_METERED,
					MeteringValidationException.EXCEPTION_ID_SPMMETE0000_NOT_METERED_MESSAGE);
		} else {
			final TimeStampToken latestTimeStampToken = meteringTimeStamps.getLatestTimeStamp();
			if (latestTimeStampToken == null) {
				throw new MeteringValidationException(MeteringValidationException.EXCEPTION_ID_SPMMETE0000_NOT_METERED,
						MeteringValidationException.EXCEPTION_ID_SPMMETE0000_NOT_METERED_MESSAGE);
			} else {
				final String latestTimeStampString = latestTimeStampToken.getTimeStamp();
				if(latestTimeStampString == null) {
					throw new MeteringValidationException(MeteringValidationException.EXCEPTION_ID_SPMMETE0000_NOT_METERED,
							MeteringValidationException.EXCEPTION_ID_SPMMETE0000_NOT_METERED_MESSAGE);		
				}else {
					// The stamp is parsed as decimal milliseconds since 1970 to match the clock
					// below; a non-numeric string raises NumberFormatException.
					final long latestTimeStamp = Long.parseLong(latestTimeStampString);
					final Integer toleranceInMinutes = meteringTimeStamps.getToleranceMinutes();
					final long toleranceInMilliseconds = getToleranceInMilliseconds(toleranceInMinutes);
					final long currentTimeInMilliseconds = getCurrentTimeInMillis();
	
					// Example: a stamp of 1,000,000 and the default tolerance of 7,200,000 give a
					// deadline of 8,200,000; a current time of 8,200,000 passes, and 8,200,001
					// throws SPMMETE0004.
					if (currentTimeInMilliseconds > (latestTimeStamp + toleranceInMilliseconds)) {
						final String message = String.format(
								MeteringValidationException.EXCEPTION_ID_SPMMETE0004_METERING_TOLERANCE_EXCEEDED_MESSAGE,
								toleranceInMinutes);
						throw new MeteringValidationException(
								MeteringValidationException.EXCEPTION_ID_SPMMETE0004_METERING_TOLERANCE_EXCEEDED,
								message);
					}
				}
			}
		}
	}

	/**
	 * <p>
	 * Returns the current time in milliseconds since January 1, 1970.
	 * 
	 * @return the current time in milliseconds.
	 */
	public Long getCurrentTimeInMillis() {
		return Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * <p>
	 * Returns the tolerance in milliseconds.
	 * 
	 * @return the tolerance in milliseconds
	 */
	protected long getToleranceInMilliseconds(Integer toleranceMinutes) {
		if (toleranceMinutes == null) {
			toleranceMinutes = LicenseMeteringValidatorServiceImpl.DEFAULT_TOLERANCE_IN_MINUTES;
		}
		// A null tolerance falls back to 120 minutes, which gives 120 × 60 × 1000 = 7,200,000 ms;
		// longValue makes the multiplication long, so large minute counts do not overflow int.
		return (toleranceMinutes.longValue() * 60 * 1000);
	}

}
