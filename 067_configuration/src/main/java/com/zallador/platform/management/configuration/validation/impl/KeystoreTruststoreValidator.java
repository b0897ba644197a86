package com.zallador.platform.management.configuration.validation.impl;

import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.keystore.Keystore;
import com.zallador.platform.management.configuration.common.types.keystore.Truststore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

/**
 * 
 * The KeystoreTruststoreValidator class contains all logic for validation the
 * truststore and keystore against the server
 * 
 */
public class KeystoreTruststoreValidator
{

	/**
	 * This method will return a ValidationMessage for truststore configuration
	 * validation. It will throw an exception in all negative situations.
	 * 
	 * @param truststore
	 *          The truststore configuration value to validate
	 * @return a ValidationMessage
	 * @throws ConfigurationValidationException
	 */
	public ValidationMessage validateTruststoreSettings(Truststore truststore) throws ConfigurationValidationException
	{
		// Check if the truststore parameter received is not null, if it is, throw an
		// exception
		if (truststore == null)
		{
			// This helper always throws, so a null truststore never reaches the getters below.
			createConfigurationValidationException("SPMCFGE0021", "SPMCFGE0023");
		}
		// Check if the location parameter is not null or empty
		String location = truststore.getLocation();
		String password = truststore.getPassword();
		String type = truststore.getType();
		// Without this check, an empty location would count as a relative path, skip loading and
		// be reported as valid.
		if ((location == null) || location.isEmpty())
		{
			createConfigurationValidationException("SPMCFGE0110", "SPMCFGW0111");
		}

		return loadTruststoreCertificate(location, type, password);
	}

	/**
	 * This helper method will create a ConfigurationValidationException so its logic
	 * doesn't need to be duplicated
	 * 
	 * @param messageKey
	 *          The message to get from resources and log
	 * @param detailsKey
	 *          The details to get from resources for more information on the message
	 * @throws ConfigurationValidationException
	 */
	private void createConfigurationValidationException(String messageKey, String detailsKey) throws ConfigurationValidationException
	{
		String message = Resources.getMessage(messageKey, KeystoreTruststoreValidator.class);
		String details = Resources.getMessage(detailsKey, KeystoreTruststoreValidator.class);
		ValidationMessage errormessage = ValidationMessage.Factory.create(Severity.ERROR, message, details);
		throw new ConfigurationValidationException(Arrays.asList(errormessage));
	}

	/**
	 * This helper method will load the truststore certificate so its logic doesn't
	 * need to be duplicated
	 * 
	 * @param location
	 *          The location of the truststore
	 * @param type
	 *          The type of the truststore, it can be null
	 * @param password
	 *          The password to access the truststore, it can be null
	 * @return This method will return a ValidationMessage
	 * @throws ConfigurationValidationException
	 */
	private ValidationMessage loadTruststoreCertificate(String location, String type, String password) throws ConfigurationValidationException
	{
		try
		{
			loadCertificate(location, type, password);
		}
		catch (FileNotFoundException e)
		{
			// A missing or unopenable file is an error. The other load failures below are only
			// warnings.
			handleException("SPMCFGE0034", e);
		}
		catch (KeyStoreException e)
		{
			return getWarningMessage("SPMCFGW0035", e);
		}
		catch (NoSuchAlgorithmException e)
		{
			return getWarningMessage("SPMCFGW0036", e);
		}
		catch (CertificateException e)
		{
			return getWarningMessage("SPMCFGW0037", e);
		}
		catch (IOException e)
		{
			// KeyStore.load reports a wrong password as an IOException caused by
			// UnrecoverableKeyException. That case is an error. The class must match exactly, so
			// subclasses fall through to the warning.
			if (e.getCause() != null && e.getCause().getClass().equals(UnrecoverableKeyException.class))
			{
				handleException("SPMCFGE0061", e);
			}

			return getWarningMessage("SPMCFGW0038", e);
		}

		// INFO is also returned for relative locations, because their contents are never loaded.
		return getInfoMessage("SPMCFGI0045", "SPMCFGI0044");
	}

