/*
 * Turns system properties named like sag.<name>.location or sag.<name>.area into Equinox Location
 * services. The constructor looks up the buildLocation method declared on the container's
 * locations object by reflection, and throws a RuntimeException if it is absent. open parses each
 * matching property value as a URL, builds a Location through that method and registers it with
 * the property key as its "type" property. close unregisters the registrations that open
 * collected.
 */
package com.zallador.platform.hook.locations;

import static com.zallador.platform.hook.locations.HookConfiguratorImpl.LOG_TAG;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.osgi.framework.log.FrameworkLogEntry;
import org.eclipse.osgi.internal.framework.EquinoxContainer;
import org.eclipse.osgi.internal.location.EquinoxLocations;
import org.eclipse.osgi.internal.log.EquinoxLogServices;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * <p>Build and register customized service for locations dynamically.
 *
 * <p>New url-properties have to fulfill the naming convension
 * <pre>sag.[fullname].location</pre> or <pre>sag.[fullname].area</pre>
 * (regex-notation) to be accepted.
 *
 */
public class LocationRegistry {

  /**
   * matches() requires the whole key to fit: "sag.my.data.location" qualifies, while
   * "sag.Data.location" (upper case) and "sag.data.path" do not.
   */
  private static final Pattern LOCNAME = Pattern.compile("sag\\.[a-z0-9.]+\\.(location|area)");

  private final BundleContext bc;
  private final EquinoxLogServices log;
  private final EquinoxLocations locations;
  private final List<ServiceRegistration<?>> locationRegs;

  private final Method buildLocation;

  /**
   * Initialize internal data structures.
   *
   * @param bc Bundle Context
   * @param container Equinox container providing the locations and log services
   */
  public LocationRegistry(BundleContext bc, EquinoxContainer container) {
    this.bc = bc;
    this.locations = container.getLocations();
    this.log = container.getLogServices();
    this.locationRegs = new ArrayList<ServiceRegistration<?>>();
    try {
      // getDeclaredMethod searches only the runtime class of the locations object, not its
      // superclasses. setAccessible lets invoke below call the method whatever its access
      // modifier.
      buildLocation = locations.getClass().getDeclaredMethod("buildLocation", String.class, URL.class, String.class, boolean.class, boolean.class, String.class);
      buildLocation.setAccessible(true);
    } catch (NoSuchMethodException | SecurityException e) {
      throw new RuntimeException("Failed to obtain internal equinox method to create locations", e);
    }
  }

  /**
   * Check for new location properties and register all valid as new service.
   */
  public void open() {
    // Iterates a copy of the system properties so that properties changed elsewhere during the
    // loop do not disturb the iteration.
    for (Map.Entry<Object, Object> e : new HashMap<Object, Object>(System.getProperties()).entrySet()) {
      String key = e.getKey().toString();

      if (!isLocationName(key))
        continue;

      String val = e.getValue().toString();
      URL url = null;
      try {
        // A value without a protocol, such as "/opt/data", fails here and the property is skipped
        // with a warning; "file:/opt/data/" is accepted.
        url = new URL(val);
      } catch (MalformedURLException exc) {
        log.log(LOG_TAG, FrameworkLogEntry.WARNING, String.format("Failed to resolve location property %s=%s to a URL: %s", key, val, exc.getMessage()), exc);
        continue;
      }

      // TODO Are all locations EclipseLocations?
      try {
        Location loc = (Location) buildLocation.invoke(locations, key, url, null, true, true, null);
        Dictionary<String, Object> props = new Hashtable<String, Object>();
        // The "type" property is the name under which LocationTokenResolver finds this location,
        // and the one the tracker in HookConfiguratorImpl logs.
        props.put("type", key);
        ServiceRegistration<?> reg = bc.registerService(Location.class, loc, props);
        locationRegs.add(reg);
        log.log(LOG_TAG, FrameworkLogEntry.INFO, "Registered location " + key + "=" + url, null);
      } catch (Exception exc) { // TODO Find correct exception list, InvocationTargetException
        log.log(LOG_TAG, FrameworkLogEntry.ERROR, String.format("Failed to create location %s at URL %s", key, url), exc);
        continue;
      }
    }
  }

  /**
   * Unregister all previously build locations.
   */
  public void close() {
    for (ServiceRegistration<?> reg : locationRegs)
      reg.unregister();
  }

  private static boolean isLocationName(String name) {
    return LOCNAME.matcher(name).matches();
  }

  /**
   * Prints each buildLocation method declared on EquinoxLocations, then the one with the exact
   * parameter list the constructor looks up. It throws NoSuchMethodException if that one is
   * absent.
   */
  public static void main(String[] args) throws NoSuchMethodException, SecurityException {
    Arrays.stream(EquinoxLocations.class.getDeclaredMethods())
        .filter(m -> m.getName().equals("buildLocation"))
        .forEach(System.out::println);

    System.out.println(EquinoxLocations.class.getDeclaredMethod("buildLocation", String.class, URL.class, String.class, boolean.class, boolean.class, String.class));
  }
}
