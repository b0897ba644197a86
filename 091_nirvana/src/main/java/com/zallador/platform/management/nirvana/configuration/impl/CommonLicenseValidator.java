/*
 * Checks a proposed license text for Universal-Messaging-* components under the COMMON-LICENSE
 * type. The text must be a license; it is then written to a temporary file, and the product
 * component and major version are checked against that file. Any failure is raised as a
 * ConfigurationValidationException that carries one ERROR message. When every check passes, an
 * empty message list is returned.
 */
package com.zallador.platform.management.nirvana.configuration.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;

import com.zallador.common.lic.SagLicException;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.spi.CommonLicenseConfigurationValidator;
import com.zallador.platform.management.configuration.spi.CommonLicenseTools;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.util.StreamTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=COMMON-LICENSE" })
public class CommonLicenseValidator extends CommonLicenseConfigurationValidator {
	private static final Logger _logger = LoggerFactory
			.getLogger(CommonLicenseValidator.class);

	private final static String US_ASCII_CARSET = "US-ASCII";

	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration)
			throws ConfigurationValidationException {
		_logger.debug("CommonLicenseValidator.validateExistingConfiguration() method called for runtimeComponent "
				+ runtimeComponent.getId());
		// newConfiguration is cast to String, so any other object type throws ClassCastException.
		// When the text is not a license, handleException always throws, so the file checks below
		// never run.
		if (!CommonLicenseTools.isSAGLicense((String) newConfiguration)) {
			_logger.error(Messages.getMessage("NUMSPME0058"));
			handleException("NUMSPME0058", "NUMSPME0058");
		}
		try {
			// The CommonLicenseTools checks take a file path rather than the text, so the content
			// is first written to disk.
			String tempLicFilePath = createTempLicFile((String) newConfiguration);
			// productVersion stays null when the component is not a RuntimeComponentEx, and the
			// null is still passed to validateMajorVersion.
			String productVersion = null;
			if (runtimeComponent instanceof RuntimeComponentEx) {
				RuntimeComponentEx runtimeEx = (RuntimeComponentEx) runtimeComponent;
				productVersion = runtimeEx.getProduct().getVersion()
						.getString();
			}

			CommonLicenseTools.validateProductComponent(tempLicFilePath,
					"Universal Messaging");
			CommonLicenseTools.validateMajorVersion(tempLicFilePath,
					productVersion);

		} catch (SagLicException e) {
			_logger.error(e.getLocalizedMessage());
			// Both caught exception types end up as a single validation message: getMessage()
			// supplies the summary and toString() the detail.
			handleException(e);
		} catch (PlatformManagerException e) {
			_logger.error(e.getLocalizedMessage());
			handleException(e);

		}

		// This line is reached only when no check failed, because both handleException overloads
		// always throw.
		return new ArrayList<ValidationMessage>();
	}

	// Both keys are looked up in the OSGI-INF/l10n/messages bundle. The caller passes the same id
	// twice, so the summary and the detail show the same text. A missing key throws
	// MissingResourceException from getString.
	private void handleException(String messageID, String detailMessage)
			throws ConfigurationValidationException {
		ResourceBundle rb = ResourceBundle
				.getBundle("OSGI-INF/l10n/messages");
		Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
		errors.add(ValidationMessage.Factory.create(Severity.ERROR,
				rb.getString(messageID), rb.getString(detailMessage)));
		throw new ConfigurationValidationException(errors);
	}

	private void handleException(Exception e)
			throws ConfigurationValidationException {
		ValidationMessage validateMessage = ValidationMessage.Factory.create(
				Severity.ERROR, e.getMessage(), e.toString());
		throw new ConfigurationValidationException(
				Arrays.asList(validateMessage));
	}

	private String createTempLicFile(String licFileContents)
			throws PlatformManagerException {
		FileOutputStream fos = null;
		try {
			// The suffix has no dot, so the file name ends in "xml" directly, for example
			// "tempLicense123xml". The file is created in the default temporary directory.
			File f = File.createTempFile("tempLicense", "xml");
			fos = new FileOutputStream(f);
			// US-ASCII encoding turns any non-ASCII character into '?' in the written file.
			fos.write(licFileContents.getBytes(US_ASCII_CARSET));
			// The stream is closed here so that the content is complete on disk before the path is
			// returned. The finally block also closes it when the write fails.
			fos.close();
			return f.getAbsolutePath();
		} catch (IOException e) {
			// The IOException is wrapped so that validateExistingConfiguration catches it and
			// reports it as a validation error.
			throw new PlatformManagerException(e);
		} finally {
			StreamTools.close(fos);
		}
	}
}
