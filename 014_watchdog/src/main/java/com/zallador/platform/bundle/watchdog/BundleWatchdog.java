package com.zallador.platform.bundle.watchdog;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * Watchdog service for scanning directory and installing and starting bundles.
 * <p>
 * The following properties should be provided to the Bundle watchdog instance:
 * <table>
 * <tr>
 * <td>{@link #PROP_DIRECTORY} * :</td>
 * <td>Directory where bundles should be placed.</td>
 * </tr>
 * <tr>
 * <td>{@link #PROP_SCAN_INITIAL} * :</td>
 * <td>Perform first installation at startup when this watchdog bundle is
 * starting</td>
 * </tr>
 * <tr>
 * <td>{@link #PROP_SCAN_POLL} * :</td>
 * <td>Polling scan interval</td>
 * </tr>
 * <tr>
 * <td>{@link #PROP_START} * :</td>
 * <td>Should bundle(s) be started?</td>
 * </tr>
 * <tr>
 * <td>{@link #PROP_START_LEVEL} * :</td>
 * <td>Start level to set on installed bundles</td>
 * </tr>
 * </table>
 * <p>
 * The following global configuration options, stored under
 * {@link #BUNDLE_WATCHDOG_GLOBAL_PID}, apply to the bundle watchdog:
 * <table>
 * <tr>
 * <td>{@link #PROP_REFRESH_OPTIONALS} * :</td>
 * <td>See {@link RefreshScope}.</td>
 * </tr>
 * <tr>
 * <td>{@link #PROP_REFRESH_FRAGMENTS} * :</td>
 * <td>See {@link RefreshScope}.</td>
 * </tr>
 * </table>
 */
public interface BundleWatchdog {
	/**
	 * Configuration property key for watched directory.
	 */
	public static final String PROP_DIRECTORY = "directory";

	/**
	 * Configuration property key for whether to scan for new bundles at the
	 * configured directory while this bundle is starting.
	 */
	public static final String PROP_SCAN_INITIAL = "scanInitial";

	/**
	 * Configuration property key for the polling interval of the automatic
	 * scan feature.
	 */
	public static final String PROP_SCAN_POLL = "scanPoll";

	/**
	 * Whether to start new bundle(s) after reading in and installing them.
	 */
	public static final String PROP_START = "start";

	/**
	 * Define start level for newly installed bundles. Integer value.
	 */
	public static final String PROP_START_LEVEL = "startLevel";
	
	/**
	 * PID for bundle watchdog instance.
	 */
	public final static String BUNDLE_WATCHDOG_PID = "com.zallador.bundle.watchdog.pid";

	/**
	 * PID for settings shared by all bundle watchdogs.
	 */
	public final static String BUNDLE_WATCHDOG_GLOBAL_PID = "com.zallador.bundle.watchdog.global.pid";

	/**
	 * Defines which fragments should be refreshed. (Corresponds to
	 * {@link RefreshScope} enumeration).
	 * 
	 * @see BundleWatchdog#BUNDLE_WATCHDOG_GLOBAL_PID
	 */
	public static final String PROP_REFRESH_FRAGMENTS = "refreshToAttachFragments";

	/**
	 * Defines which optional imports should be refreshed. (Corresponds to
	 * {@link RefreshScope} enumeration).
	 * 
	 * @see BundleWatchdog#BUNDLE_WATCHDOG_GLOBAL_PID
	 */
	public static final String PROP_REFRESH_OPTIONALS = "refreshToWireOptionals";

	/**
	 * Directory being watched.
	 * 
	 * @return Directory where new deployments are identified.
	 */
	public abstract File getDirectory();

	/**
	 * @return Summary report of watchdog status
	 */
	public abstract Set<BundleArtifact> status();

	/**
	 * Performs installation step for all bundles present in directory.
	 * Once installation step is completed and bundles are installed, activation
	 * step can be separately performed via {@link #activate()}.
	 * 
	 * @return Map where each key is unique {@link BundleArtifact}, and
	 *         corresponding entry corresponds to {@link BundleAction} carried
	 *         out.
	 */
	public abstract Map<BundleArtifact, BundleAction> install();

	/**
	 * Performs activation step for all installed bundles.
	 * 
	 * @return Map where each key is unique {@link BundleArtifact}, and
	 *         corresponding entry corresponds to {@link BundleAction} carried
	 *         out.
	 */
	public abstract Map<BundleArtifact, BundleAction> activate();

	/**
	 * Defines scope of refresh to be carried out at install or activate stage.
	 */
	public static enum RefreshScope {
		/** No refresh */
		NONE,
		/** Refresh managed bundles only */
		MANAGED,
		/** Refresh all bundles (including managed) */
		ALL;
	}
}
