package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.Messages;
import com.zallador.platform.migration.util.CommonMigrationUtil;
import com.wm.app.b2b.server.migrate.MigrationApp;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.app.b2b.server.migrate.UserFeedbackProvider;
import com.wm.app.b2b.server.migrate.cmd.CmdLineProcessor;
import com.wm.app.b2b.server.migrate.cmd.CmdLineToolMigrationDriver;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.distman.install.DistManUtils;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Resolves profile directories as <installDir>/profiles/<name>, using the srcPlatformProfile and
 * destPlatformProfile parameters, once the installer platforms have been validated.
 */
public abstract class AbstractProfileMigrator extends AbstractMigrator {

	// static fields cache the resolved installation platforms
	private static String			srcInstallerPlatform;
	/**
	 * Both caches are shared by every subclass instance. Null means the value has not been
	 * resolved yet, and the reset methods force a fresh lookup.
	 */
	private static String			destInstallerPlatform;
	public static final String		PROFILES_DIR_NAME	= "profiles";	//$NON-NLS-1$

	/**
	 * Finds the source and the destination profile and invokes {@link #migrateProfile(IData, File, File)}.
	 *
	 * @throws MigrationException
	 */
	@Override
	protected final boolean migrateInternal(final IData migrationData) throws MigrationException {
		// Validation runs first, so incompatible platforms throw before any profile path is built.
		validate(migrationData);

		final String srcProfileName = getSrcProfileName(migrationData);
		final String destProfileName = getDestProfileName(migrationData);
		final File srcProfileDir = getSrcProfileDir(srcProfileName);
		final File destProfileDir = getDestProfileDir(destProfileName);

		final String srcVersion = getInstallationData().getSrcVersion();
		LogUtil.info("OGIMIGI0043", srcProfileDir, destProfileDir, srcVersion);

		return migrateProfile(migrationData, srcProfileDir, destProfileDir);
	}

