/*
 * Installs a synthetic mirror bundle for each ClassLoader service registered with an
 * Export-Package property, and uninstalls it when the service goes away. On start the activator
 * opens a tracker whose customizer is this object. addingService builds an in-memory JAR
 * containing only a manifest, whose Bundle-ClassLoader header filters on the service's id, and
 * installs it. The tracker keeps that Bundle as the tracked object, so removedService receives it
 * and can uninstall it. MirrorClassLoaderHook later reads the header and gives the mirror a loader
 * backed by that service.
 */
package com.zallador.platform.hook.mirrors;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.osgi.framework.log.FrameworkLogEntry;
import org.eclipse.osgi.internal.hookregistry.ActivatorHookFactory;
import org.eclipse.osgi.internal.log.EquinoxLogServices;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class MirrorGenerator implements ActivatorHookFactory, BundleActivator,
		ServiceTrackerCustomizer<ClassLoader, Bundle> {

	private static final String DYNAMIC_MIRROR_NAME_PREFIX = "com.zallador.platform.mirror$";

	/**
	 * Restarts at 0 whenever this class is loaded: the first mirror is
	 * "com.zallador.platform.mirror$0", then "$1".
	 */
	private static int nextMirrorNo = 0;

	/**
	 * Synchronized because the counter is static, so two concurrent installs never receive the
	 * same name.
	 */
	private static synchronized String nextMirrorName() {
		return DYNAMIC_MIRROR_NAME_PREFIX + nextMirrorNo++;
	}

	private final EquinoxLogServices log;
	private ServiceTracker<ClassLoader, Bundle> loaders;
	private BundleContext bc;

	public MirrorGenerator(EquinoxLogServices log) {
		this.log = log;
	}

	@Override
	public BundleActivator createActivator() {
		return this;
	}

	@Override
	public void start(BundleContext bc) {
		this.bc = bc;
		Filter filter;
		try {
			// Matches services published under the ClassLoader class name that carry an
			// Export-Package property with any value.
			filter = bc.createFilter("(&(objectClass=" + ClassLoader.class.getName() + ")("
					+ Constants.EXPORT_PACKAGE + "=*))");
		} catch (final InvalidSyntaxException e) {
			throw new RuntimeException("Unexpected", e);
		}
		loaders = new ServiceTracker<ClassLoader, Bundle>(bc, filter, this);
		loaders.open();
	}

	@Override
	public void stop(BundleContext bc) {
		// Null when stop runs without start having assigned the tracker.
		if (loaders != null) {
			loaders.close();
		}
	}

	@Override
	public Bundle addingService(ServiceReference<ClassLoader> ref) {
		// ref.getProperty(...) is checked later
		try {
			// Checked failures are rethrown unchecked because the customizer signature cannot
			// declare them.
			final Bundle mirror = installMirror(ref);
			log.log(HookConfiguratorImpl.LOG_TAG, FrameworkLogEntry.INFO, "Generated mirror "
					+ mirror + ": ClassLoader service " + ref, null);
			return mirror;
		} catch (IOException | BundleException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void removedService(ServiceReference<ClassLoader> ref, Bundle mirror) {
		try {
			// An uninstall failure is logged as a warning and not propagated, so the tracker's
			// removal continues.
			mirror.uninstall();
			log.log(HookConfiguratorImpl.LOG_TAG, FrameworkLogEntry.INFO, "Uninstalled mirror "
					+ mirror, null);
		} catch (BundleException e) {
			log.log(HookConfiguratorImpl.LOG_TAG, FrameworkLogEntry.WARNING,
					"Uninstalled mirror " + mirror + " with errors", e);
		}
	}

	@Override
	public void modifiedService(ServiceReference<ClassLoader> ref, Bundle mirror) {
		// nothing to do
	}

	/**
	 * @param ref
	 * @return the installed mirror bundle
	 * @throws IOException
	 * @throws BundleException
	 */
	private Bundle installMirror(ServiceReference<ClassLoader> ref) throws IOException,
			BundleException {
		// Service properties named like manifest headers are copied into the mirror's manifest.
		// Properties that would set its identity, activator, dependencies, classpath or native
		// code are therefore refused with a BundleException.
		checkIllegalHeader(ref, Constants.BUNDLE_SYMBOLICNAME);
		checkIllegalHeader(ref, Constants.BUNDLE_VERSION);
		checkIllegalHeader(ref, Constants.BUNDLE_ACTIVATOR);
		checkIllegalHeader(ref, Constants.IMPORT_PACKAGE);
		checkIllegalHeader(ref, Constants.FRAGMENT_HOST);
		checkIllegalHeader(ref, Constants.REQUIRE_BUNDLE);
		checkIllegalHeader(ref, Constants.BUNDLE_CLASSPATH);
		checkIllegalHeader(ref, Constants.BUNDLE_NATIVECODE);

		// Drawn only after every check passes, so a rejected service does not consume a number.
		String symName = nextMirrorName();

		Manifest man = new Manifest();
		Attributes attrs = man.getMainAttributes();
		attrs.putValue(Attributes.Name.MANIFEST_VERSION.toString(), "1");
		// Bundle-ManifestVersion 2 selects OSGi R4 manifest syntax, and the lazy policy keeps the
		// mirror from activating until a class is loaded from it.
		attrs.putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
		attrs.putValue(Constants.BUNDLE_SYMBOLICNAME, symName);
		attrs.putValue(Constants.BUNDLE_ACTIVATIONPOLICY, Constants.ACTIVATION_LAZY);
		// The framework sets service.id on every registration, so for id 42 the header becomes
		// (service.id=42) and matches only this service.
		String id = ref.getProperty(Constants.SERVICE_ID).toString();
		attrs.putValue(MirrorClassLoaderHook.BUNDLE_CLASSLOADER, "(" + Constants.SERVICE_ID + "=" + id + ")");
		// Export-Package is mandatory because the mirror has no other content to offer; the name
		// and description are copied only when present.
		setManifestHeader(attrs, ref, Constants.EXPORT_PACKAGE, true);
		setManifestHeader(attrs, ref, Constants.BUNDLE_NAME, false);
		setManifestHeader(attrs, ref, Constants.BUNDLE_DESCRIPTION, false);

		final ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		// The manifest is written as the JAR's first entry, and finish closes the archive with no
		// other entries. The resulting bytes are the install stream, and the location is only an
		// identifier made unique by the mirror name.
		final JarOutputStream jar = new JarOutputStream(out, man);
		jar.finish();
		jar.flush();
		jar.close();
		final InputStream in = new ByteArrayInputStream(out.toByteArray());
		return bc.installBundle("synthetic:/" + symName, in);
	}

	private static void checkIllegalHeader(ServiceReference<?> ref, String header)
			throws BundleException {
		if (ref.getProperty(header) != null) {
			throw new BundleException("Mirror bundles can't have a " + header
					+ " manifest header. " + "Will not generate a mirror bundle for ClassLoader "
					+ "service " + ref);
		}
	}

	private static void setManifestHeader(Attributes attrs, ServiceReference<?> ref, String name,
			boolean required) throws BundleException {
		Object header;
		header = ref.getProperty(name);
		if (header == null) {
			if (required) {
				throw new BundleException("Required mirror bundle header " + name
						+ ": ClassLoader service " + ref);
			}
			return;
		}
		// Values are trimmed, so "  a.b  " becomes "a.b". A blank value is handled like a missing
		// one: it throws when the header is required and is skipped otherwise.
		String headerVal = header.toString().trim();
		if (headerVal.isEmpty()) {
			if (required) {
				throw new BundleException("Required mirror bundle header " + name
						+ ": ClassLoader service " + ref);
			}
			return;
		}
		attrs.putValue(name, headerVal);
	}
}
