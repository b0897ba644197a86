/*
 * Loads a configuration UI binding by id and locale, which may fail with platform or I/O errors.
 */
package com.zallador.platform.management.common.configuration.uibinder;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;

public interface ConfigurationUiBindingService
{
	Object loadConfigurationUiBinding(String id, String locale)
			throws PlatformManagerException, IOException;
}
