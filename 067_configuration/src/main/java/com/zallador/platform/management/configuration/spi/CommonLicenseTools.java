package com.zallador.platform.management.configuration.spi;

import com.zallador.common.lic.SagLic;
import com.zallador.common.lic.SagLicException;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.licenselocation.LicType;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.slf4j.Logger;

/**
 * CommonLicenseTools class for <b>Common</b> component commands and license validations.<br>
 * It has following operations:
 * <ul>
 * <li>{@link #validateLicense(File, String, String, LicType)}</li>
 * <li>{@link #validateLicense(String, String, String, LicType)}</li>
 * <li>{@link #isLicenseValid(File, String, String, LicType)}</li>
 * <li>{@link #getLicenseStatus(String, String, String, LicType)}</li>
 * <li>{@link #getLicenseExpiryDate(String)}</li>
 * </ul>
 */
public class CommonLicenseTools {
    /** Interface for logging information */
    private static final Logger logger = LoggerFactory.getSlf4jLogger(CommonLicenseTools.class);
    private static final String PRODUCTINFO_COMPONENT = "ProductInfo";
    private static final String PRODUCTCODE_COMPONENT = "ProductCode";
    private static final String PRODUCTVERSION_COMPONENT = "ProductVersion";
    private static final String EXPIRATION_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss z";
    private static final String TEMP_FILENAME_PREFIX = "tempLicense";
    private static final String TEMP_FILENAME_EXTENSION = "xml";

    private static final SagLic sagLic = new SagLic();

    /**
     * The first factor is cast to long so the whole product is computed in long arithmetic.
     * 1000*60*60*24*30 = 2,592,000,000, which is above Integer.MAX_VALUE (2,147,483,647) and would
     * wrap around if multiplied as int.
     */
    public static final long thirtyDaysInMillis = (long) 1000 * 60 * 60 * 24 * 30;

    public static final String US_ASCII_CARSET = "US-ASCII";

    /**
     * Validates the provided SAG license.<br>
     * First, it validates the license checksum using {@link SagLic#LICcheckSignature()} and then check license expiry date using
     * {@link SagLic#LICcheckExpiration()}. <br>
     * Also validate the license OS compatibility with current OS using {@link SagLic#LICcheckOS()}
     *
     * @param licFileContents
     *            License File Contents
     * @param tempLicFilePath
     *            File path of the temporary file holding the license contents
     * @throws SagLicException
     *             Error during validation
     */
    private static void validateSAGLic(final String licFileContents, final String tempLicFilePath) throws SagLicException {
        // The signature check works on the contents themselves, while the expiry and OS checks
        // need a file path. The first check that throws stops the ones after it.
        validateLicenseChecksum(licFileContents);
        validateLicenseExpiryDate(tempLicFilePath);
        validateOS(tempLicFilePath);
    }

    /**
     * Validates the SAG license. <br>
     * License file content is empty check
     * creates the temporary file of license contents
     * And then validate the license using {@link #validateSAGLic(String, String)}. <br>
     *
     * @param licFileContents
     *            {@link String} contents of the license file.
     * @param licType
     *            Type of license
     * @throws SagLicException
     *             Error during validation
     * @throws PlatformManagerException
     *             Error during validation of null/empty licFile
     */
    public static void validateLicense(final String licFileContents, final LicType licType) throws SagLicException,
            PlatformManagerException {
        validateLicFileContent(licFileContents);
        // For a null or non-SAGLIC type only the emptiness check above applies, and the method
        // returns without further checks.
        if (null != licType && LicType.SAGLIC == licType) {
            String tempLicFilePath = null;
            try {
                // the path checks operate on a file, so the contents are written to a temporary one
                tempLicFilePath = createTempLicFile(licFileContents);
                validateSAGLic(licFileContents, tempLicFilePath);
            } finally {
                // If createTempLicFile threw, the path is still null and deleteTempFile just
                // returns false. Otherwise the temporary file is removed whether validation passed
                // or threw.
                deleteTempFile(tempLicFilePath);
            }
        }
    }

