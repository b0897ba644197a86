package com.zallador.platform.bundle.watchdog;

import java.io.File;

import org.osgi.framework.Bundle;

/**
 * Information about a candidate file for installation as part of a bundle.
 */
public interface BundleArtifact {
	/**
	 * @return File source corresponding to this artifact
	 */
	File getFile();

	/**
	 * @return Bundle associated with this artifact, or
	 *         <code>null</code> if associated bundle is not installed.
	 */
	Bundle getBundle();

	/**
	 * @return Any exception that occurred during installation of this
	 *         artifact, or <code>null</code> if installation did not throw
	 *         exception.
	 */
	Exception getInstallationError();

	/**
	 * @return Any exception that occurred during activation of this bundle
	 *         by the watchdog, or <code>null</code> if activation did not
	 *         throw an exception.
	 */
	Exception getActivationError();
}
