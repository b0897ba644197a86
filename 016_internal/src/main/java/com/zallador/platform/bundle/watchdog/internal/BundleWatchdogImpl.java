/*
 * Keeps the bundles in one directory in step with the OSGi framework. Each DirScanner scan yields
 * added, modified and removed files; install(boolean) installs, updates or uninstalls the matching
 * bundles, has FrameworkRefresher refresh and resolve them, and records the outcome per file in
 * the artifacts map. activate() then starts, or stops, every artifact without an installation
 * error. install, activate and the uninstall listener all hold the component's monitor, and the
 * listener makes the next scan reinstall a tracked file whose bundle was removed elsewhere.
 */
package com.zallador.platform.bundle.watchdog.internal;

import com.zallador.platform.bundle.watchdog.BundleAction;
import com.zallador.platform.bundle.watchdog.BundleArtifact;
import com.zallador.platform.bundle.watchdog.BundleWatchdog;
import com.zallador.platform.config.filter.TokenResolver;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleException;
import org.osgi.framework.BundleListener;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.SynchronousBundleListener;
import org.osgi.framework.startlevel.BundleStartLevel;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default BundleWatchdog implementation.
 */
@Component(configurationPid = "com.zallador.bundle.watchdog.pid", configurationPolicy = ConfigurationPolicy.REQUIRE, immediate = true)
public class BundleWatchdogImpl implements BundleWatchdog {
	private static final Logger LOG = LoggerFactory.getLogger(BundleWatchdogImpl.class);

	private BundleContext bc;
	private FrameworkRefresher refresher;
	private TokenResolver tokenResolver;
	private boolean start;
	private int startLevel;

	private DirScanner scanner;
	private BundleListener listener;
	private ScheduledExecutorService scheduler;
	/**
	 * Keyed by the watched file; status() copies it under the map's own lock, while the other
	 * users hold the component's monitor.
	 */
	private Map<File, BundleArtifact> artifacts = Collections.synchronizedMap(new HashMap<File, BundleArtifact>());