    /**
     * Checks License file content is null/empty
     * It checks whether license content from user input is null/empty
     *
     * @param licFileContents
     *            {@link String} contents of the license file.
     * @throws PlatformManagerException
     *             Validation error during license file
     */
    private static void validateLicFileContent(final String licFileContents) throws PlatformManagerException {
        // Null also arrives here when getFileContents could not read the license file, so an
        // unreadable file gets the same SPMCFGE0109 error as empty input.
        if (null == licFileContents || licFileContents.isEmpty()) {
            throw new PlatformManagerException("SPMCFGE0109", new String[0], CommonLicenseTools.class);

        }
    }

    /**
     * Validates the SAG license for specify product code and product version. <br>
     * <br>
     * Delegates to {@link #validateLicense(String, String, String, String, LicType)}. <br>
     * <br>
     * It is assumed that ProductInfo is used as product name.
     *
     * @param licFileContents
     *            {@link String} contents of the license file.
     * @param productCode
     *            product code value.
     * @param productVersion
     *            product version value.
     * @param licType
     *            Type of license
     * @throws SagLicException
     *             Error during validation
     * @throws PlatformManagerException
     *             Error during validation
     */
    public static void validateLicense(final String licFileContents, final String productCode, final String productVersion,
            final LicType licType) throws SagLicException, PlatformManagerException {
        validateLicense(licFileContents, PRODUCTINFO_COMPONENT, productCode, productVersion, licType);
    }

    /**
     * Validates the SAG license. <br>
     * License file content is empty check
     * creates the temporary file of license contents
     * And then validate the license using {@link #validateSAGLic(String, String)}. <br>
     * Then it validates the particular product code by calling {@link #validateProducCode(String, String, String)}.<br>
     * Product code value is compared with component ProductCode.<br>
     * Finally it validates the product major version using {@link #validateMajorVersion(String, String)}. <br>
     *
     * @param licFileContents
     *            {@link String} contents of the license file.
     * @param productNameComponent
     *            product component name whose product code has to be validated.
     * @param productCode
     *            product code value.
     * @param productVersion
     *            product version value.
     * @param licType
     *            Type of license
     * @throws SagLicException
     *             Error during validation
     * @throws PlatformManagerException
     *             Error during validation of null/empty licFile
     */
    public static void validateLicense(final String licFileContents, final String productNameComponent,
            final String productCode, final String productVersion, final LicType licType) throws SagLicException,
            PlatformManagerException {
        validateLicFileContent(licFileContents);
        // As in the two-argument variant, any type other than SAGLIC skips the signature, expiry,
        // OS, product code and version checks.
        if (null != licType && LicType.SAGLIC == licType) {
            String tempLicFilePath = null;
            try {
                // the path checks operate on a file, so the contents are written to a temporary one
                tempLicFilePath = createTempLicFile(licFileContents);
                validateSAGLic(licFileContents, tempLicFilePath);
                // Runs only after the signature, expiry and OS checks passed, so a license failing
                // those never reaches the product comparison.
                validateProducCode(tempLicFilePath, productNameComponent, productCode);
                // The version is always read from the ProductInfo component, even when a different
                // productNameComponent is checked above.
                validateMajorVersion(tempLicFilePath, productVersion);
            } finally {
                deleteTempFile(tempLicFilePath);
            }
        }
    }

    /**
     * It deletes the temporary file holding the license contents
     *
     * @param filename
     *            temp file path which has license contents
     * @return true/false, it deletes the temporary file
     */
    private static boolean deleteTempFile(final String filename) {
        // Returns false both when there was no file and when File.delete could not remove it.
        if (filename != null) {
            return new File(filename).delete();
        }
        return false;
    }

    /**
     * Validates the SAG license for specify product code and product major version. <br>
     * <br>
     * Delegates to {@link #validateLicense(File, String, String, String, LicType)}. <br>
     * <br>
     * It is assumed that ProductInfo is used as product name.
     *
     * @param licenseFile
     *            License file.
     * @param productCode
     *            product code value.
     * @param productVersion
     *            product version value. Only the major version is compared.
     * @param licenceType
     *            type of license
     * @throws SagLicException
     *             Error during validation
     * @throws PlatformManagerException
     *             Error during validation
     */
    public static void validateLicense(final File licenseFile, final String productCode, final String productVersion,
            final LicType licenceType) throws SagLicException, PlatformManagerException {
        validateLicense(licenseFile, PRODUCTINFO_COMPONENT, productCode, productVersion, licenceType);
    }

