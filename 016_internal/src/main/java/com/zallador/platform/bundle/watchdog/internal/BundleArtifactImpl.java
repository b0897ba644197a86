/*
 * Immutable record of one watched file's outcome: the file, the bundle installed from it and any
 * installation or activation error.
 */
package com.zallador.platform.bundle.watchdog.internal;

import com.zallador.platform.bundle.watchdog.BundleArtifact;

import java.io.File;

import org.osgi.framework.Bundle;

/**
 * Bundle artifact implementation
 */
public class BundleArtifactImpl implements BundleArtifact {
	private final File file;
	private final Bundle bundle;
	private final Exception installError;
	private final Exception activationError;
	
	/**
	 * Any argument may be null; a null bundle means none was installed for the file, and a null
	 * error means that step succeeded.
	 */
	public BundleArtifactImpl(File file, Bundle bundle, Exception installError, Exception activationError) {
		this.file = file;
		this.bundle = bundle;
		this.installError = installError;
		this.activationError = activationError;
	}
	
	@Override
	public File getFile() {
		return file;
	}

	@Override
	public Bundle getBundle() {
		return bundle;
	}

	@Override
	public Exception getInstallationError() {
		return installError;
	}

	@Override
	public Exception getActivationError() {
		return activationError;
	}
}
