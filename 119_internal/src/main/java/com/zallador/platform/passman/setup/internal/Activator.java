/*
 * On bundle start, picks a password manager and a password administrator and publishes each as an
 * OSGi service. If the configuration-root framework property is absent, both are built from
 * security/passman under the OSGi configuration area, but only after that folder and its
 * scPassMan.config.xml pass the checks in isPassmanSetupCorrect. Otherwise the factory's
 * shared-component instances are used.
 */
package com.zallador.platform.passman.setup.internal;

import com.webmethods.sc.security.passman.PasswordAdministrator;
import com.webmethods.sc.security.passman.PasswordManager;
import com.webmethods.sc.security.passman.PasswordManagerFactory;

import java.io.File;

import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activator for passman setup
 * Determines the passman location and registers services for managing passwords
 */

public class Activator implements BundleActivator {

	private static Logger LOG = LoggerFactory.getLogger(Activator.class);

	private ServiceRegistration passwordManagerReg;

	private ServiceRegistration passwordAdministratorReg;

	@Override
	public void start(BundleContext bc) throws Exception {
		// Only whether this property is present matters here; its value is not read by this class.
		String contextPassmanProp = bc.getProperty("com.webmethods.sc.config.configRoot");
		PasswordManager pwdMangr;
		PasswordAdministrator administrator;
		if (contextPassmanProp == null) {
			// If no configuration Location is found, the parent is null and the path resolves
			// relative to the working directory.
			File passmanLocation = new File(getConfigAreaLocation(bc), "security/passman");
			File scXMLConfigFile = new File(passmanLocation, "scPassMan.config.xml");
			// An early return registers nothing and leaves both registration fields null, yet the
			// bundle still starts.
			if (!isPassmanSetupCorrect(passmanLocation, scXMLConfigFile)) {
				return;
			}
			LOG.warn("Passman configuration root not set. Using default: " + scXMLConfigFile);
			// Manager and administrator are given the same absolute config file and directory.
			pwdMangr = PasswordManagerFactory.createPasswordManager(null, scXMLConfigFile.getAbsolutePath(),
					passmanLocation.getAbsolutePath());
			administrator = PasswordManagerFactory.createPasswordAdministrator(null, scXMLConfigFile.getAbsolutePath(),
					passmanLocation.getAbsolutePath());
		} else {
			pwdMangr = PasswordManagerFactory.getSharedComponentPasswordManager();
			administrator = PasswordManagerFactory.getSharedComponentPasswordAdministrator();
		}

		passwordManagerReg = bc.registerService(PasswordManager.class.getName(), pwdMangr, null);
		passwordAdministratorReg = bc.registerService(PasswordAdministrator.class.getName(), administrator, null);
	}

	@Override
	public void stop(BundleContext bc) {
	}

	/**
	 * Opens a tracker only long enough to read one configuration Location, then closes it; returns
	 * null when none is tracked.
	 */
	private File getConfigAreaLocation(BundleContext bc) throws InvalidSyntaxException {
		File configAreaLocation = null;
		Filter configurationFilter = bc.createFilter(Location.CONFIGURATION_FILTER);
		ServiceTracker<Location, Location> osgiConfAreaLocation = new ServiceTracker<Location, Location>(bc,
				configurationFilter, null);
		osgiConfAreaLocation.open();
		Location location = osgiConfAreaLocation.getService();
		if (location != null) {
			// Keeps only the URL's path part, so file:/opt/conf/ becomes /opt/conf/.
			configAreaLocation = new File(location.getURL().getPath());
		}
		osgiConfAreaLocation.close();
		return configAreaLocation;
	}

	/**
	 * Checks run in order and stop at the first failure, which is logged before returning false.
	 */
	private boolean isPassmanSetupCorrect(File passmanLocation, File scXMLConfigFile) {
		if (!passmanLocation.exists()) {
			LOG.warn("The default Passman configuration root does not exist: {}", passmanLocation);
			return false;
		}
		if (!passmanLocation.isDirectory()) {
			LOG.warn("The default Passman configuration root is not a directory: {}", passmanLocation);
			return false;
		}
		if (!scXMLConfigFile.exists()) {
			LOG.warn("The default Passman configuration file does not exist: {}", scXMLConfigFile);
			return false;
		}
		if (!scXMLConfigFile.isFile()) {
			LOG.warn("The default Passman configuration file is a directory: {}", scXMLConfigFile);
			return false;
		}
		return true;
	}
}