    /**
     * Validates the SAG license for specify product code and product major version. <br>
     * <br>
     * First, it converts the provided {@link File} into string. <br>
     * Then it validates the contents by calling {@link #validateLicense(String, String, String, String, LicType)}. <br>
     * <br>
     *
     * @param licenseFile
     *            License file.
     * @param productNameComponent
     *            product component name whose product code has to be validated.
     * @param productCode
     *            product code value.
     * @param productVersion
     *            product version value. Only the major version is compared.
     * @param licenceType
     *            type of license
     * @throws SagLicException
     *             Error during validation
     * @throws PlatformManagerException
     *             Error during validation
     */
    public static void validateLicense(final File licenseFile, final String productNameComponent, final String productCode,
            final String productVersion, final LicType licenceType) throws SagLicException, PlatformManagerException {
        // A file that cannot be read yields null here, which the called overload rejects as empty
        // content.
        final String licFileContents = getFileContents(licenseFile);

        validateLicense(licFileContents, productNameComponent, productCode, productVersion, licenceType);
    }

    /**
     * @param licenseFile
     *            license file
     * @return string contents of the license file, or null if it cannot be read
     */
    private static String getFileContents(final File licenseFile) {
        try (DataInputStream licDataInputStream = new DataInputStream(new FileInputStream(licenseFile))) {
            // The buffer is sized from File.length at this moment, and readFully demands exactly
            // that many bytes. A file that shrinks before being read ends in EOFException and thus
            // a null result.
            final int fileLen = (int) licenseFile.length();
            final byte[] buf = new byte[fileLen];

            licDataInputStream.readFully(buf);
            licDataInputStream.close();

            // Decoding as US-ASCII replaces every non-ASCII byte. The temporary copy is written
            // back with the same charset.
            final String licFileContents = new String(buf, US_ASCII_CARSET);
            return licFileContents;
        } catch (final IOException e) {
            // Null rather than an exception, so callers learn of the failure only through the
            // later empty-content check.
            return null;
        }
    }

    /**
     * Checks if the SAG license is valid for specify product code and product major version. <br>
     * <br>
     * Delegates to {@link #isLicenseValid(File, String, String, String, LicType)}. <br>
     * <br>
     * It is assumed that ProductInfo is used as product name.
     *
     * @param licenseFile
     *            the license file
     * @param productCode
     *            the product code
     * @param productVersion
     *            the product version
     * @param licType
     *            Type of license
     * @return true If the SAG license is valid. False in other cases.
     */
    public static boolean isLicenseValid(final File licenseFile, final String productCode, final String productVersion,
            final LicType licType) {
        return isLicenseValid(licenseFile, PRODUCTINFO_COMPONENT, productCode, productVersion, licType);
    }

    /**
     * Checks if the SAG license is valid for specify product code and product major version. <br>
     * <br>
     *
     * First, it converts provided {@link File} into {@link String} and then validates the license by calling
     * {@link #validateLicense(String, String, String, String, LicType)}. <br>
     * Product component name has to pass for license validation.
     *
     * @param licenseFile
     *            the license File
     * @param productNameComponent
     *            product component name whose product code has to be validated.
     * @param productCode
     *            the product code
     * @param productVersion
     *            the product version
     * @param licType
     *            Type of license
     * @return true If the SAG license is valid. False in other cases.
     */
    public static boolean isLicenseValid(final File licenseFile, final String productNameComponent, final String productCode,
            final String productVersion, final LicType licType) {
        try {
            // Reading and validating share one try block. An unreadable file surfaces as the
            // empty-content PlatformManagerException and is reported as false, like any failed
            // check.
            validateLicense(getFileContents(licenseFile), productNameComponent, productCode, productVersion, licType);
            return true;
        } catch (final SagLicException | PlatformManagerException e) {
            // Only the two checked exceptions are caught; runtime exceptions from the checks still
            // reach the caller.
            logger.debug("Error during validation of License file.", e);
            return false;
        }
    }

