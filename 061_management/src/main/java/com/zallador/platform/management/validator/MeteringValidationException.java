package com.zallador.platform.management.validator;

/**
 * <p>
 * The MeteringValidationException represents the base for all metering specific exceptions that can be thrown from the
 * license metering validator framework.
 */
public class MeteringValidationException extends Exception {

	/** serialVersionUID */
	private static final long serialVersionUID = -2040520624930946902L;

	/**
	 * ID EXCEPTION_ID_SPMMETE0000_NOT_METERED.<br />
	 * This exception will be thrown if no metering time stamp exists.
	 */
	public static final int EXCEPTION_ID_SPMMETE0000_NOT_METERED = 0;
	/** Description EXCEPTION_ID_SPMMETE0000_NOT_METERED */
	public static final String EXCEPTION_ID_SPMMETE0000_NOT_METERED_MESSAGE = "SPMMETE0000: Installation environment not metered!";

	/**
	 * ID EXCEPTION_ID_SPMMETE0001_ERROR_READING_TIMESTAMP_FILE.<br />
	 * This is thrown if the time stamp file cannot be read.
	 */
	public static final int EXCEPTION_ID_SPMMETE0001_ERROR_READING_TIMESTAMP_FILE = 1;
	/** Description EXCEPTION_ID_SPMMETE0001_ERROR_READING_TIMESTAMP_FILE */
	public static final String EXCEPTION_ID_SPMMETE0001_ERROR_READING_TIMESTAMP_FILE_MESSAGE = "SPMMETE0001: Error reading time stamp file: ";

	/**
	 * ID EXCEPTION_ID_SPMMETE0002_TIMESTAMP_FILE_CORRUPTED.<br />
	 * This is thrown if the time stamp hash values doesn't match the related property values that keep in the time stamp
	 * file.
	 */
	public static final int EXCEPTION_ID_SPMMETE0002_TIMESTAMP_FILE_CORRUPTED = 2;
	/** Description EXCEPTION_ID_SPMMETE0002_TIMESTAMP_FILE_CORRUPTED */
	public static final String EXCEPTION_ID_SPMMETE0002_TIMESTAMP_FILE_CORRUPTED_MESSAGE = "SPMMETE0002: Time stamp file corrupted: ";

	/**
	 * ID EXCEPTION_ID_SPMMETE0003_TIMESTAMP_FILE_MODIFIED_ILLEGALLY.<br />
	 * This exception will be thrown if the time stamp file has been modified illegally.
	 */
	public static final int EXCEPTION_ID_SPMMETE0003_TIMESTAMP_FILE_MODIFIED_ILLEGALLY = 3;
	/** Description EXCEPTION_ID_SPMMETE0003_TIMESTAMP_FILE_MODIFIED_ILLEGALLY */
	public static final String EXCEPTION_ID_SPMMETE0003_TIMESTAMP_FILE_MODIFIED_ILLEGALLY_MESSAGE = "SPMMETE0003: The time stamp file has been modified illegally!";

	/**
	 * ID EXCEPTION_ID_SPMMETE0004_METERING_TOLERANCE_EXCEEDED.<br />
	 * This exception will be thrown if the metering check is executed after the metering tolerance defined in the time
	 * stamp file.
	 */
	public static final int EXCEPTION_ID_SPMMETE0004_METERING_TOLERANCE_EXCEEDED = 4;
	/** Description EXCEPTION_ID_SPMMETE0004_METERING_TOLERANCE_EXCEEDED */
	public static final String EXCEPTION_ID_SPMMETE0004_METERING_TOLERANCE_EXCEEDED_MESSAGE = "SPMMETE0004: Installation environment not metered within expected period of %d minutes!";
	
	/**
	 * ID EXCEPTION_ID_SPMMETE0005_ROOT_FOLDER_MUST_NOT_BE_NULL.<br />
	 * This exception will be thrown if the root folder is null.
	 */
	public static final int EXCEPTION_ID_SPMMETE0005_ROOT_FOLDER_MUST_NOT_BE_NULL = 5;
	/** Description EXCEPTION_ID_SPMMETE0005_ROOT_FOLDER_MUST_NOT_BE_NULL */
	public static final String EXCEPTION_ID_SPMMETE0005_ROOT_FOLDER_MUST_NOT_BE_NULL_MESSAGE = "SPMMETE0005: Root folder must not be null!";
	
	/**
	 * ID EXCEPTION_ID_SPMMETE0006_ROOT_FOLDER_DOES_NOT_EXIST.<br />
	 * This exception will be thrown if the specified root folder does not exist.
	 */
	public static final int EXCEPTION_ID_SPMMETE0006_ROOT_FOLDER_DOES_NOT_EXIST = 6;
	/** Description EXCEPTION_ID_SPMMETE0006_ROOT_FOLDER_DOES_NOT_EXIST */
	public static final String EXCEPTION_ID_SPMMETE0006_ROOT_FOLDER_DOES_NOT_EXIST_MESSAGE = "SPMMETE0006: The specified root folder does not exist!";

	/** ID of the exception happened. */
	private int exceptionId = -1;

	/**
	 * <p>
	 * Creates a new <code>MeteringValidationException</code> object.
	 * 
	 * @param cause
	 *            The throwable that cause't the thrown exception
	 */
	public MeteringValidationException(Throwable cause) {
		// Leaves the ID at -1, so getExceptionId cannot tell which check failed. The message is
		// taken from the cause's toString, or is null when the cause is null.
		super(cause);
	}

	/**
	 * <p>
	 * Creates a new <code>MeteringValidationException</code> object.
	 * 
	 * @param exceptionId
	 *            The ID of the exception.
	 * @param message
	 *            An detail message.
	 */
	public MeteringValidationException(int exceptionId, String message) {
		// The message is stored as given. For SPMMETE0004 the caller fills the %d placeholder
		// first. The SPMMETE0001 and SPMMETE0002 texts end in ": " so a detail can be appended to
		// them.
		super(message);
		this.exceptionId = exceptionId;
	}

	/**
	 * <p>
	 * Creates a new <code>MeteringValidationException</code> object.
	 * 
	 * @param exceptionId
	 *            The ID of the exception.
	 * @param message
	 *            An detail message.
	 * @param cause
	 *            The cause.
	 */
	public MeteringValidationException(int exceptionId, String message, Throwable cause) {
		// Same as the two-argument constructor, but also keeps the underlying failure as the
		// cause.
		super(message, cause);
		this.exceptionId = exceptionId;
	}

	/**
	 * <p>
	 * Returns the ID of the exception.
	 * 
	 * @return ID of the exception.
	 */
	public int getExceptionId() {
		// Returns 0 to 6 for the defined IDs, or -1 when only a cause was given. ID 0 covers every
		// missing-stamp case, so a caller cannot use it to tell those cases apart.
		return exceptionId;
	}

}