	/**
	 * Migrates profiles form one installation to another.
	 *
	 * @return {@code true} if migration was successful
	 */
	protected abstract boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) throws MigrationException;

	/**
	 * Returns the profile name.
	 *
	 * @throws MigrationException if no parameter with the given name is found
	 */
	private String getProfileName(final IData migrationData, final String profileParamName) throws MigrationException {
		final IDataCursor cursor = migrationData.getCursor();
		String profileName = null;
		// Every key is scanned. If a key occurs more than once, the last value wins.
		while (cursor.next()) {
			final String key = cursor.getKey();
			if (key.equals(profileParamName)) {
				profileName = cursor.getValue().toString();
			}
		}
		cursor.destroy();
		// An empty value passes this check. The blank check in getSrcProfileDir or
		// getDestProfileDir rejects it afterwards.
		if (profileName == null) {
			throw new MigrationException(String.format("Cannot find any %s migration parameter to read profile name from.", profileParamName)); //$NON-NLS-1$
		}
		return profileName;
	}

	protected String getSrcProfileName(final IData migrationData) throws MigrationException {
		return getProfileName(migrationData, "srcPlatformProfile");
	}

	protected String getDestProfileName(final IData migrationData) throws MigrationException {
		return getProfileName(migrationData, "destPlatformProfile");
	}

	protected File getSrcProfileDir(final String srcProfileName) {
		if (srcProfileName == null || srcProfileName.trim().length() == 0) {
			throw new IllegalArgumentException("Source profile name must not be null or empty");
		}
		// For example, srcDir "/opt/old" and name "default" give "/opt/old/profiles/default". The
		// name is not trimmed, and the directory is not checked for existence.
		return new File(getInstallationData().getSrcDir(), PROFILES_DIR_NAME + File.separator + srcProfileName);
	}

	protected File getDestProfileDir(final String destProfileName) {
		if (destProfileName == null || destProfileName.trim().length() == 0) {
			throw new IllegalArgumentException("Destination profile name must not be null or empty");
		}
		return new File(getInstallationData().getDestDir(), PROFILES_DIR_NAME + File.separator + destProfileName);
	}

	/**
	 * Check if platform compatibility check should be skipped. This is possible only when migration is performed from command line and the {@code -skipPlatformCompatCheck} argument is provided.
	 * 
	 * @return {@code true} only when migration is performed from command line and the {@code -skipPlatformCompatCheck} argument is provided;
	 *         {@code false} otherwise
	 */
	protected boolean isSkipPlatformCompatibilityCheck() {
		final UserFeedbackProvider feedbackProvider = MigrationApp.getUserFeedbackProvider();
		// it is possible to skip platform check only when migration is performed from command line
		if (feedbackProvider instanceof CmdLineToolMigrationDriver) {
			final CmdLineToolMigrationDriver migrationDriver = (CmdLineToolMigrationDriver) feedbackProvider;

			// use Java reflection and read the provided CLI arguments
			final String CMD_LINE_PROCESSOR_FIELD = "cmdLineProcessor";
			try {
				// The CLI arguments are read from a private field. If that field is renamed, this
				// throws NoSuchFieldException and the check falls back to false.
				final Field cmdLineProcessorField = CmdLineToolMigrationDriver.class.getDeclaredField(CMD_LINE_PROCESSOR_FIELD);
				cmdLineProcessorField.setAccessible(true);
				final Object cmdLineProcessor = cmdLineProcessorField.get(migrationDriver);
				if (cmdLineProcessor instanceof CmdLineProcessor) {
					final String[] cmdArgs = ((CmdLineProcessor) cmdLineProcessor).getArgs();

					// if there are no any (command line) arguments specified, then do not skip the pre-migration check
					if (cmdArgs == null) {
						LogUtil.debug("No migration arguments specified (null)");
					} else {
						// check if any of the arguments matches
						for (int i = 0; i < cmdArgs.length; i++) {
							// The argument must match exactly, ignoring case.
							// "-SKIPPLATFORMCOMPATCHECK" matches, but
							// "-skipPlatformCompatCheck=true" does not.
							if ("-skipPlatformCompatCheck".equalsIgnoreCase(cmdArgs[i])) {
								return true;
							}
						}
						LogUtil.debug(String.format("No '%s' migration driver argument specified, assuming false.", "-skipPlatformCompatCheck"));
					}
				} else {
					LogUtil.debug(String.format("Migration driver's '%s' field (%s) is not an instance of %s . Cannot check if %s argument is specified, assuming false", CMD_LINE_PROCESSOR_FIELD, cmdLineProcessor.getClass().getName(), CmdLineProcessor.class.getName(), "-skipPlatformCompatCheck"));
				}
			} catch (final NoSuchFieldException e) {
				LogUtil.debug(String.format("Migration driver instance (%s) does not define a '%s' field. Cannot check if %s argument is specified, assuming false", migrationDriver.getClass().getName(), CMD_LINE_PROCESSOR_FIELD, "-skipPlatformCompatCheck"));
			} catch (SecurityException | IllegalAccessException | IllegalArgumentException | NullPointerException e) {
				// A null field value reaches the else branch above, where getClass throws
				// NullPointerException. It is caught here, so the result is still false.
				LogUtil.debug(String.format("Cannot read '%s' field of Migration driver instance (%s), reason: %s. Cannot check if %s argument is specified, assuming false", CMD_LINE_PROCESSOR_FIELD, migrationDriver.getClass().getName(), e.getMessage(), "-skipPlatformCompatCheck"));
			}

		} else {
			LogUtil.debug(String.format("UserFeedbackProvider (%s) is not an instance of %s, cannot check if %s argument is specified, assuming FALSE.", feedbackProvider.getClass().getName(), CmdLineToolMigrationDriver.class.getName(), "-skipPlatformCompatCheck"));
		}

		return false;
	}

	/**
	 * Resolves platform of the source installation
	 */
	private static String getSrcInstallerPlatform() throws MigrationException {
		if (AbstractProfileMigrator.srcInstallerPlatform == null) {
			final UserFeedbackProvider userFeedbackProvider = MigrationApp.getUserFeedbackProvider();
			if (userFeedbackProvider == null) {
				throw new MigrationException("Cannot identify source installation's platform: UserFeedbackProvider is null");
			}
			final String srcDir = userFeedbackProvider.getInstallationData().getSrcDir();
			if (srcDir == null) {
				throw new MigrationException("Cannot identify source installation's platform: source installation directory is null");
			}
			AbstractProfileMigrator.srcInstallerPlatform = CommonMigrationUtil.getInstallerPlatform(new File(srcDir));
		}
		return AbstractProfileMigrator.srcInstallerPlatform;
	}

	/**
	 * Resets the source installation's platform cached value
	 */
	static void resetSrcInstallerPlatform() {
		LogUtil.debug("Resetting srcInstallerPlatform ...");
		AbstractProfileMigrator.srcInstallerPlatform = null;
	}

	/**
	 * Resolves platform of the destination installation
	 */
	private static String getDestInstallerPlatform() throws MigrationException {
		if (AbstractProfileMigrator.destInstallerPlatform == null) {
			final UserFeedbackProvider userFeedbackProvider = MigrationApp.getUserFeedbackProvider();
			if (userFeedbackProvider == null) {
				throw new MigrationException("Cannot identify destination installation's platform: UserFeedbackProvider is null");
			}
			final String destDir = userFeedbackProvider.getInstallationData().getDestDir();
			if (destDir == null) {
				throw new MigrationException("Cannot identify destination installation's platform: source installation directory is null");
			}
			AbstractProfileMigrator.destInstallerPlatform = CommonMigrationUtil.getInstallerPlatform(new File(destDir));
		}
		return AbstractProfileMigrator.destInstallerPlatform;
	}

	/**
	 * Resets the destination installation's platform cached value
	 */
	static void resetDestInstallerPlatform() {
		LogUtil.debug("Resetting destInstallerPlatform ...");
		AbstractProfileMigrator.destInstallerPlatform = null;
	}

	/**
	 * Validates compatibility of the source and destination installer platforms
	 *
	 * @throws MigrationException if the platforms are not compatible
	 */
	protected void validateInstallerPlatform() throws MigrationException {
		if (isSkipPlatformCompatibilityCheck()) {
			LogUtil.debug("Skip check if source and destination's platform (os/arch) match as 'isSkipPlatformCompatibilityCheck' returned true.");
			// nothing else to do, pre-migration checks passed when returned true
			return;
		}
		final String srcPlatform = getSrcInstallerPlatform();
		final String destPlatform = getDestInstallerPlatform();

		// The platform strings are compared case-sensitively. Identical values pass without any
		// further check.
		if (srcPlatform.equals(destPlatform)) {
			// nothing to do, platforms are identical
			return;
		}
		// the W32 and WNT Windows platform names
		if ("W32".equals(srcPlatform) && "WNT".equals(destPlatform) || "WNT".equals(srcPlatform) && "W32".equals(destPlatform)) {
			// This pair is only logged. It is accepted or rejected by the checks below.
			LogUtil.debug(String.format("Source installation uses '%s' platform and destination installation - '%s', migration can proceed.", srcPlatform, destPlatform));
		}
		// default support for migrations between Unix platforms
		if (DistManUtils.isUNIX(srcPlatform) && DistManUtils.isUNIX(destPlatform)) {
			LogUtil.debug(String.format("Source installation uses '%s' platform and destination installation - '%s', migration can proceed.", srcPlatform, destPlatform));
			return;
		}
		// default support for migrations between 32-bit and 64-bit Windows platforms
		if ((DistManUtils.isWindows(srcPlatform) || DistManUtils.isWindows64(srcPlatform)) && (DistManUtils.isWindows(destPlatform) || DistManUtils.isWindows64(destPlatform))) {
			LogUtil.debug(String.format("Source installation uses '%s' platform and destination installation - '%s', migration can proceed.", srcPlatform, destPlatform));
		} else {
			// Reached for any pair that is neither both Unix nor both Windows 32/64-bit, e.g. a
			// Unix source with a Windows destination.
			throw new MigrationException(Messages.getMessage("OGIMIGE0107", getInstallationData().getSrcDir(), DistManUtils.getPlatformDescription(srcPlatform), getInstallationData().getDestDir(), DistManUtils.getPlatformDescription(destPlatform)));
		}
	}

	/**
	 * Validate migration parameters and pre-conditions.
	 */
	protected void validate(final IData migrationData) throws MigrationException {
		// Subclasses that override this must call super, or the platform compatibility check is
		// skipped.
		validateInstallerPlatform();
	}

}