    /**
     * Validate provided licenseFile path content using {@link SagLic}
     * If expiration date unlimited, it returns null. Else it returns the evaluated expiration date value.
     *
     * @param licenseFilePath
     *            the SAG license full path
     * @return <code>{@link Calendar}</code> specifying the date on which the license expires or <code>null</code> if the expiration
     *         date is unlimited or cannot be read
     */
    public static Calendar getLicenseExpiryDate(final String licenseFilePath) {
        try {
            // Null is returned both for an unlimited license and for one that cannot be read, so
            // the result alone cannot tell the two apart.
            if (sagLic.isExpirationDateUnlimited(licenseFilePath, PRODUCTINFO_COMPONENT)) {
                return null;
            } else {
                return sagLic.getExpirationDate(licenseFilePath, PRODUCTINFO_COMPONENT);
            }
        } catch (final SagLicException e) {
            return null;
        }
    }

    /**
     * Returns the expiration date of the SAG license in a displayable format.
     *
     * @param licenseFilePath
     *            the SAG license full path
     * @return String specifying the date on which the license expires in a displayable format or "Never" if the expiration date is unlimited
     */
    public static String getExpirationDateForDisplay(final String licenseFilePath) {
        try {
            if (sagLic.isExpirationDateUnlimited(licenseFilePath, PRODUCTINFO_COMPONENT)) {
                return "Never";
            } else {
                // A new SimpleDateFormat on every call, because that class is not thread-safe and
                // this method is static. The text follows the default locale and time zone.
                final SimpleDateFormat sdf = new SimpleDateFormat(EXPIRATION_DATE_FORMAT, Locale.getDefault());
                return sdf.format(sagLic.getExpirationDate(licenseFilePath, PRODUCTINFO_COMPONENT).getTime());
            }
        } catch (final SagLicException e) {
            // Invalid license
            logger.debug("Retrieving expiration date of License file.", e);
            // An empty string marks an unreadable license, distinct from "Never" for an unlimited
            // one.
            return "";
        }
    }

    /**
     * Returns the status of the SAG license for specify product component name.<br>
     * <br>
     * It gets the status of the license with the given SAG license file, the product component name,
     * no product code and the product version by calling {@link #getLicenseStatus(String, String, String, String)}<br>
     *
     * @param licenseFilePath
     *            the SAG license full path
     * @param productNameComponent
     *            product component name whose license has to be validated.
     * @param productVersion
     *            the product version
     * @return String specifying the status of the license. The possible values are:
     *         <ul>
     *         <li>"Valid": the license is valid;</li>
     *         <li>"Not present": the license file is not found or is "null";</li>
     *         <li>"Expiring soon": the license is valid but will expire in the following 30 days;</li>
     *         <li>"Expired": the license has expired;</li>
     *         <li>"Invalid": the license is invalid, e.g. for another product.</li>
     *         </ul>
     */
    public static String getLicenseStatusForComponent(final String licenseFilePath, final String productNameComponent,
            final String productVersion) {
        // A null product code makes validateProducCode skip the comparison, so only the
        // component's presence in the license is checked.
        return getLicenseStatus(licenseFilePath, productNameComponent, null, productVersion);
    }

    /**
     * Returns the status of the SAG license. <br>
     * <br>
     * It gets the status of the license with the given SAG license file, using the
     * product code and product version by calling
     * {@link #getLicenseStatus(String, String, String, String, LicType)}<br>
     *
     * @param licenseFilePath
     *            the SAG license full path
     * @param productCode
     *            the product code
     * @param productVersion
     *            the product version
     * @return String specifying the status of the license. The possible values are:
     *         <ul>
     *         <li>"Valid": the license is valid;</li>
     *         <li>"Not present": the license file is not found or is "null";</li>
     *         <li>"Expiring soon": the license is valid but will expire in the following 30 days;</li>
     *         <li>"Expired": the license has expired;</li>
     *         <li>"Invalid": the license is invalid, e.g. for another product.</li>
     *         </ul>
     */
    public static String getLicenseStatus(final String licenseFilePath, final String productCode, final String productVersion) {
        return getLicenseStatus(licenseFilePath, PRODUCTINFO_COMPONENT, productCode, productVersion, LicType.SAGLIC);
    }