	@Activate
	public void activate(Map<String, Object> config) throws Exception {
		// Resolved values replace the raw ones in a copy of the config; keys the resolver does not
		// return keep their original values.
		final Map<String, Map.Entry<String, Object>> resolvedConf = tokenResolver.resolve(config);
		final Map<String, Object> readyConf = new HashMap<String, Object>(config);
		for (final String key : resolvedConf.keySet()) {
			readyConf.put(key, resolvedConf.get(key).getValue());
		}

		bc = FrameworkUtil.getBundle(getClass()).getBundleContext();
		// Synchronous delivery means this can run inside install()'s own uninstall call, where
		// re-entering the monitor is allowed; those REMOVED files do not match because scan() has
		// already forgotten them.
		listener = new SynchronousBundleListener() {
			@Override
			public void bundleChanged(BundleEvent event) {
				if (BundleEvent.UNINSTALLED != event.getType()) {
					return; // we are only interested in uninstalls
				}

				// getBundleFile returns null for non-file locations, and isTracked(null) is false,
				// so such bundles are ignored.
				final File loc = getBundleFile(event.getBundle());
				synchronized (BundleWatchdogImpl.this) {
					if (scanner.isTracked(loc)) {
						LOG.info("Bundle for file {} was uninstalled by an unknown party. Scheduling for reinstall.",
								loc);
						artifacts.remove(loc);
						// A lazy reset leaves the file unknown, so the next scan reports it ADDED
						// and install() installs it again.
						scanner.reset(loc, false); // lazy reset
					}
				}
			}
		};
		final File dir = Utils.readFileFromConfigDictionary(readyConf, "directory");
		// scanPoll is in milliseconds; the default -1, or any value not above 0, turns periodic
		// scanning off.
		final long scanPoll = Utils.readLongFromConfigDictionary(readyConf, "scanPoll", -1);
		final boolean scanInitial = Utils.readBooleanFromConfigDictionary(readyConf, "scanInitial", true);

		start = Utils.readBooleanFromConfigDictionary(readyConf, "start", true);
		// Applied only when positive, so the default -1 leaves start levels untouched.
		startLevel = Utils.readIntFromConfigDictionary(readyConf, "startLevel", -1);

		// DirScanner rejects a path that is not an existing directory, so the directory is created
		// first.
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				throw new IOException("Failed to create bundle deployment directory " + dir);
			}
		}

		scanner = new DirScanner(dir);
		// Registered only once the scanner exists, because the listener uses it.
		bc.addBundleListener(listener);

		if (scanInitial) {
			LOG.debug("Starting an initial scan of dir: {}", getDirectory());
			// reportNow true reports files at once instead of waiting for two matching scans.
			install(true);
			activate();
		}

		final File directory = getDirectory();
		if (scanPoll > 0) {
			LOG.debug("Scheduling a periodic scan of dir: {}, scan period: {}", directory, scanPoll);
			// A single daemon thread, so polling never keeps the JVM from exiting.
			scheduler = Executors.newScheduledThreadPool(1, new ThreadFactory() {
				private volatile int no;

				@Override
				public Thread newThread(Runnable r) {
					final Thread thread = new Thread(r);
					thread.setName("Bundle watchdog " + (no++));
					thread.setDaemon(true);
					return thread;
				}
			});
			// Periodic scans pass false, so a file is reported only once two polls see the same
			// name, size and timestamp. With scanPoll 5000, a jar copied in just before the 5 s
			// poll is first seen there and installed at the 10 s poll if unchanged.
			scheduler.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					LOG.debug("Starting periodic scan of dir: {}, scan period: {}", directory, scanPoll);
					install(false);
					activate();
				}
			}, scanPoll, scanPoll, TimeUnit.MILLISECONDS);
		}
	}

	@Deactivate
	public void deactivate(ComponentContext ctx) {
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		bc.removeBundleListener(listener);
	}

	/**
	 * Returns the action for each changed file, keyed by its new artifact, even when the step
	 * failed; refresh gathers the bundles for one refresh-and-resolve pass.
	 */
	public synchronized Map<BundleArtifact, BundleAction> install(boolean reportNow) {
		final Set<Bundle> refresh = new HashSet<Bundle>();

		final Map<File, DirScanner.Change> fileChanges = scanner.scan(reportNow);
		for (final Map.Entry<File, DirScanner.Change> e : fileChanges.entrySet()) {
			LOG.info("{} bundle for file {}", e.getValue(), e.getKey());

			File file = e.getKey();
			Bundle bnd = null;

			Exception error = null;
			switch (e.getValue()) {
			case ADDED:
				try {
					// The file URL becomes the bundle location, which getBundleFile later turns
					// back into the file.
					bnd = bc.installBundle(file.toURI().toURL().toString());
					refresh.add(bnd);
				} catch (final MalformedURLException | BundleException exc) {
					LOG.debug("Failed to install bundle " + bnd + " for file " + file, exc);
					error = exc;
				}
				break;
			case MODIFIED:
				// The earlier install failed, so there is no bundle to update: install afresh and
				// report it as ADDED.
				if (artifacts.get(file).getBundle() == null) {
					try {
						bnd = bc.installBundle(file.toURI().toURL().toString());
						refresh.add(bnd);
					} catch (final MalformedURLException | BundleException exc) {
						LOG.debug("Failed to install bundle " + bnd + " for file " + file, exc);
						error = exc;
					}
					fileChanges.put(file, DirScanner.Change.ADDED); // update the report
					break;
				}
				bnd = artifacts.get(file).getBundle();
				// Fragments cannot be stopped; a failed stop is only logged and the update still
				// runs.
				if (!isFragment(bnd)) {
					try {
						bnd.stop();
					} catch (final BundleException exc) {
						LOG.debug("Failed to stop bundle " + bnd + " for file " + file, exc);
					}
				}
				try {
					bnd.update();
					refresh.add(bnd);
				} catch (final BundleException exc) {
					LOG.debug("Failed to update bundle " + bnd + " for file " + file, exc);
					error = exc;
				}
				break;
			case REMOVED:
				bnd = artifacts.get(file).getBundle();
				// A file whose install had failed has nothing to uninstall; its artifact is still
				// recorded and later dropped from the map.
				if (bnd == null) {
					break;
				}
				try {
					bnd.uninstall();
				} catch (final BundleException exc) {
					LOG.debug("Error while uninstalling bundle " + bnd + " for file " + file, exc);
					error = exc;
				}
				refresh.add(bnd);
				break;
			}
			// Each changed file gets a new artifact holding this step's error, or null, and no
			// activation error.
			artifacts.put(file, new BundleArtifactImpl(file, bnd, error, null));
		}

		// some bundles that were previously installed may have failed to resolve
		// initially and could have resolved now. So we add those to the refresh
		for (final BundleArtifact art : artifacts.values()) {
			if (art.getBundle() == null) {
				continue;
			}
			final Bundle bnd = art.getBundle();
			if (bnd.getState() == Bundle.INSTALLED) {
				refresh.add(bnd);
			}
		}

		LOG.debug("Doing refresh and resolve of the following bundles: {}", refresh);
		final Set<Bundle> changed = refresher.refreshAndResolve(refresh);
		LOG.debug("The following bundles were affected by the refresh and resolve: {}", changed);
		// Each affected bundle is matched back to its artifact by identity through a linear
		// search; unmatched bundles are only logged.
		for (final Bundle bnd : changed) {
			BundleArtifact artifact = null;
			for (final BundleArtifact art : artifacts.values()) {
				if (art.getBundle() == bnd) {
					artifact = art;
					break;
				}
			}
			switch (bnd.getState()) {
			case Bundle.UNINSTALLED:
				if (artifact == null) {
					LOG.debug("Uninstalled a bundle outside of the set managed by this BundleWatchdog: {}", bnd);
				}
				continue;
			case Bundle.INSTALLED:
				if (artifact == null) {
					LOG.warn("Unresolved a bundle outside of the set managed by this BundleWatchdog: {}", bnd);
					continue;
				}
				// Still INSTALLED after resolving means it did not resolve; wrapping the earlier
				// error as the install error makes activate() skip it until a later scan resolves
				// it.
				artifact = new BundleArtifactImpl(artifact.getFile(), artifact.getBundle(),
						new IllegalStateException("Bundle failed to resolve", artifact.getInstallationError()), null);
				break;
			case Bundle.RESOLVED:
			case Bundle.STARTING:
			case Bundle.STOPPING:
			case Bundle.ACTIVE:
				if (artifact == null) {
					LOG.debug("Changed a bundle outside of the set managed by this BundleWatchdog: {}", bnd);
					continue;
				}
				// Resolved or further on: clear the install error but keep any activation error
				// from an earlier start.
				artifact = new BundleArtifactImpl(artifact.getFile(), artifact.getBundle(), null,
						artifact.getActivationError());
			}
			artifacts.put(artifact.getFile(), artifact);
		}

		final Map<BundleArtifact, BundleAction> res = new HashMap<BundleArtifact, BundleAction>();

		// REMOVED files leave the artifacts map here, so their artifact appears only in this
		// result; a MODIFIED file relabelled ADDED is reported as INSTALL.
		for (final Map.Entry<File, DirScanner.Change> e : fileChanges.entrySet()) {
			switch (e.getValue()) {
			case ADDED:
				res.put(artifacts.get(e.getKey()), BundleAction.INSTALL);
				break;
			case MODIFIED:
				res.put(artifacts.get(e.getKey()), BundleAction.UPDATE);
				break;
			case REMOVED:
				res.put(artifacts.remove(e.getKey()), BundleAction.UNINSTALL);
				break;
			}
		}

		return res;
	}

	public Map<BundleArtifact, BundleAction> install() {
		return install(true);
	}

	/**
	 * Iterates a copy because failed entries are replaced inside the loop. Every artifact without
	 * an install error is reported, not only those changed by the last scan, and with START or
	 * STOP even when the call failed.
	 */
	public synchronized Map<BundleArtifact, BundleAction> activate() {
		final Map<BundleArtifact, BundleAction> res = new HashMap<BundleArtifact, BundleAction>();

		for (final Map.Entry<File, BundleArtifact> e : new ArrayList<Map.Entry<File, BundleArtifact>>(
				artifacts.entrySet())) {
			BundleArtifact artifact = e.getValue();
			if (artifact.getInstallationError() != null) {
				continue;
			}
			final Bundle bnd = artifact.getBundle();
			if (isFragment(bnd)) {
				continue;
			}
			try {
				if (start) {
					if (startLevel > 0) {
						bnd.adapt(BundleStartLevel.class).setStartLevel(startLevel);
					}

					LOG.debug("Starting bundle {} for file {}", bnd, e.getKey());
					// Without START_TRANSIENT the start is persistent, and START_ACTIVATION_POLICY
					// honours any lazy activation policy the bundle declares.
					bnd.start(Bundle.START_ACTIVATION_POLICY);
				} else {
					LOG.debug("Stopping bundle {} for file {}", bnd, e.getKey());
					bnd.stop();
				}
			} catch (final BundleException exc) {
				LOG.warn("Failed to activate " + bnd + " for file " + e.getKey(), exc);
				// The replacement carries the activation error and no install error.
				artifact = new BundleArtifactImpl(e.getKey(), bnd, null, exc);
				artifacts.put(e.getKey(), artifact);
			}
			res.put(artifact, start ? BundleAction.START : BundleAction.STOP);
		}

		return res;
	}

	@Override
	public Set<BundleArtifact> status() {
		// Locks only the map, so a copy taken during install() can mix old and new artifacts.
		synchronized (artifacts) {
			return new HashSet<BundleArtifact>(artifacts.values());
		}
	}

	public File getDirectory() {
		return scanner.getDirectory();
	}

	private static boolean isFragment(Bundle bnd) {
		return (bnd.adapt(BundleRevision.class).getTypes() & BundleRevision.TYPE_FRAGMENT) != 0;
	}

	@Reference
	public void setRefresher(FrameworkRefresher refresher) {
		this.refresher = refresher;
	}

	@Reference(target = "(service.pid=location.token.resolver)")
	public void setTokenResolver(TokenResolver tokenResolver) {
		this.tokenResolver = tokenResolver;
	}

	/**
	 * Non-URL and non-file locations give null. Going through the URI decodes escapes, so
	 * file:/opt/b/my%20lib.jar becomes /opt/b/my lib.jar; the raw URL path is the fallback for an
	 * invalid URI.
	 */
	private static File getBundleFile(Bundle bnd) {
		URL loc = null;
		try {
			loc = new URL(bnd.getLocation());
		} catch (final MalformedURLException e) {
			// we can't understand the bundle location so it's
			// not a file-based bundle
			return null;
		}
		if (!"file".equalsIgnoreCase(loc.getProtocol())) {
			return null;
		}
		try {
			return new File(loc.toURI().getPath());
		} catch (final URISyntaxException e) {
			return new File(loc.getPath());
		}
	}
}
