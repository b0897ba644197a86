/*
 * Sets up location support at framework startup. addHooks records the Equinox container and log
 * and registers this object as an activator hook factory, and createActivator hands back the same
 * object, so start and stop use the fields that addHooks set. start makes sure the Java temp
 * directory exists, tracks Location services, rewrites system properties that carry location
 * tokens, registers the sag.*.location/area properties as Location services and publishes the
 * token resolver as a TokenResolver service. stop releases these in reverse order.
 */
package com.zallador.platform.hook.locations;

import com.zallador.platform.config.filter.TokenResolver;

import java.io.File;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.osgi.framework.log.FrameworkLogEntry;
import org.eclipse.osgi.internal.framework.EquinoxContainer;
import org.eclipse.osgi.internal.hookregistry.ActivatorHookFactory;
import org.eclipse.osgi.internal.hookregistry.HookConfigurator;
import org.eclipse.osgi.internal.hookregistry.HookRegistry;
import org.eclipse.osgi.internal.log.EquinoxLogServices;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Resolves property entries that start with "@path." or "@url." to paths/URLs
 * of the equinox locations;
 * 
 * 
 */
public class HookConfiguratorImpl implements BundleActivator, ActivatorHookFactory, HookConfigurator {

  // TODO move to platform-utils/cmn, as LogConstants?
  public static final String LOG_TAG = "com.zallador.platform.hook.locations";

  public static final String TOKEN_RESOLVER_PID = "location.token.resolver";



  private EquinoxContainer container;
  private EquinoxLogServices log;
  private LocationRegistry customLocations;
  private ServiceTracker<Location, Location> locations;
  private ServiceRegistration<TokenResolver> locResolverReg;

  /** HookConfigurator interface */
  @Override
  public void addHooks(HookRegistry registry) {
    // Must run before start, because log is only assigned here and start already uses it in
    // ensureJavaTempDirectoryExists.
    container = registry.getContainer();
    log = container.getLogServices();
    log.log(LOG_TAG, FrameworkLogEntry.INFO, "Registering the location resolver hooks.", null);
    registry.addActivatorHookFactory(this);
  }

  /** ActivatorHookFactory interface */
  @Override
  public BundleActivator createActivator() {
    return this; // TODO this may be called several times?
  }

  /** BundleActivator interface */
  @Override
  public void start(BundleContext bc) {

    ensureJavaTempDirectoryExists();

    // track the Location services
    locations = new ServiceTracker<Location, Location>(bc, Location.class, null) {
      @Override
      public Location addingService(ServiceReference<Location> ref) {
        final Location loc = context.getService(ref);
        log.log(LOG_TAG, FrameworkLogEntry.INFO, "Discovered location: " + ref.getProperty("type") + "=" + loc.getURL(), null);
        return loc;
      }
    };
    locations.open();

    LocationTokenResolver resolver = new LocationTokenResolver(locations);
    // Runs before the LocationRegistry is opened. This way a property such as
    // "@url.sag.data.location" = "@base:data" is first rewritten to "sag.data.location" holding
    // the resolved URL, and can then be registered as a Location below.
    replaceSystemPropertyLocations(resolver);

    // register [sag.*.location -> Location] services
    customLocations = new LocationRegistry(bc, container);
    // The Location services registered here are picked up by the tracker above, so the published
    // resolver can also resolve tokens that name these sag.* locations.
    customLocations.open();

    // register the LocationTokenResolver as an OSGI service
    Dictionary<String, Object> props = new Hashtable<String, Object>();
    props.put(Constants.SERVICE_PID, TOKEN_RESOLVER_PID);
    locResolverReg = bc.registerService(TokenResolver.class, resolver, props);
  }

  @Override
  public void stop(BundleContext bc) {
    // Each field is null-checked because start may not have run, or may have thrown before
    // assigning it.
    if (locResolverReg != null)
      locResolverReg.unregister();
    if (customLocations != null)
      customLocations.close();
    if (locations != null)
      locations.close();
  }

  private void replaceSystemPropertyLocations(LocationTokenResolver resolver) {
    // copy system properties
    Map<String, Object> sysProps = new HashMap<>();
    // Works on a snapshot because the loop below removes and adds system properties while it walks
    // the resolver's result.
    for (Map.Entry<Object, Object> e : System.getProperties().entrySet())
      sysProps.put((String) e.getKey(), e.getValue());

    Map<String, Entry<String, Object>> replacements = resolver.resolve(sysProps);
    for (Map.Entry<String, Entry<String, Object>> e : replacements.entrySet()) {
      String key = e.getKey();
      Entry<String, Object> rep = e.getValue();
      // A failed entry carries the exception as its value and a null key; it is logged, and the
      // original property is left unchanged.
      if (rep.getValue() instanceof Exception) {
        log.log(LOG_TAG, FrameworkLogEntry.WARNING, "System property replacement " + key + "->" + sysProps.get(key) + " FAILED with " + rep.getValue(), null);
        // TODO is this really OK? or fail?
        continue;
      }

      log.log(LOG_TAG, FrameworkLogEntry.INFO, "Replacing system property " + key + "->" + sysProps.get(key) + " with " + rep.getKey() + "->" + rep.getValue(), null);
      // Removing before putting matters for the "@path."/"@url." key syntax, where the old key
      // must disappear. For the legacy syntax the key is unchanged, so the put simply replaces the
      // value.
      System.getProperties().remove(key);
      System.getProperties().put(rep.getKey(), rep.getValue());
    }
  }


  /**
   * Creates the directory named by java.io.tmpdir when it is missing. Missing parents are created
   * first because mkdir below makes only the last path element. Each failure is logged and start
   * carries on.
   */
  private void ensureJavaTempDirectoryExists() {
    final String javaTempDir = System.getProperty("java.io.tmpdir");

    if (javaTempDir == null || javaTempDir.isEmpty()) {
      log.log(LOG_TAG, FrameworkLogEntry.ERROR, "Java temporary directory property is empty or not set", null);
      return;
    }

    final File tempDir = new File(javaTempDir);
    if (tempDir.exists()) {
      return;
    }

    final File tempDirParent = tempDir.getParentFile();

    if (tempDirParent != null) {
      if (!tempDirParent.exists() && !tempDirParent.mkdirs()) {
        log.log(LOG_TAG, FrameworkLogEntry.WARNING, "Can't create temp dir parent directory " + tempDirParent.getAbsolutePath(), null);
      } else if (!tempDirParent.canWrite()) {
        log.log(LOG_TAG, FrameworkLogEntry.WARNING, "Can't create temp dir parent directory " + tempDirParent.getAbsolutePath(), null);
      }
    }

    if (!tempDir.mkdir()) {
      log.log(LOG_TAG, FrameworkLogEntry.ERROR, "Can't create java temp directory", null);
    } else {
      log.log(LOG_TAG, FrameworkLogEntry.INFO, "Created java temp directory " + javaTempDir, null);
    }
  }
}