    /**
     * Returns the status of the SAG license. <br>
     * <br>
     * It gets the status of the license using with the given SAG license file,
     * product component name, the product code and product version by calling
     * {@link #getLicenseStatus(String, String, String, String, LicType)}<br>
     *
     * @param licenseFilePath
     *            the SAG license full path
     * @param productNameComponent
     *            product component name whose product code has to be validated.
     * @param productCode
     *            the product code
     * @param productVersion
     *            the product version
     * @return String specifying the status of the license. The possible values are:
     *         <ul>
     *         <li>"Valid": the license is valid;</li>
     *         <li>"Not present": the license file is not found or is "null";</li>
     *         <li>"Expiring soon": the license is valid but will expire in the following 30 days;</li>
     *         <li>"Expired": the license has expired;</li>
     *         <li>"Invalid": the license is invalid, e.g. for another product.</li>
     *         </ul>
     */
    public static String getLicenseStatus(final String licenseFilePath, final String productNameComponent,
            final String productCode, final String productVersion) {
        // By default Use SagLicense Type
        return getLicenseStatus(licenseFilePath, productNameComponent, productCode, productVersion, LicType.SAGLIC);
    }

    /**
     * Returns the status of the SAG license. <br>
     * <br>
     *
     * @param licenseFilePath
     *            the path to license file
     * @param productCode
     *            the product code
     * @param productVersion
     *            the product version
     * @param licType
     *            Type of license
     * @return String specifying the status of the license. The possible values are:
     *         <ul>
     *         <li>"Valid": the license is valid;</li>
     *         <li>"Not present": the license file is not found or is "null";</li>
     *         <li>"Expiring soon": the license is valid but will expire in the following 30 days;</li>
     *         <li>"Expired": the license has expired;</li>
     *         <li>"Invalid": the license is invalid, e.g. for another product.</li>
     *         </ul>
     */
    public static String getLicenseStatus(final String licenseFilePath, final String productCode, final String productVersion,
            final LicType licType) {
        // By default Use ProductInfo Product name
        return getLicenseStatus(licenseFilePath, PRODUCTINFO_COMPONENT, productCode, productVersion, licType);
    }

    /**
     * Returns the status of the SAG license. <br>
     * <br>
     * First, it check license file is present or not
     * Second, it validates the license by calling {@link #isLicenseValid(File, String, String, String, LicType)}.<br>
     * Third, it gets the license expiry date by calling {@link #getLicenseExpiryDate(String)} to determine the
     * license status. A valid license expiring within the next 30 days is reported as "Expiring soon"; one without
     * expiry date is "Valid". <br>
     * <br>
     *
     * @param licenseFilePath
     *            the path to license file
     * @param productNameComponent
     *            product component name whose product code has to be validated.
     * @param productCode
     *            the product code
     * @param productVersion
     *            the product version
     * @param licType
     *            Type of license
     * @return String specifying the status of the license. The possible values are:
     *         <ul>
     *         <li>"Valid": the license is valid;</li>
     *         <li>"Not present": the license file is not found or is "null";</li>
     *         <li>"Expiring soon": the license is valid but will expire in the following 30 days;</li>
     *         <li>"Expired": the license has expired;</li>
     *         <li>"Invalid": the license is invalid, e.g. for another product.</li>
     *         </ul>
     */
    public static String getLicenseStatus(final String licenseFilePath, final String productNameComponent,
            final String productCode, final String productVersion, final LicType licType) {
        // A missing path or file is decided before validation, so it is never reported as
        // "Invalid" or "Expired".
        if (null == licenseFilePath) {
            return "Not present";
        }

        final File f = new File(licenseFilePath);
        if (!f.exists()) {
            return "Not present";
        }
        // Any failed check leads into this branch: signature, OS, product code or version. Only
        // the expiry date then decides between "Expired" and "Invalid", so an expired license for
        // another product is still reported as "Expired".
        if (!isLicenseValid(f, productNameComponent, productCode, productVersion, licType)) {
            // determine reason of the invalidity: expired or invalid
            final Calendar licenseExpiryDate = getLicenseExpiryDate(f.getAbsolutePath());
            final Calendar currentDate = Calendar.getInstance();
            // Calendar.after returns false for an argument that is not a Calendar, including null.
            // An invalid license with an unlimited or unreadable expiry date is therefore reported
            // as "Invalid".
            if (currentDate.after(licenseExpiryDate)) {
                return "Expired";
            } else {
                return "Invalid";
            }
        } else {
            // valid; but expires soon?
            final Calendar licenseExpiryDate = getLicenseExpiryDate(f.getAbsolutePath());
            final Calendar currentDate = Calendar.getInstance();
            // add 30 days...
            currentDate.setTimeInMillis(currentDate.getTimeInMillis() + thirtyDaysInMillis);
            // With expiry 10 days away, now plus 30 days lies after it, giving "Expiring soon".
            // With expiry 40 days away the result is "Valid". A null expiry date, meaning
            // unlimited or unreadable, is always "Valid".
            if (null != licenseExpiryDate && currentDate.after(licenseExpiryDate)) {
                // expiring in the following 30 days.
                return "Expiring soon";
            } else {
                // not expiring in the following 30 days.
                return "Valid";
            }
        }
    }