	/**
	 * Load the certificate from the configured keystore. If part of the
	 * configuration values are missing its just ignored because at least the
	 * location and type is sufficient to validate
	 * 
	 * @param location
	 *          The absolute path of where the truststore or keystore is located
	 * @param type
	 *          The type of truststore or keystore, it can be null
	 * @param password
	 *          The password to access the truststore or keystore, it can be null
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 */
	private void loadCertificate(String location, String type, String password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException
	{

		// Callers reject null and empty locations first. A null here is still mapped to the
		// missing-file handling.
		if (null == location)
		{
			throw new FileNotFoundException();
		}

		File certificate = new File(location);
		// Relative locations are not validated
		if (!certificate.isAbsolute())
		{
			// The caller reports success for a relative path without reading the file.
			return;
		}

		// try-with-resources closes the stream even when load throws. FileInputStream throws
		// FileNotFoundException for a missing, unreadable or directory path.
		try (InputStream stream = new FileInputStream(certificate))
		{
			// A null type or "default" in any case means the platform default keystore type.
			if ((null == type) || "default".equalsIgnoreCase(type))
			{
				type = KeyStore.getDefaultType();
			}

			// An unknown type throws KeyStoreException, which the callers turn into a warning.
			KeyStore ks = KeyStore.getInstance(type);

			if (null != password && !password.isEmpty())
			{
				ks.load(stream, password.toCharArray());
			}
			else
			{
				// With a null password (or an empty one: an update that keeps the stored
				// password), KeyStore.load reads the store without checking its
				// integrity, so a wrong password cannot be detected here.
				ks.load(stream, null);
			}

		}

	}

	/**
	 * This method will return a ValidationMessage for keystore configuration
	 * validation. It will throw an exception in all negative situations.
	 * 
	 * @param keystore
	 *          The keystore configuration value to validate
	 * @return a ValidationMessage
	 * @throws ConfigurationValidationException
	 */
	public ValidationMessage validateKeystoreSettings(Keystore keystore) throws ConfigurationValidationException
	{
		// Check if the keystore parameter received is not null, if it is, throw an
		// exception
		if (keystore == null)
		{
			createConfigurationValidationException("SPMCFGE0021", "SPMCFGE0023");
		}
		// A null flag counts as not HSM-based. Testing null first avoids an unboxing
		// NullPointerException. HSM keystores skip the location check and file loading entirely.
		if ((keystore.isHSMBased() != null) && keystore.isHSMBased())
		{
			return getInfoMessage("SPMCFGI0046", "SPMCFGI0047");
		}
		else
		{
			// Check if the location parameter is not null or empty
			String location = keystore.getLocation();
			String password = keystore.getPassword();
			String type = keystore.getType();
			if ((location == null) || location.isEmpty())
			{
				// An empty location is rejected here for the same reason as in the truststore
				// check: it would otherwise pass as a relative path.
				createConfigurationValidationException("SPMCFGE0040", "SPMCFGE0041");
			}
			return loadKeystoreCertificate(location, type, password);
		}
	}

	/**
	 * This helper method will load the keystore certificate so its logic doesn't
	 * need to be duplicated
	 * 
	 * @param location
	 *          The location of the keystore
	 * @param type
	 *          The type of the keystore, it can be null
	 * @param password
	 *          The password to access the keystore, it can be null
	 * @return This method will return a ValidationMessage
	 * @throws ConfigurationValidationException
	 */
	private ValidationMessage loadKeystoreCertificate(String location, String type, String password) throws ConfigurationValidationException
	{
		try
		{
			loadCertificate(location, type, password);
		}
		catch (FileNotFoundException e)
		{
			handleException("SPMCFGE0028", e);
		}
		catch (KeyStoreException e)
		{
			return getWarningMessage("SPMCFGW0029", e);
		}
		catch (NoSuchAlgorithmException e)
		{
			return getWarningMessage("SPMCFGW0030", e);
		}
		catch (CertificateException e)
		{
			return getWarningMessage("SPMCFGW0031", e);
		}
		catch (IOException e)
		{
			if (e.getCause() != null && e.getCause().getClass().equals(UnrecoverableKeyException.class))
			{
				// A wrong password is an error. Other I/O problems continue to the warning below.
				handleException("SPMCFGE0061", e);
			}
			return getWarningMessage("SPMCFGW0038", e);
		}

		// The summary key is shared with the truststore path, and only the details key differs.
		return getInfoMessage("SPMCFGI0045", "SPMCFGI0048");
	}

	/**
	 * Helper method of handle an exception through the method signature. This is
	 * used to prevent repetition that results from the multi catch of exceptions
	 * 
	 * @param messageID
	 *          The message to get from resources and log
	 * @param e
	 *          The exception that needs to be handled
	 * @throws ConfigurationValidationException
	 */
	private static void handleException(String messageID, Exception e) throws ConfigurationValidationException
	{
		// The details use getMessage, not getLocalizedMessage, and may be null.
		ValidationMessage errormessage = ValidationMessage.Factory.create(Severity.ERROR, Resources.getMessage(messageID, KeystoreTruststoreValidator.class), e.getMessage());
		throw new ConfigurationValidationException(Arrays.asList(errormessage));
	}

	/**
	 * This method is related to handle a certain type of exception so the code can
	 * be reused and doesn't need to be duplicated
	 * 
	 * @param messageID
	 *          The message to get from resources and log
	 * @param e
	 *          The exception that needs to be handled
	 * @return A ValidationMessage that consists of a WARNING with a specific message
	 */
	private static ValidationMessage getWarningMessage(String messageID, Exception e)
	{
		return ValidationMessage.Factory.create(Severity.WARNING, Resources.getMessage(messageID, KeystoreTruststoreValidator.class), e.getMessage());
	}

	/**
	 * This method creates an informational message so the code can
	 * be reused and doesn't need to be duplicated
	 * 
	 * @param messageID
	 *          The message to get from resources and log
	 * @param detailsID
	 *          The details to get from resources for more information on the
	 *          message
	 * @return A ValidationMessage that consists of a INFO with a specific message
	 */
	private static ValidationMessage getInfoMessage(String messageID, String detailsID)
	{
		return ValidationMessage.Factory.create(Severity.INFO, Resources.getMessage(messageID, KeystoreTruststoreValidator.class), Resources.getMessage(detailsID, KeystoreTruststoreValidator.class));
	}

}