    /**
     * Creates the temporary file under TEMP directory.
     * It creates temporary file with name TEMP_FILENAME_PREFIX(with random number) and writes licContents into it
     *
     * @param licFileContents
     *            {@link String} contents of the license file.
     * @return path of the temporary file
     * @throws PlatformManagerException
     *             Error during validation
     */
    private static String createTempLicFile(final String licFileContents) throws PlatformManagerException {
        try {
            final SecureRandom random = new SecureRandom();
            // random part of the name in octal
            final String fileName = TEMP_FILENAME_PREFIX + new BigInteger(64, random).toString(8);
            // BigInteger(64, random) is uniform in 0 to 2^64-1, so the octal part has at most 22
            // digits. createTempFile still adds its own unique part after this prefix, in the
            // default temporary directory.
            final File f = File.createTempFile(fileName, TEMP_FILENAME_EXTENSION);
            try (FileOutputStream fos = new FileOutputStream(f)) {
                // Encoded as US-ASCII, matching the decoding in getFileContents.
                fos.write(licFileContents.getBytes(US_ASCII_CARSET));
                return f.getAbsolutePath();
            }
        } catch (final Exception e) {
            // Every failure, including an unsupported charset or a write error, is wrapped in
            // PlatformManagerException.
            throw new PlatformManagerException(e);
        }
    }

    /**
     * Check the license file content details
     * Every SAG license file contains the keyword ZallaDor_License in their xml name space
     *
     * @param licFileContents
     *            {@link String} contents of the license file.
     * @return true when ZallaDor_License string is found in its file content. Else false.
     */
    public static boolean isSAGLicense(final String licFileContents) {
        final String licenseFileContent = licFileContents;
        // A case-sensitive plain substring test: the keyword anywhere in the text counts, whether
        // or not the XML parses.
        return licenseFileContent.indexOf("ZallaDor_License") != -1;
    }

    /**
     * Method is to validate the signature of the license
     *
     * @param licFileContents
     *            license file contents
     * @throws SagLicException
     *             Error during validation
     */
    public static void validateLicenseChecksum(final String licFileContents) throws SagLicException {
        // This check takes the license text itself, whereas the other SagLic checks take a file
        // path.
        sagLic.LICcheckSignature(licFileContents);
    }

    /**
     * Method is to validate the license for valid expiration date
     *
     * @param licFilePath
     *            - license file path
     * @throws SagLicException
     *             Error during validation
     */
    public static void validateLicenseExpiryDate(final String licFilePath) throws SagLicException {
        // Reads the ProductInfo component regardless of the component passed to validateLicense.
        sagLic.LICcheckExpiration(licFilePath, PRODUCTINFO_COMPONENT);
    }

    /**
     * Method is to validate the license for valid supported platform
     *
     * @param licFilePath
     *            - license file path
     * @throws SagLicException
     *             Error during validation
     */
    public static void validateOS(final String licFilePath) throws SagLicException {
        // Like the expiry check, this always uses the ProductInfo component.
        sagLic.LICcheckOS(licFilePath, PRODUCTINFO_COMPONENT);
    }

    /**
     * Validates the product code that is specified in the license file with the specified product code
     *
     * @param licFilePath
     *            - file path of the license, license content is written into file
     * @param productCode
     *            - product code provided by user
     * @throws SagLicException
     *             Error during validation
     * @throws PlatformManagerException
     *             Error during validation
     */
    public static void validateProducCode(final String licFilePath, final String productCode) throws SagLicException,
            PlatformManagerException {
        validateProducCode(licFilePath, PRODUCTINFO_COMPONENT, productCode);
    }

    /**
     * Validates the product code that is specified in the license file with the specified product code
     *
     * @param licFilePath
     *            - file path of the license, license content is written into file
     * @param productNameComponent
     *            product component name whose product code has to be validated.
     * @param productCode
     *            - product code provided by user
     * @throws SagLicException
     *             Error during validation
     * @throws PlatformManagerException
     *             Error during validation
     */
    public static void validateProducCode(final String licFilePath, final String productNameComponent, final String productCode)
            throws SagLicException, PlatformManagerException {
        // The license is read first, so an unreadable component throws SagLicException even when
        // productCode is null and no comparison happens.
        final String licensedProductCode = getProductCodeParameter(licFilePath, productNameComponent);
        if (productCode != null) {
            // The comparison ignores case, so "abc" matches "ABC".
            if (!productCode.equalsIgnoreCase(licensedProductCode)) {
                throw new PlatformManagerException("SPMCFGE0121", new String[] { productCode }, CommonLicenseTools.class);
            }
        }
    }

    /**
     * Validates that component is whether valid or not from the SAG license file
     *
     * @param licFilePath
     *            - file path of the license, license content is written into file
     * @param productNameComponent
     *            product component name whose product code has to be validated.
     * @throws SagLicException
     *             Error during validation throw based how sag lic implements
     */
    public static void validateProductComponent(final String licFilePath, final String productNameComponent)
            throws SagLicException {
        // The value read is discarded; only the exception thrown when the component cannot be read
        // matters.
        getProductCodeParameter(licFilePath, productNameComponent);
    }

    /**
     * Returns Product code from the license file
     *
     * @param licFilePath
     *            - file path of the license, license content is written into file
     * @param productNameComponent
     *            product component name whose product code has to be validated.
     * @return product code for component
     * @throws SagLicException
     *             Error during validation
     */
    private static String getProductCodeParameter(final String licFilePath, final String productNameComponent)
            throws SagLicException {
        return sagLic.LICreadParameter(licFilePath, productNameComponent, PRODUCTCODE_COMPONENT);
    }

    /**
     * Validate the provided product version from the license.<br>
     * Throws exception if the major version from license is not same as the installed component's major version
     *
     * @param licFilePath
     *            license file path
     * @param installedProductVersion
     *            Installed product(component) version
     * @throws SagLicException
     *             Error during validation
     * @throws PlatformManagerException
     *             Error during validation
     */
    public static void validateMajorVersion(final String licFilePath, String installedProductVersion) throws SagLicException,
            PlatformManagerException {
        // Only the part before the first dot is compared. Installed "10.5" against licensed
        // "10.15.3" compares "10" with "10" and passes, while "9.12" against "10.1" fails. A
        // version without a dot is used whole.
        String licensedMajorVersion = sagLic.LICreadParameter(licFilePath, PRODUCTINFO_COMPONENT, PRODUCTVERSION_COMPONENT);
        final char dot = '.';
        if (licensedMajorVersion.indexOf(dot) != -1) {
            licensedMajorVersion = licensedMajorVersion.substring(0, licensedMajorVersion.indexOf(dot));
        }
        if (installedProductVersion.indexOf(dot) != -1) {
            installedProductVersion = installedProductVersion.substring(0, installedProductVersion.indexOf(dot));
        }

        // The error message carries only the installed major version, not the full string passed
        // in.
        if (!installedProductVersion.equalsIgnoreCase(licensedMajorVersion)) {
            throw new PlatformManagerException("SPMCFGE0122", new String[] { installedProductVersion },
                    CommonLicenseTools.class);
        }
    }

    /**
     * Compute the License location Instance ID corresponding to a Common License Instance.
     *
     * @param licenseConfigurationInstance
     *            Common License Instance
     * @return Common License Location identifier
     */
    public static String getLicLocInstanceId(final ConfigurationInstance licenseConfigurationInstance) {
        // "COMMON-LICENSE" maps to "COMMON-LICLOC", and "COMMON-LICENSE-2" maps to
        // "COMMON-LICLOC-2". The substring skips the 14-character prefix plus its dash, 15
        // characters, so the id is expected to start with that prefix.
        if ("COMMON-LICENSE".equalsIgnoreCase(licenseConfigurationInstance.getId())) {
            return "COMMON-LICLOC";
        } else {
            return "COMMON-LICLOC"
                    + "-"
                    + licenseConfigurationInstance.getId().substring("COMMON-LICENSE".length() + 1);
        }
    }
}
